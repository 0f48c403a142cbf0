/*
 * Fits text to the view's width by lowering the text size in 1 px steps, from a remembered maximum
 * down to at least half of it. The maximum comes from the size set in XML or through setTextSize.
 * Refitting runs when the text changes and when the width changes, and it writes the result
 * through the parent's setTextSize so the maximum is kept.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A single line TextView whose text size shrinks, down to half the size it was given, until the
 * text fits its width.
 */
public class ScaleTextView extends TextView {
    private static final float MIN_SCALE = 0.5f;
    private float mMaxTextSize;
    private final TextPaint mTestPaint = new TextPaint();

    public ScaleTextView(Context context) {
        this(context, null);
    }

    public ScaleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ScaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMaxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Records the new size as the upper bound for later refits.
        mMaxTextSize = getTextSize();
    }

    private void refitText(CharSequence text, int viewWidth) {
        // Before layout the width is 0, so nothing is measured until onSizeChanged supplies a
        // width.
        if (viewWidth <= 0 || text == null) {
            return;
        }
        int available = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0) {
            return;
        }
        float size = mMaxTextSize;
        float minSize = mMaxTextSize * MIN_SCALE;
        // Measuring is done on a copy of the view's paint, so trying sizes does not change what is
        // drawn.
        mTestPaint.set(getPaint());
        mTestPaint.setTextSize(size);
        while (size > minSize && mTestPaint.measureText(text.toString()) > available) {
            size -= 1;
            mTestPaint.setTextSize(size);
        }
        // Calling super keeps mMaxTextSize unchanged, so a shorter text can grow back to the full
        // size. Example: a maximum of 41 px gives a floor of 20.5 px; the loop can stop at 20, and
        // Math.max raises that back to 20.5.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minSize));
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text, getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(getText(), w);
        }
    }
}
