/*
 * A ViewPagerFixed that drops scrollTo calls while scrollEnabled is false, which holds the visible
 * page in place. ConvenientLayout turns scrolling off for flag 256.
 */
package com.baidu.alredor.inputview.convenient;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.alredor.widget.ViewPagerFixed;

public class ScrollControlViewPager extends ViewPagerFixed {
    /**
     * 为 false 时忽略 scrollTo() 的调用
     */
    public boolean scrollEnabled = true;

    public ScrollControlViewPager(Context context) {
        super(context);
    }

    public ScrollControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void scrollTo(int x, int y) {
        if (scrollEnabled) {
            super.scrollTo(x, y);
        }
    }
}
