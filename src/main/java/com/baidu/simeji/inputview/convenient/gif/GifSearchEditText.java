/*
 * A search box for the GIF panel with a tappable clear icon on the right. The first non-null left
 * and right drawables given to setCompoundDrawables are remembered. On each theme change, a tinted
 * clear drawable is built from the remembered right drawable and shifted 5 dp to the left. Text
 * changes and theme changes show that clear drawable once the box has text. Touches on the shifted
 * right zone call onClearClicked and are cancelled; other touch-downs call onTextClicked. While
 * attached in a non-portrait orientation, the input view shows a mask, which is hidden again on
 * detach.
 */
package com.baidu.simeji.inputview.convenient.gif;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.baidu.simeji.App;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.util.ColorStateUtils;
import com.baidu.simeji.widget.ColorFilterStateListDrawable;

public class GifSearchEditText extends EditText implements ThemeManager2.ThemeChangeListener {
    /**
     * Built in onThemeChanged. It is null until the first theme callback, so the clear icon cannot
     * appear before then.
     */
    private Drawable clearDrawable;
    /**
     * The first non-null right drawable ever set. It is the source that each theme's clear
     * drawable is tinted from.
     */
    private Drawable rightDrawable;
    private Drawable leftDrawable;
    private Drawable leftDrawableBackup;

    public interface ClearListener {
        void onClearClicked();

        void onTextClicked();
    }

    private ClearListener listener;

    // default false
    public boolean textClickable = false;

    public void setTextClickable(boolean textClickable) {
        this.textClickable = textClickable;
    }

    /**
     * Captured once, from the right drawable's bounds at the first theme change. Every later theme
     * offsets from these same bounds.
     */
    private Rect clearBounds;

    private void initView() {
        updateClearIcon();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setListener(ClearListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the clear drawable on the right when there is text. With empty text it leaves the
     * current compound drawables as they are. This replaces all four drawables, so any left
     * drawable is cleared.
     */
    public final void updateClearIcon() {
        if (getText().length() > 0) {
            setCompoundDrawables(null, null, clearDrawable, null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is removed in onDetachedFromWindow, so each attach registers exactly one
        // listener.
        ThemeManager2.getInstance().addThemeChangeListener(this, true);
        // The orientation comes from the application resources, not this view's context.
        if (App.getInstance().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            InputViewSwitcher.getInstance().showMask();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager2.getInstance().removeThemeChangeListener(this);
        // The mask is hidden on every detach, even in portrait, where attach did not show it.
        InputViewSwitcher.getInstance().hideMask();
    }

    public GifSearchEditText(Context context) {
        super(context);
        initView();
    }

    public GifSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GifSearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The hit zone is the right compound padding, moved 5 dp left, matching the offset
            // applied to the clear drawable's bounds. Example: width 300 px, total right padding
            // 40 px, plain right padding 8 px and 5 dp = 10 px give a zone of x between 250 and
            // 282.
            boolean rigthOption = getCompoundDrawables()[2] != null && x > getWidth() - getTotalPaddingRight() - DisplayUtils.dipToPx(App.getInstance(), 5.0F) &&
                    x < getWidth() - getPaddingRight() - DisplayUtils.dipToPx(App.getInstance(), 5.0F);
            if (rigthOption && !clearDisabled) {
                if (listener != null) {
                    listener.onClearClicked();
                }
                // Turning the down event into a cancel keeps the second check below from also
                // reporting a text click. It also stops the EditText from moving the cursor for
                // this touch.
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // touch outside the right drawable area
            boolean textOption = getCompoundDrawables()[2] == null || x < getWidth() - getTotalPaddingRight() - DisplayUtils.dipToPx(App.getInstance(), 5.0F);
            if (textOption && listener != null) {
                listener.onTextClicked();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Only the first non-null drawable on each side is remembered. Later calls, including the
        // ones that show the clear icon, change what is drawn but not these references.
        if (left != null && leftDrawable == null) {
            leftDrawable = left;
        }
        if (right != null && rightDrawable == null) {
            rightDrawable = right;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    public void onThemeChanged(ThemeApi currentTheme) {
        if (currentTheme != null) {
            ColorStateList colorStateList = ColorStateUtils.createColorStateList(Color.parseColor("#8a000000"));
            // -1 is opaque white as an ARGB int. When the fixed list's default color is anything
            // else, the fixed tint is used; otherwise the theme's delete color list is used.
            if (colorStateList.getDefaultColor() != -1) {
                clearDrawable = new ColorFilterStateListDrawable(rightDrawable, colorStateList);
            } else {
                clearDrawable = new ColorFilterStateListDrawable(rightDrawable, currentTheme.getColorStateList("convenient", "delete_color"));
            }

            if (clearBounds == null) {
                clearBounds = rightDrawable.copyBounds();
            }
            // Both horizontal edges move left by 5 dp, so the icon keeps its width. The touch zone
            // in onTouchEvent uses the same offset.
            clearDrawable.setBounds(clearBounds.left - DisplayUtils.dipToPx(App.getInstance(), 5.0F),
                    clearBounds.top, clearBounds.right - DisplayUtils.dipToPx(App.getInstance(), 5.0F),
                    clearBounds.bottom);

            leftDrawableBackup = leftDrawable;

            updateClearIcon();

            invalidate();
        }
    }

    private boolean clearDisabled;

    /**
     * Disabling removes every compound drawable, the left one included. Re-enabling shows the
     * clear drawable even when the text is empty.
     */
    public final void setClearDisabled(boolean disabled) {
        clearDisabled = disabled;
        if (clearDisabled) {
            setCompoundDrawables(null, null, null, null);
        } else {
            setCompoundDrawables(null, null, clearDrawable, null);
        }
    }
}
