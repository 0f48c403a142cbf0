package com.baidu.simeji.ranking.widget.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;

import com.baidu.simeji.base.BaseFragment;
import com.baidu.simeji.ranking.view.container.BaseRankingFragment;
import com.baidu.simeji.widget.AutoListView;

/**
 * A page of the ranking pager. It keeps its parent fragment, tells subclasses
 * when it becomes visible, is resumed, or loses its view, and reports the scrolling of its list
 * to the parent so that the parent's header follows the list.
 */
public abstract class RankingBaseFragment extends BaseFragment {
    public Fragment parentFragment;
    /**
     * The view of this page, once created.
     */
    public View contentView;
    /**
     * The list whose scrolling moves the parent's header.
     */
    public AbsListView scrollView;
    public String requestUrl;
    private int pageIndex;

    public void setPageIndex(int index) {
        pageIndex = index;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public abstract Context getAppContext();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        parentFragment = getParentFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            onResumeRefresh();
        }
    }

    @Override
    public void onDestroyView() {
        releaseAdapter();
        contentView = null;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onUserVisibilityChanged(isVisibleToUser);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Whether the page is added and has its view.
     */
    public boolean isAttachedToUi() {
        return isAdded() && getView() != null;
    }

    public void onUserVisibilityChanged(boolean visible) {
    }

    /**
     * Called when the page is resumed while visible to the user.
     */
    public void onResumeRefresh() {
    }

    /**
     * Called when the page's view goes away, to let go of its adapter.
     */
    public void releaseAdapter() {
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The scroll state of the parent's pager.
     */
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * How far the list has scrolled from its top, in pixels, counting the rows above the first
     * visible one at that row's height.
     */
    public int getScrollOffset() {
        if (scrollView == null || scrollView.getChildCount() == 0) {
            return 0;
        }
        View first = scrollView.getChildAt(0);
        return -first.getTop() + scrollView.getFirstVisiblePosition() * first.getHeight();
    }

    /**
     * Forwards the list's scroll events to the list itself, which loads more at its end, and moves
     * the parent's header with the list while this page is the one shown.
     */
    public class ListViewScrollListener implements AbsListView.OnScrollListener {
        private final AutoListView listView;

        public ListViewScrollListener(AutoListView listView) {
            this.listView = listView;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (listView != null) {
                listView.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (listView != null) {
                listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            if (parentFragment instanceof BaseRankingFragment && getUserVisibleHint()) {
                ((BaseRankingFragment) parentFragment).translateHeader(getScrollOffset());
            }
        }
    }
}
