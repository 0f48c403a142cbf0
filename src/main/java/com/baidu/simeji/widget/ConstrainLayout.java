/*
 * Adds nothing to RelativeLayout. Each constructor passes its arguments straight to the matching
 * superclass constructor.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The container of a skin item in the store lists.
 */
public class ConstrainLayout extends RelativeLayout {
    public ConstrainLayout(Context context) {
        super(context);
    }

    public ConstrainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstrainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
