package com.baidu.alredor.keyboard.combiner;

import com.android.inputmethod.keyboard.Keyboard;
import com.lantavel.KeyboardDelegate;

import app.suggestion.InputViewRegistry;

/**
 * Watches the text before the cursor of a script whose characters combine (Hindi, Tamil) and shows
 * the syllable being built as the hint of the keys.
 */
public abstract class CombinerBase {

    /**
     * Reads the text before the cursor and updates the hint.
     */
    public abstract void combine();

    public abstract void onCodePoint(int codePoint);

    /**
     * Shows the hint on the hint keys, or clears it with null, and redraws the keyboard.
     */
    protected final void updateHint(String hint) {
        final Keyboard keyboard = KeyboardDelegate.getKeyboard();
        if (keyboard == null) {
            return;
        }
        keyboard.setHintText(hint);
        if (InputViewRegistry.getInstance().mainKeyboardView != null) {
            InputViewRegistry.getInstance().mainKeyboardView.invalidateAllKeys();
        }
    }
}
