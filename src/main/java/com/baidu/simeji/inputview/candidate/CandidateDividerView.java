package com.baidu.simeji.inputview.candidate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;

/**
 * Divider between candidate slots, painted in the theme's candidate divider color while attached.
 */
public class CandidateDividerView extends View implements ThemeManager2.ThemeChangeListener {

    public CandidateDividerView(Context context) {
        super(context);
    }

    public CandidateDividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CandidateDividerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager2.getInstance().addThemeChangeListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeManager2.getInstance().removeThemeChangeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onThemeChanged(ThemeApi theme) {
        if (theme != null) {
            // The resource id of a color item is the color value itself.
            setBackgroundColor(theme.getResourceId("candidate", "divider_color"));
        }
    }
}
