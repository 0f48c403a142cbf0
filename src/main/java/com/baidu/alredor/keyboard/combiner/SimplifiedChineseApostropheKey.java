package com.baidu.alredor.keyboard.combiner;

import android.text.TextUtils;

import com.android.inputmethod.keyboard.c_2;
import com.android.inputmethod.keyboard.f;
import com.lantavel.KeyboardDelegate;

public final class SimplifiedChineseApostropheKey extends TextActionHandler {
    @Override
    public final void commitText(String text) {
        f keyboard = KeyboardDelegate.getInstance().getKeyboard();
        if (keyboard == null) {
            return;
        }
        keyboard.a(text);
        KeyboardDelegate.getInstance().closeKeyboard();
    }

    @Override
    public final void updateKey() {
        f keyboard = KeyboardDelegate.getInstance().getKeyboard();
        // no zh_CN
        if (keyboard == null || !TextUtils.equals(keyboard.a.d.toString(), "zh_CN")) {
            return;
        }
        if (!com.android.inputmethod.keyboard.h.a(keyboard.a.h)) {
            return;
        }
        com.android.inputmethod.latin.h mComposer = KeyboardDelegate.getInstance().getSuggestionDictionary().i();
        if (mComposer == null) return;

        c_2 apostropheKey = null;
        // There is no break, so if several keys have code -3 or 39, the last one wins.
        for (c_2 key : keyboard.s) {
            if (key.b() == -3     // "?123"
                    || key.b() == 39) {
                apostropheKey = key;
            }
        }
        if (apostropheKey == null) {
            return;
        }

        // The key switches to apostrophe (39) when mComposer.b() is true and back to "?123" (-3)
        // otherwise. commitText runs only when the code actually changes.
        if (mComposer.b() && apostropheKey.b() != 39) {
            apostropheKey.a("'", 39);
            commitText(null);
        } else if (!mComposer.b() && apostropheKey.b() != -3) {
            apostropheKey.a("?123", -3);
            commitText(null);
        }
    }
}
