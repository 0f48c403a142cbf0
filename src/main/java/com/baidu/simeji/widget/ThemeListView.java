package com.baidu.simeji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.zalbetia.R;

/**
 * The skin list of the gallery. Over it floats the tips view of the page (set with setAddView):
 * while tips are allowed it shows while the list is at its top and hides once the list scrolls
 * down, and the listener hears each change.
 */
public class ThemeListView extends AutoListView {
    public interface OnTipsListener {
        void onShown();

        void onHidden();
    }

    private OnTipsListener mOnTipsListener;
    private View mTipsView;
    private boolean mShowTips;
    private boolean mTipsShown;

    public ThemeListView(Context context) {
        super(context);
    }

    public ThemeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTipsListener(OnTipsListener listener) {
        mOnTipsListener = listener;
    }

    /**
     * @param container the page view holding the tips layout
     */
    public void setAddView(View container) {
        mTipsView = container == null ? null : container.findViewById(R.id.tips_layout);
    }

    public void setShowTips(boolean showTips) {
        mShowTips = showTips;
        updateTips(showTips && getFirstVisiblePosition() == 0);
    }

    /**
     * Shows the tips the first time the page has its content, if tips are allowed.
     */
    public void firstShowAddView() {
        updateTips(mShowTips);
    }

    private void updateTips(boolean show) {
        if (mTipsView == null || show == mTipsShown) {
            return;
        }
        mTipsShown = show;
        mTipsView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        if (mOnTipsListener != null) {
            if (show) {
                mOnTipsListener.onShown();
            } else {
                mOnTipsListener.onHidden();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (mShowTips) {
            updateTips(firstVisibleItem == 0);
        }
    }
}
