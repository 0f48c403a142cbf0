package com.android.inputmethod.keyboard;

import android.view.View;
import android.view.ViewGroup;

public interface PagerScroller {

	interface PagerListener {
	    void onPageStart();

        void onPageEnd();

		void onPageChanged(PagerScroller pageScroller);
	}

	/**
	 * This is a shared no-op listener for callers that need no page callbacks. Interface fields
	 * are implicitly static, so there is a single instance.
	 */
	PagerListener EMPTY_LISTENER = new PagerListener() {
        @Override
        public void onPageStart() {

        }

        @Override
        public void onPageEnd() {

        }

        @Override
        public void onPageChanged(PagerScroller pageScroller) {

        }
    };

	void setPage(int page, int offsetX, int offsetY);

	void attach(View container, PagerListener listener, int width, int height, Keyboard2 layout);

	void bindContainer(ViewGroup container);

	int getPageIndex(int page);

	/**
	 * 变换
	 */
	void animatePage(int page, int startX, int startY, long duration);

	int getPageOffset(int whichPage);

	/**
	 * 生命周期
	 */
	void onPause();

	void onResume();

	boolean isAnimating();

	/**
	 * 更新偏移量
	 */
	void setPageOffset(int pageIndex, int pageOffsetX, int pageOffsetY);
}
