/*
 * Switches one key on a zh_TW keyboard with a supported layout between code 32 with no label and
 * code 713, which is 0x02c9 and is labelled with that char. While the composer holds input, the
 * key shows 713 until a tone mark, as isToneMark defines it, sits before the cursor. It returns to
 * 32 when the composer empties. Each switch calls commitText(null), which sets the hint text to
 * null and calls closeKeyboard.
 */
package com.baidu.alredor.keyboard.combiner;

import android.text.TextUtils;

import com.android.inputmethod.keyboard.Key2;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardLayoutUtils;
import com.android.inputmethod.latin.TextEditor;
import com.android.inputmethod.latin.InputController;
import com.lantavel.KeyboardDelegate;

public final class TraditionalChineseToneKey extends TextActionHandler {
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
        // no zh_TW
        if (keyboard == null || !TextUtils.equals(keyboard.keyboardId.locale.toString(), "zh_TW")) {
            return;
        }
        if (!KeyboardLayoutUtils.isKeyboardLayoutSupported(keyboard.keyboardId.layoutSubtype)) {
            return;
        }
        InputController composer = KeyboardDelegate.getInstance().getSuggestionDictionary().getWordComposer();
        if (composer == null) return;

        Key2 toneKey = null;
        // The last key in keyboard.keys with either code is the one toggled.
        for (Key2 key : keyboard.keys) {
            if (key.getCode() == 32 || key.getCode() == 713) {
                toneKey = key;
            }
        }
        if (toneKey == null) {
            return;
        }

        if(!composer.isEmptyInput())
        {
            TextEditor textEditor = KeyboardDelegate.getInstance().getSuggestionDictionary().getSettings();
            CharSequence charSequence = textEditor.getTextBeforeCursor(1, 0);// 是此时光标前最后的一个字符串
            // A tone mark right before the cursor sends a 713 key back to 32; a 713 key with no
            // tone mark there is left unchanged.
            if (!TextUtils.isEmpty(charSequence) && isToneMark(charSequence.charAt(0)) && toneKey.getCode()==713)
            {
                toneKey.setLabelAndCode(null, 32);
                commitText(null);
                return;
            }

            // If getTextBeforeCursor(2, 0) gives back exactly one char and it is a tone mark, the
            // key is left as it is.
            if(toneKey.getCode() != 713)
            {
                charSequence = textEditor.getTextBeforeCursor(2, 0);
                if(!TextUtils.isEmpty(charSequence) && charSequence.length()==1 && isToneMark(charSequence.charAt(0)))
                {
                    return;
                }
                // Any other text, including two chars ending in a tone mark, switches the key to
                // 713; the early return above needs a read of exactly one char.
                toneKey.setLabelAndCode("\u02c9", 713);
                commitText(null);
            }
        }
        else if(composer.isEmptyInput() && toneKey.getCode() != 32)
        {
            toneKey.setLabelAndCode(null, 32);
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
