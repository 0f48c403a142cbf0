/*
 * ListView that asks for more rows when scrolling stops with its footer as the last visible item.
 * It listens to its own scroll events. When the scroll goes idle at the footer, no load is running
 * and the list isn't marked full, it calls OnLoadListener if the network is available, or shows
 * the footer's failure text otherwise. Callers report each page through setResultSize, which
 * updates the loading and full flags and the footer texts. Every constructor inflates the footer,
 * but only addFooter attaches it.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.simeji.App;
import com.baidu.simeji.common.network.NetworkUtils;
import com.zalbetia.R;

public class AutoListView extends ListView implements AbsListView.OnScrollListener {

    public TextView mLoadFull;
    /**
     * If getCount() is still below this after a non-empty page, the list is marked full, e.g. 30 <
     * 50 ends loading.
     */
    public int mResultSizeLimit = 50;
    private LayoutInflater mInflater;
    private View mFooter;
    private TextView mFail;
    private View mLoadingProgressBar;
    private boolean isLoading;
    private OnLoadListener onLoadListener;
    private boolean isLoadFull;

    public AutoListView(Context context) {
        super(context);
        initView(context);
    }

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        // Only this constructor sets the flags explicitly; in the others they keep Java's default
        // of false, which gives the same result.
        isLoading = false;
        isLoadFull = false;
    }

    public AutoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        ifNeedLoad(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void ifNeedLoad(AbsListView view, int scrollState) {
        try {
            // getPositionForView returns INVALID_POSITION for a footer that isn't attached, so no
            // load can start before addFooter.
            if (!isLoading && scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getPositionForView(mFooter) && !isLoadFull) {
                if (NetworkUtils.isNetworkAvailable(App.getInstance())) {
                    // The flag is set before the listener runs so later idle events start no
                    // second load until setResultSize clears it.
                    isLoading = true;
                    onLoad();
                } else {
                    mFail.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onLoad() {
        if (onLoadListener != null) {
            mLoadFull.setVisibility(View.GONE);
            mFail.setVisibility(View.GONE);
            onLoadListener.onLoad();
        }
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void initView(Context context) {
        mInflater = LayoutInflater.from(context);
        mFooter = mInflater.inflate(R.layout.ranking_listview_loader, null);
        mLoadFull = (TextView) mFooter.findViewById(R.id.loadFull);
        mLoadFull.setTextColor(getResources().getColor(R.color.action_bar_text_color));
        mFail = (TextView) mFooter.findViewById(R.id.fail);
        mLoadingProgressBar = mFooter.findViewById(R.id.loading);
        setOnScrollListener(this);
    }

    public void setResultSize(int size) {

        // 0 means no more results: both flags are set so no further load fires, and the "full"
        // text replaces the progress bar.
        if (size == 0) {
            isLoadFull = true;
            isLoading = true;
            mLoadFull.setVisibility(View.VISIBLE);
            mLoadingProgressBar.setVisibility(View.GONE);
            mFail.setVisibility(View.GONE);
        } else if (size == -1) {
            isLoading = false;
            mLoadFull.setVisibility(View.GONE);
            mFail.setVisibility(View.VISIBLE);
        } else {
            isLoadFull = false;
            isLoading = false;
            // Example: a page arrives and getCount() is 30 with a limit of 50, so the call
            // recurses with 0 and marks the list full.
            if (getCount() < mResultSizeLimit)
                setResultSize(0);
        }
    }

    public void setFooterVisible(int visible) {
        if (mFooter != null) {
            mFooter.setVisibility(visible);
        }
    }

    public void addFooter() {
        // Skipped whenever any footer is already present, so repeated calls don't stack a second
        // copy.
        if (getFooterViewsCount() <= 0) {
            addFooterView(mFooter);
        }
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
