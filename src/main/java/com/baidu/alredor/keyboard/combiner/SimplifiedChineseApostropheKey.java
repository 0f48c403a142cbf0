/*
 * Switches one key on a zh_CN keyboard with a supported layout between "?123" (code -3) and an
 * apostrophe (code 39), following whether the composer holds input. Each switch calls
 * commitText(null), which sets the keyboard's hint text to null and then calls closeKeyboard; with
 * no keyboard, commitText does nothing.
 */
package com.baidu.alredor.keyboard.combiner;

import android.text.TextUtils;

import com.android.inputmethod.keyboard.Key2;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardLayoutUtils;
import com.android.inputmethod.latin.InputController;
import com.lantavel.KeyboardDelegate;

public final class SimplifiedChineseApostropheKey extends TextActionHandler {
    @Override
    public final void commitText(String text) {
        Keyboard keyboard = KeyboardDelegate.getInstance().getKeyboard();
        if (keyboard == null) {
            return;
        }
        keyboard.setHintText(text);
        KeyboardDelegate.getInstance().closeKeyboard();
    }

    @Override
    public final void updateKey() {
        Keyboard keyboard = KeyboardDelegate.getInstance().getKeyboard();
        // no zh_CN
        if (keyboard == null || !TextUtils.equals(keyboard.keyboardId.locale.toString(), "zh_CN")) {
            return;
        }
        if (!KeyboardLayoutUtils.isKeyboardLayoutSupported(keyboard.keyboardId.layoutSubtype)) {
            return;
        }
        InputController composer = KeyboardDelegate.getInstance().getSuggestionDictionary().getWordComposer();
        // A null composer leaves the key as it is.
        if (composer == null) return;

        Key2 apostropheKey = null;
        // Whichever matching key comes last in keyboard.keys is the one toggled, since every match
        // overwrites apostropheKey.
        for (Key2 key : keyboard.keys) {
            if (key.getCode() == -3     // "?123"
                    || key.getCode() == 39) {
                apostropheKey = key;
            }
        }
        if (apostropheKey == null) {
            return;
        }

        // The key switches to apostrophe (39) when !composer.isEmptyInput() is true and back to "?123" (-3)
        // otherwise. commitText runs only when the code actually changes.
        if (!composer.isEmptyInput() && apostropheKey.getCode() != 39) {
            apostropheKey.setLabelAndCode("'", 39);
            commitText(null);
        } else if (composer.isEmptyInput() && apostropheKey.getCode() != -3) {
            apostropheKey.setLabelAndCode("?123", -3);
            commitText(null);
        }
    }
}
