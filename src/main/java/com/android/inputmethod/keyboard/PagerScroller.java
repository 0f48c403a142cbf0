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

	void setPage(int x, int y, int pointerId);

	void attach(View anchor, PagerListener listener, int x, int y, Keyboard2 keyListener);

	void bindContainer(ViewGroup container);

	int getPageIndex(int x);

	/**
	 * 变换
	 */
	void animatePage(int x, int y, int pointerId, long eventTime);

	int getPageOffset(int y);

	/**
	 * 生命周期
	 */
	void onPause();

	void onResume();

	boolean isAnimating();

	/**
	 * 更新偏移量
	 */
	void setPageOffset(int x, int y, int pointerId);
}
