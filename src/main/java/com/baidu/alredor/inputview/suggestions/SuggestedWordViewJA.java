/*
 * Places a SuggestedWordViewCN and a smaller secondary TextView side by side in a horizontal,
 * center-aligned LinearLayout, forwarding style and prediction settings to them. The main view
 * starts at 18sp on one line. The secondary view starts at 8sp, hidden, with a 3dp top margin.
 */
package com.baidu.alredor.inputview.suggestions;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.alredor.common.util.DisplayUtils;

public class SuggestedWordViewJA extends LinearLayout {

    SuggestedWordViewCN cnView;
    TextView subTextView;

    public SuggestedWordViewJA(Context context) {
        this(context, null);
    }

    public SuggestedWordViewJA(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuggestedWordViewJA(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        cnView = new SuggestedWordViewCN(context);
        cnView.setTextSize(18);
        cnView.setSingleLine();
        // When the word is too long it is truncated at the start, so its end stays visible.
        cnView.setEllipsize(TextUtils.TruncateAt.START);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(cnView, params);

        subTextView = new TextView(context);
        subTextView.setTextSize(8);
        subTextView.setSingleLine();
        // GONE takes no space, so the row lays out as the main view alone until this one is shown.
        subTextView.setVisibility(GONE);
        LayoutParams subTextParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subTextParams.topMargin = DisplayUtils.dipToPx(context, 3);
        addView(subTextView, subTextParams);
    }

    public final void setColorAndTypeface(ColorStateList colors, Typeface typeface) {
        cnView.setTextColor(colors);
        cnView.setTypeface(typeface);
        // The secondary view is styled only while visible, so making it visible later keeps its
        // old color and typeface until this is called again.
        if (subTextView.getVisibility() == VISIBLE) {
            subTextView.setTextColor(colors);
            subTextView.setTypeface(typeface);
        }
    }

    public void setIsPrediction(boolean isPrediction) {
        cnView.setIsPrediction(isPrediction);
    }

    public void setTextSize(float fontSize) {
        // Only the main view's size changes; the secondary view stays at 8sp.
        cnView.setTextSize(fontSize);
    }
}
