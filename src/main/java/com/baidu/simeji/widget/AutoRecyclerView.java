/*
 * RecyclerView that asks for the next page when scrolling comes to rest at the last item.
 * onScrolled records the last visible position from a linear or grid layout manager. On idle,
 * onScrollStateChanged compares that position with the item count and fires OnLoadListener, unless
 * a load is running or the state is full or disabled. setAdapter wraps any adapter in a
 * HeaderFooterAdapter whose footer holds the progress bar and the full and failure texts.
 * setLoadStatus keeps mLoadState, isLoading and those footer views in step.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalbetia.R;

import com.baidu.alredor.widget.HeaderFooterAdapter;
public class AutoRecyclerView extends RecyclerView {
    /**
     * Status codes for setLoadStatus: each one shows at most one footer element, and only
     * LOAD_LOADING sets isLoading.
     */
    public static final int LOAD_SUCCESS = 0;
    public static final int LOAD_FAIL = 1;
    public static final int LOAD_FULL = 2;
    public static final int LOAD_LOADING = 3;
    public static final int LOAD_DISABLE = 4;
    private OnLoadListener mOnLoadListener;
    private View mFooter;
    private TextView mLoadFull;
    private TextView mFail;
    private View mLoadingProgressBar;
    private int lastVisibleItemPosition;

    /**
     * Starts at 0, which equals LOAD_SUCCESS, until setLoadStatus is first called.
     */
    private int mLoadState;

    private boolean isLoading;

    public AutoRecyclerView(Context context) {
        super(context);
        initView(context);
    }

    public AutoRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AutoRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        RecyclerView.LayoutManager manager = getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so grids also take this first branch; any
        // other manager throws on the first scroll callback.
        if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
            lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        } else if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridManager = (GridLayoutManager) manager;
            lastVisibleItemPosition = gridManager.findLastVisibleItemPosition();
        } else {
            throw new RuntimeException(
                    "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager");
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        // getChildCount counts laid-out children, so 0 means nothing is on screen and the load
        // check below is skipped.
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        switch (state) {
            case SCROLL_STATE_IDLE:
                // 一是拿到现在显示画面最大数字的position
                // 二是拿到现在整个大小的position
                // 对比，看到没到底。然后，如果小于1返回就不做了，不让他刷新
                if (visibleItemCount > 0
                        && lastVisibleItemPosition == totalItemCount - 1
                        && mLoadState != LOAD_FULL
                        && mLoadState != LOAD_DISABLE
                        && !isLoading
                        && mOnLoadListener != null) {
                    // Example: 20 items, last visible position 19, state SUCCESS, nothing loading.
                    // The status moves to LOADING first, so the footer shows progress and later
                    // idle events are blocked, and then the listener runs.
                    setLoadStatus(LOAD_LOADING);
                    mOnLoadListener.onLoad();
                }
                break;
            case SCROLL_STATE_DRAGGING:
            case SCROLL_STATE_SETTLING:
                // While the user drags or the list settles, the progress bar shows again after a
                // success or during loading, but not after a failure, a full list or a disable.
                if (mLoadState == LOAD_LOADING || mLoadState == LOAD_SUCCESS) {
                    mLoadingProgressBar.setVisibility(VISIBLE);
                }
                break;
        }
    }

    private void initView(Context context) {
        // Inflated with no parent; the footer becomes part of the list only when setAdapter wraps
        // an adapter.
        mFooter = LayoutInflater.from(context).inflate(R.layout.ranking_listview_loader, null);
        mLoadFull = (TextView) mFooter.findViewById(R.id.loadFull);
        mLoadFull.setTextColor(getResources().getColor(R.color.action_bar_text_color));
        mFail = (TextView) mFooter.findViewById(R.id.fail);
        mLoadingProgressBar = mFooter.findViewById(R.id.loading);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Passing a HeaderFooterAdapter throws a RuntimeException. Any other adapter is wrapped,
        // given the footer and initialised against this view before being set.
        if (adapter instanceof HeaderFooterAdapter) {
            throw new RuntimeException("no support HeaderFooterAdapter");
        } else {
            HeaderFooterAdapter headerFooterAdapter = new HeaderFooterAdapter(getContext(), adapter);
            headerFooterAdapter.addFooterView(mFooter);
            headerFooterAdapter.init(this);
            super.setAdapter(headerFooterAdapter);
        }
    }

    /**
     * Callers must report every load outcome here, because isLoading stays true and no new load
     * fires until a status other than LOAD_LOADING arrives. An unknown code is stored but changes
     * no views.
     */
    public void setLoadStatus(int status) {
        mLoadState = status;
        switch (mLoadState) {
            case LOAD_SUCCESS:
                isLoading = false;
                mLoadingProgressBar.setVisibility(GONE);
                mLoadFull.setVisibility(View.GONE);
                mFail.setVisibility(View.GONE);
                break;
            case LOAD_FAIL:
                isLoading = false;
                mLoadFull.setVisibility(View.GONE);
                mFail.setVisibility(View.VISIBLE);
                mLoadingProgressBar.setVisibility(GONE);
                break;
            case LOAD_FULL:
                isLoading = false;
                mLoadingProgressBar.setVisibility(GONE);
                mLoadFull.setVisibility(View.VISIBLE);
                mFail.setVisibility(View.GONE);
                break;
            case LOAD_DISABLE:
                isLoading = false;
                mLoadingProgressBar.setVisibility(GONE);
                mLoadFull.setVisibility(View.GONE);
                mFail.setVisibility(View.GONE);
                break;
            case LOAD_LOADING:
                isLoading = true;
                mLoadingProgressBar.setVisibility(VISIBLE);
                mLoadFull.setVisibility(View.GONE);
                mFail.setVisibility(View.GONE);
                break;
        }

    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public interface OnLoadListener {
        void onLoad();
    }

}
