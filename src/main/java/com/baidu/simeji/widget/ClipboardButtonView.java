package com.baidu.simeji.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A button of the clipboard panel: an icon over an optional label. The icon (and the label) take
 * the pressed colour while the button is pressed.
 */
public class ClipboardButtonView extends LinearLayout {
    private static final int[][] STATES = {{android.R.attr.state_pressed}, new int[0]};
    protected final ImageView mImageView;
    protected final TextView mTextView;
    private ColorStateList mColors;

    public ClipboardButtonView(Context context) {
        this(context, null);
    }

    public ClipboardButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipboardButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        mImageView = new ImageView(context);
        mImageView.setDuplicateParentStateEnabled(true);
        addView(mImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTextView = new TextView(context);
        mTextView.setDuplicateParentStateEnabled(true);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTextView.setVisibility(GONE);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Sets the icon, drawn in normalColor and in pressedColor while pressed; the label follows the
     * same colours.
     */
    public void setDrawableAndColors(Drawable drawable, int normalColor, int pressedColor) {
        mColors = new ColorStateList(STATES, new int[]{pressedColor, normalColor});
        mTextView.setTextColor(mColors);
        setImageDrawable4ImageView(drawable, true);
    }

    /**
     * @param tint whether the icon gets the colours of setDrawableAndColors; false shows it as it is
     */
    public void setImageDrawable4ImageView(Drawable drawable, boolean tint) {
        if (tint && drawable != null && mColors != null) {
            drawable = new ColorFilterStateListDrawable(drawable, mColors);
        }
        mImageView.setImageDrawable(drawable);
    }

    public void setText4TextView(String text) {
        mTextView.setText(text);
        mTextView.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public void setTextColor4TextView(ColorStateList colors) {
        mTextView.setTextColor(colors);
    }
}
