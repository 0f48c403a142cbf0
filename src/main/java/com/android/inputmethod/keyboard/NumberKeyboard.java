/*
 * Number keyboard view built on MainKeyboardView. It swaps the window attach and detach handling
 * for reattachDrawingView and superDetachFromWindow. It restyles keys from the theme's suggestion
 * colours and enlarges the key preview. Touches go to the multi-touch tracker when there is one,
 * otherwise to a per-pointer tracker.
 */
package com.android.inputmethod.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.suggestion.InputViewRegistry;

import com.android.inputmethod.keyboard.internal.GestureHandler;
import com.android.inputmethod.keyboard.internal.KeyPreviewParams;
import com.baidu.facemoji.keyboard.R;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.theme.ThemeApi;

public class NumberKeyboard extends MainKeyboardView implements PointerTracker.Listener {

    /**
     * Used to convert the preview sizes from dp to pixels.
     */
    private Context context;
    private KeyPreviewParams previewParams;

    public NumberKeyboard(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.MainKeyboardView_Alredor);
    }

    public NumberKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onAttachedToWindow() {
        reattachDrawingView();
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onDetachedFromWindow() {
        superDetachFromWindow();
    }

    @Override
    public void setTheme(@NonNull ThemeApi theme) {
        super.setTheme(theme);

        // The view background is cleared, so key backgrounds come only from the state list below.
        setBackgroundDrawable(null);

        ColorStateList colors = theme.getColorStateList("candidate", "suggestion_text_color");

        StateListDrawable bgDrawable = new StateListDrawable();

        ColorDrawable enabledColor = new ColorDrawable();
        // Enabled keys draw a fully transparent background.
        enabledColor.setAlpha(0);

        ColorDrawable pressedColor = new ColorDrawable();

        // Pressed keys get a translucent tint of the selected suggestion colour
        pressedColor.setColor(colors.getColorForState(new int[]{android.R.attr.state_selected}, 0) + 0x32000000);

        // The first matching state wins, so a pressed key, which is also enabled, gets the tint;
        // if the colour lookup yields 0, the tint is 0x32000000, black at alpha 50.
        bgDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedColor);
        bgDrawable.addState(new int[]{android.R.attr.state_enabled}, enabledColor);

        setKeyBackground(bgDrawable);

        cachedKeyBackground = null;

        Keyboard keyboard = getKeyboard();

        if (keyboard != null) {
            // keyDrawParams is rescaled and the keys restyled for the new theme before everything
            // is redrawn.
            keyboard.applyTheme(theme, keyDrawParams);
        }

        invalidateAllKeys();
    }

    // The number keyboard ignores the styled attributes
    @Override
    protected final void applyAttributes(TypedArray a) {
    }

    @Override
    public final void showKeyPreview(Key2 key) {
        // The shared preview params are fetched and changed on every call: offset -11 dp and text
        // size 100 dp, converted to pixels for this context.
        previewParams = getKeyPreviewDrawParams();

        previewParams.previewOffset = DisplayUtils.dipToPx(context, -11.0F);
        previewParams.previewTextSize = DisplayUtils.dipToPx(context, 100.0F);

        super.showKeyPreview(key);
    }

    @Override
    public final void hideKeyPreviewDelayed(Key2 key) {
        super.hideKeyPreviewDelayed(key);
    }

    @Override
    public final void showGestureFloatingPreviewAt(int x, int y) {
        super.showGestureFloatingPreviewAt(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        Keyboard keyboard = getKeyboard();
        if (keyboard == null) {
            return false;
        }

        // With a multi-touch tracker every event goes to it; once a second pointer is down, a
        // pending long press is dropped by clearing every message of the gesture handler.
        if (multiTouchTracker != null) {
            if (me.getPointerCount() > 1) {
                if (gestureHandler.hasMessages(GestureHandler.MSG_LONG_PRESS)) {
                    gestureHandler.cancelAllMessages();
                }
            }

            multiTouchTracker.handleEvent(me, keyDetector);
            return true;
        }

        return handleTouchEvent(me);
    }

    @Override
    public final boolean handleTouchEvent(MotionEvent me) {
        PointerTracker tracker = PointerTracker.getTracker(me.getPointerId(me.getActionIndex()));

        // While a more-keys panel is open and this pointer is not driving it, events are consumed
        // unprocessed if only one pointer is active.
        if (isMoreKeysPanelShowing() && !tracker.isShowingMoreKeysPanel()) {
            if (PointerTracker.getActiveCount() == 1) {
                return true;
            }
        }

        // Events are always reported as handled.
        tracker.processEvent(me, keyDetector, InputViewRegistry.getInstance().mainKeyboardView, this);
        return true;
    }
}
