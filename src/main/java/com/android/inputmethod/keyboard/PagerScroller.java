/*
 * Declares a pager that attaches to an anchor view and a container and receives down, move and up
 * events with pointer ids. It translates coordinates and reports page start, end and change to a
 * PagerListener.
 */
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
	 * A listener that does nothing, for callers that need no page callbacks.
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

	void onDownEvent(int x, int y, int pointerId);

	void attach(View anchor, PagerListener listener, int x, int y, Keyboard2 keyListener);

	void bindContainer(ViewGroup container);

	int translateX(int x);

	/**
	 * 变换
	 */
	void onUpEvent(int x, int y, int pointerId, long eventTime);

	int translateY(int y);

	/**
	 * 生命周期
	 */
	void dismiss();

	void removeFromParent();

	boolean isShowing();

	/**
	 * 更新偏移量
	 */
	void onMoveEvent(int x, int y, int pointerId);
}
