/*
 * setIndicatorNum rebuilds the row as that many plain child views of fixed size and margin, then
 * reapplies the remembered selection. setSelectPosition gives every child a new oval background:
 * opaque for the selected index, translucent for the rest.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of dots, one per page, with the selected one opaque.
 */
public class IndicatorLayout extends LinearLayout {
    private static final int COLOR_SELECTED = 0xFFFFFFFF;
    private static final int COLOR_NORMAL = 0x66FFFFFF;
    private int mDotSize;
    private int mDotMargin;
    /**
     * Remembered so that rebuilding the row keeps the selection. A position outside the child
     * range leaves every dot dim.
     */
    private int mSelectPosition;

    public IndicatorLayout(Context context) {
        this(context, null);
    }

    public IndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2 each dot is 12 px wide with 8 px of margin on each side, so each dot takes
        // 28 px of the row.
        mDotSize = (int) (6 * density);
        mDotMargin = (int) (4 * density);
    }

    public void setIndicatorNum(int num) {
        removeAllViews();
        for (int i = 0; i < num; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(mDotSize, mDotSize);
            params.leftMargin = mDotMargin;
            params.rightMargin = mDotMargin;
            addView(dot, params);
        }
        setSelectPosition(mSelectPosition);
    }

    public void setSelectPosition(int position) {
        mSelectPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            // Each child gets its own drawable, because the colour is set on that drawable's own
            // paint.
            ShapeDrawable dot = new ShapeDrawable(new OvalShape());
            dot.getPaint().setColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
            getChildAt(i).setBackgroundDrawable(dot);
        }
    }
}
