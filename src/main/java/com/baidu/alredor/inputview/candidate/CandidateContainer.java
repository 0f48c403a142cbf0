/*
 * A FrameLayout that keeps its background in line with the current theme and three flags. It
 * registers with ThemeManager2 while attached. Each theme change and each flag setter calls
 * setVisible, which picks either no background or the theme's candidate background.
 */
package com.baidu.alredor.inputview.candidate;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;

/**
 * Holds the one view the candidate bar shows. While visible it takes the theme's candidate
 * background, unless the keyboard region paints one image behind everything (background_type 1)
 * or a category bar, which paints its own background, is shown, or the background was switched off.
 */
public class CandidateContainer extends FrameLayout implements ThemeManager2.ThemeChangeListener {
    private ThemeApi theme;
    /**
     * Public, and read back by onThemeChanged, so a theme change reapplies the last visibility.
     */
    public boolean visible = true;
    private boolean categoryMode;
    private boolean withoutBackground;

    public CandidateContainer(Context context) {
        super(context);
    }

    public CandidateContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CandidateContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CandidateContainer(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and removed on detach, so a detached container gets no theme
        // callbacks.
        ThemeManager2.getInstance().addThemeChangeListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeManager2.getInstance().removeThemeChangeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onThemeChanged(ThemeApi theme) {
        this.theme = theme;
        setVisible(visible);
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
        // The background is touched only when visible and after the first theme arrives; hiding
        // leaves it as it was. Example: with background_type 1 the background is cleared even when
        // neither flag is set.
        if (theme != null && this.visible) {
            setBackgroundDrawable(categoryMode || withoutBackground || theme.getDimension("keyboard", "background_type") == 1 ? null
                    : theme.getDrawable("candidate", "background"));
        }
    }

    public final void setCategoryMode(boolean categoryMode) {
        // Reapplies only when the mode actually changes, unlike setWithoutBackground, which always
        // reapplies.
        if (this.categoryMode != categoryMode) {
            this.categoryMode = categoryMode;
            setVisible(visible);
        }
    }

    public final void setWithoutBackground(boolean withoutBackground) {
        this.withoutBackground = withoutBackground;
        setVisible(visible);
    }
}
