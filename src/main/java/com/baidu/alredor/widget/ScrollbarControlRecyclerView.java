/*
 * Lets callers keep the RecyclerView's scroll bars hidden by vetoing each request to show them
 * while the flag set by setCanAwakenScrollBars is false.
 */
package com.baidu.alredor.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView whose scroll bars can be kept from showing up (awakening) while it scrolls.
 */
public class ScrollbarControlRecyclerView extends RecyclerView {
    private boolean mCanAwakenScrollBars = true;

    public ScrollbarControlRecyclerView(Context context) {
        super(context);
    }

    public ScrollbarControlRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollbarControlRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCanAwakenScrollBars(boolean canAwaken) {
        mCanAwakenScrollBars = canAwaken;
    }

    @Override
    protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
        // The && short-circuits, so when disabled the base class is never asked and the bars never
        // fade in. Returning false tells callers that nothing was awakened.
        return mCanAwakenScrollBars && super.awakenScrollBars(startDelay, invalidate);
    }
}
