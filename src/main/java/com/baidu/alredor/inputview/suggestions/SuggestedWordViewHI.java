/*
 * Wraps a single SuggestedWordViewCN in a horizontal, center-aligned LinearLayout and forwards
 * color, typeface, text size and prediction settings to it. The child starts at 20sp, on one line,
 * wrap-content and vertically centered.
 */
package com.baidu.alredor.inputview.suggestions;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SuggestedWordViewHI extends LinearLayout {

    /**
     * This is the only child, and every public setter acts on it rather than on this layout.
     */
    SuggestedWordViewCN cnView;

    public SuggestedWordViewHI(Context context) {
        this(context, null);
    }

    public SuggestedWordViewHI(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuggestedWordViewHI(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        cnView = new SuggestedWordViewCN(context);
        cnView.setTextSize(20);
        cnView.setSingleLine();
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(cnView, params);
    }

    public final void setColorAndTypeface(ColorStateList colors, Typeface typeface) {
        // The typeface set here can later be replaced by the child's own setPressed, which resets
        // it to default or bold.
        cnView.setTextColor(colors);
        cnView.setTypeface(typeface);
    }

    public void setTextSize(float fontSize) {
        // Forwards to TextView.setTextSize(float), so the value is in sp.
        cnView.setTextSize(fontSize);
    }

    public void setIsPrediction(boolean isPrediction) {
        cnView.setIsPrediction(isPrediction);
    }
}
