/*
 * Banner container that advances a ViewPager in an endless loop. After inflation, a runnable
 * posted on the view's handler moves the pager forward one page when there are at least two items
 * and mAutoScrollTime has passed since mLastScrollTime. It then reposts itself for the remaining
 * or the full interval. Detaching stops it and clears the handler. BannerAdapter reports
 * Integer.MAX_VALUE pages for two or more JSON items, and MyScroller forces a fixed page animation
 * length.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import org.json.JSONArray;

public class BaseBanner extends RelativeLayout {
    /**
     * Default interval in ms; onFinishInflate always uses it for the first delay, even if
     * mAutoScrollTime has been changed.
     */
    private static final int AUTO_SCROLL_TIME = 4000;
    public ViewPager mPager;
    public Handler mHandler = new Handler();
    public BannerAdapter mAdapter;
    public long mLastScrollTime;
    protected CirclePageIndicator mIndicator;
    protected int mAutoScrollTime = AUTO_SCROLL_TIME;
    // 通过此 Runnable延时每4秒执行一次 runnable.
    private BaseRunnable mRunnable = new BaseRunnable() {
        @Override
        public void run() {
            // When isStop() is true the runnable returns without reposting, which ends the loop.
            if (isStop()) {
                return;
            }

            long sinceLastScroll = System.currentTimeMillis() - mLastScrollTime;

            if (mPager != null && mAdapter != null) {
                int realCount = mAdapter.getRealCount();
                if (realCount > 1 && sinceLastScroll >= mAutoScrollTime) {
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                }
            }
            // Example: with a 4000 ms interval and the last scroll 1500 ms ago, the wait is 2500
            // ms. Once 4000 ms or more has passed, the page has just advanced and the wait is a
            // full 4000 ms.
            mHandler.postDelayed(this, sinceLastScroll < mAutoScrollTime ? mAutoScrollTime - sinceLastScroll : mAutoScrollTime);
        }
    };

    public BaseBanner(Context context) {
        super(context);
    }

    public BaseBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (mHandler != null) {
            mHandler.postDelayed(mRunnable, AUTO_SCROLL_TIME);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stop auto scrolling
        mRunnable.stop();
        // Passing null removes every pending callback and message, including any repost of the
        // runnable.
        mHandler.removeCallbacksAndMessages(null);
    }

    public abstract class BannerAdapter extends PagerAdapter {
        protected JSONArray mData;
        public Context mContext;

        public BannerAdapter(Context context) {
            mContext = context;
        }

        public abstract void setData(JSONArray data);

        public abstract JSONArray getData();

        @Override
        public int getCount() {
            int count = getRealCount();
            // With so many pages, adding 1 to the current item keeps moving forward. Pages are
            // then asked for positions well beyond mData's length.
            if (count > 1) {
                // unlimited for round scrolling
                return Integer.MAX_VALUE;
            }
            return count;
        }

        /**
         * Null data counts as 0 items, so getCount is 0 and the runnable never advances the pager.
         */
        public int getRealCount() {
            if (mData != null) {
                return mData.length();
            }
            return 0;
        }
    }

    public class MyScroller extends Scroller {

        /**
         * Fixed animation length in ms. Both startScroll overloads use it in place of any
         * requested duration, and only setmDuration changes it.
         */
        private int animTime = 600;

        public MyScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public MyScroller(Context context) {
            super(context);
        }


        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, animTime);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, animTime);
        }

        public void setmDuration(int time) {
            animTime = time;
        }

    }
}
