/*
 * A SuggestedWordView that switches to a bold typeface while pressed or while marked as a
 * prediction.
 */
package com.baidu.alredor.inputview.suggestions;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class SuggestedWordViewCN extends SuggestedWordView {

    public boolean isPrediction;

    public SuggestedWordViewCN(Context context) {
        super(context);
    }

    public SuggestedWordViewCN(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuggestedWordViewCN(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIsPrediction(boolean isPrediction) {
        // Takes effect at the next setPressed call; the current typeface is left as it is.
        this.isPrediction = isPrediction;
    }

    @Override
    public void setPressed(boolean pressed) {
        // Otherwise it reverts to the default typeface, replacing any typeface set earlier.
        if (pressed || isPrediction) {
            setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            setTypeface(Typeface.DEFAULT);
        }
        super.setPressed(pressed);
    }

}
