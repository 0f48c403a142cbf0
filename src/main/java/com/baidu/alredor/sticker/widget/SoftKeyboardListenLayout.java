/*
 * Lays out children as a LinearLayout, watches its own height changes to report when the soft
 * keyboard is hidden, and notifies registered listeners after each layout pass. A keyboard height
 * read at construction and again on small height changes sets the threshold: growth above half of
 * it counts as the keyboard closing.
 */
package com.baidu.alredor.sticker.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.baidu.simeji.App;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

import java.util.ArrayList;
import java.util.List;

public class SoftKeyboardListenLayout extends LinearLayout {
    private OnSoftKeyboardListener softKeyboardListener;
    private int keyboardHeight;
    public List<OnLayoutListener> layoutListeners = new ArrayList<>();

    public interface OnLayoutListener {
        void onLayoutFinished();
    }

    public SoftKeyboardListenLayout(Context context) {
        super(context);
        updateKeyboardHeight();
    }

    public SoftKeyboardListenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateKeyboardHeight();
    }

    public SoftKeyboardListenLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateKeyboardHeight();
    }

    @TargetApi(21)
    public SoftKeyboardListenLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        updateKeyboardHeight();
    }

    // Recomputes the keyboard height used to tell keyboard changes from other size changes
    private void updateKeyboardHeight() {
        // The update request comes first so the height read below is fresh; the padded height is
        // used when the number row or the dynamic keyboard is on.
        KeyboardHeightManager.requestUpdate();
        boolean isNumRowEnabled = AlredorMultiProcessPreference.getBooleanPreference(getContext(),
                "key_number_row_enabled", false);
        boolean isDynamicKeyboardEnabled = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(),
                "key_keyboard_dynamic", false);
        keyboardHeight = KeyboardHeightManager.getHeightWithPadding(getContext(), isNumRowEnabled || isDynamicKeyboardEnabled);
    }

    public final void setOnSoftKeyboardListener(OnSoftKeyboardListener onSoftKeyboardListener) {
        softKeyboardListener = onSoftKeyboardListener;
    }

    /**
     * Tallest height seen since a listener was set; onSizeChanged returns before updating it while
     * the listener is null.
     */
    private int maxHeight;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Listeners must not add to or remove from this list inside onLayoutFinished, or the
        // for-each iterator throws ConcurrentModificationException.
        for (OnLayoutListener layoutListener : layoutListeners) {
            layoutListener.onLayoutFinished();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (softKeyboardListener == null) {
            return;
        }
        if (maxHeight < h) {
            maxHeight = h;
        }
        // oldh is 0 on the first sizing, when there is no previous height to compare with.
        if (oldh == 0) {
            return;
        }
        // Example with keyboardHeight 800: maxHeight 2000 and h 1200 differ by 800, above 400, so
        // nothing fires; growing back from 1200 to 2000 passes this check, and the 800 growth
        // below reports the keyboard hidden.
        if(maxHeight - h > keyboardHeight / 2) {
            return;
        }
        if (h - oldh > keyboardHeight / 2) {
            softKeyboardListener.onKeyboardHidden();
        } else {
            updateKeyboardHeight();
        }
    }

    public interface OnSoftKeyboardListener {
        void onKeyboardHidden();
    }

    public static class EmptySoftKeyboardListener implements OnSoftKeyboardListener {
        @Override
        public void onKeyboardHidden() {
        }
    }
}
