/*
 * Wraps NestedScrollView so that scrolling is switched on or off from outside. With intercept
 * false, which is the default, it neither intercepts nor handles touches, so children and parents
 * get them. With touchIntercept true it swallows every touch without scrolling.
 */
package com.baidu.simeji.skins.customskin.widget;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomSkinNestedScrollView extends NestedScrollView {
    private boolean intercept;
    private boolean touchIntercept;

    public CustomSkinNestedScrollView(Context context) {
        super(context);
    }

    public CustomSkinNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (intercept && super.onInterceptTouchEvent(ev)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Checked before intercept: once set, touches are consumed here even when scrolling is
        // off.
        if (touchIntercept) {
            return true;
        }
        if (intercept && super.onTouchEvent(ev)) {
            return true;
        }
        return false;
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public void setTouchIntercept(boolean touchIntercept) {
        this.touchIntercept = touchIntercept;
    }
}
