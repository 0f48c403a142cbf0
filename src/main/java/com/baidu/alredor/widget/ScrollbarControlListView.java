/*
 * Lets callers keep the list's scroll bars hidden by vetoing each request to show them while the
 * flag set by setCanAwakenScrollBars is false.
 */
package com.baidu.alredor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView whose scroll bars can be kept from showing up (awakening) while it scrolls.
 */
public class ScrollbarControlListView extends ListView {
    private boolean mCanAwakenScrollBars = true;

    public ScrollbarControlListView(Context context) {
        super(context);
    }

    public ScrollbarControlListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollbarControlListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCanAwakenScrollBars(boolean canAwaken) {
        mCanAwakenScrollBars = canAwaken;
    }

    @Override
    protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
        // The && short-circuits, so when disabled the base class is never asked and the fade-in
        // never starts. Returning false tells callers that nothing was awakened.
        return mCanAwakenScrollBars && super.awakenScrollBars(startDelay, invalidate);
    }
}
