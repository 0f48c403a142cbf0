/*
 * Both touch entry points return false while noScroll is set, so the pager neither takes touches
 * from its children nor handles its own. When the flag is clear, both defer to ViewPagerFixed.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.alredor.widget.ViewPagerFixed;

/**
 * A ViewPager that, once setNoScroll(true) is called, does not follow swipes: pages change only
 * through setCurrentItem.
 */
public class NoScrollViewPager extends ViewPagerFixed {
    private boolean noScroll;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The && skips the superclass call entirely while noScroll is set.
        return !noScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !noScroll && super.onInterceptTouchEvent(ev);
    }
}
