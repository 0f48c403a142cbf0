package com.baidu.alredor.keyboard.combiner;

import android.text.TextUtils;

import com.android.inputmethod.keyboard.c_2;
import com.android.inputmethod.keyboard.f;
import com.android.inputmethod.latin.g;
import com.lantavel.KeyboardDelegate;

public final class TraditionalChineseToneKey extends TextActionHandler {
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
        // no zh_TW
        if (keyboard == null || !TextUtils.equals(keyboard.a.d.toString(), "zh_TW")) {
            return;
        }
        if (!com.android.inputmethod.keyboard.h.a(keyboard.a.h)) {
            return;
        }
        com.android.inputmethod.latin.h mComposer = KeyboardDelegate.getInstance().getSuggestionDictionary().i();
        if (mComposer == null) return;

        c_2 toneKey = null;
        // There is no break, so the last key with code 32 or 713 wins. 713 is 0x02c9, the first
        // tone mark in isToneMark.
        for (c_2 key : keyboard.s) {
            if (key.b() == 32 || key.b() == 713) {
                toneKey = key;
            }
        }
        if (toneKey == null) {
            return;
        }

        if(mComposer.b())
        {
            g textEditor = KeyboardDelegate.getInstance().getSuggestionDictionary().b();
            CharSequence charSequence = textEditor.a(1, 0);// 是此时光标前最后的一个字符串
            // When a tone mark is already just before the cursor and the key has code 713, the key
            // reverts to code 32 with no label.
            if (!TextUtils.isEmpty(charSequence) && isToneMark(charSequence.charAt(0)) && toneKey.b()==713)
            {
                toneKey.a((String) null, 32);
                commitText(null);
                return;
            }

            // If a(2, 0) gives back exactly one char and it is a tone mark, the key is left as it
            // is.
            if(toneKey.b() != 713)
            {
                charSequence = textEditor.a(2, 0);
                if(!TextUtils.isEmpty(charSequence) && charSequence.length()==1 && isToneMark(charSequence.charAt(0)))
                {
                    return;
                }
                toneKey.b("\u02c9");
                commitText(null);
            }
        }
        else if(!mComposer.b() && toneKey.b() != 32)
        {
            toneKey.a((String) null, 32);
            commitText(null);
            return;
        }
    }

    @Override
    public final boolean isToneMark(char c)
    {
        return (c == 0x02c9     // Tw Tone
                || c == 0x02d9      // Tw Tone
                || c == 0x02c7      // Tw Tone
                || c == 0x02cb      // Tw Tone
                || c == 0x02ca);      // Tw Tone
    }
}
