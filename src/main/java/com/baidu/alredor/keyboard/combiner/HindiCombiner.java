/*
 * Derives a keyboard hint from the text just before the cursor, but only on a restricted keyboard.
 * combine reads one char and, if it is a base consonant, nukta, vowel sign or virama, widens the
 * read until its first char is a base consonant. It then widens once more to take in a preceding
 * virama and the consonant before that, when both are present. A lone consonant, consonant plus
 * nukta, consonant-virama-consonant, or that triple plus nukta becomes the hint. Otherwise the
 * hint is cleared or, in a few paths, left as it was, and onCodePoint clears it for code point
 * -15.
 */
package com.baidu.alredor.keyboard.combiner;

import android.text.TextUtils;

import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.latin.TextEditor;
import com.baidu.alredor.util.DebugLog;
import com.lantavel.KeyboardDelegate;

public class HindiCombiner extends CombinerBase {

    @Override
    public final void combine() {
        Keyboard keyboard = KeyboardDelegate.getInstance().getKeyboard();
        // Returns without touching the hint, so a hint set earlier stays while there is no
        // keyboard or keyboard.restricted is false.
        if (keyboard == null || !keyboard.restricted) return;
        TextEditor textEditor = KeyboardDelegate.getInstance().getSuggestionDictionary().getSettings();
        // 当光标位置前有内容
        CharSequence charSequence = textEditor.getTextBeforeCursor(1, 0);// 是此时光标前最后的一个字符串
        // Nothing precedes the cursor, so there is no cluster to hint and the hint is cleared.
        if (TextUtils.isEmpty(charSequence)) {
            updateHint(null);
            return;
        }
        char c = charSequence.charAt(charSequence.length() - 1);
        // True for a space or any char outside the four tables; the explicit c != ' ' test is
        // needed because isBaseConsonant accepts a space.
        boolean isSpaceOrOther = !(c != ' ' && (isBaseConsonant( c ) || isNukta( c ) || isVowelSign( c ) || isVirama( c )));

        if (isSpaceOrOther) {
            updateHint(null);
            return;
        }

        // 检查最后一个不是base consonant时继续往前取得字符串
        int countChars = 1;

        //获取光标前后一直延伸到base consonant的字符串
        int oldLength = charSequence.length();
        // Grows the count passed to getTextBeforeCursor until the first char is a base consonant,
        // or a space, which also counts. If the length stops changing, no consonant came before
        // it, and the hint is cleared through keyboard.setHintText, not updateHint.
        while (!isBaseConsonant (charSequence.charAt( 0 ))) {
            countChars++;
            charSequence = textEditor.getTextBeforeCursor(countChars, 0);
            // 理论上不应该发生
            if (TextUtils.isEmpty(charSequence)) {
                updateHint(null);
                return;
            }
            // 长度没有发生改变表示字符串中没有base consonant
            if (oldLength == charSequence.length()) {
                keyboard.setHintText(null);
                return;
            }
            oldLength = charSequence.length();
        }

        // 最后到达base consonant
        countChars++;
        CharSequence beforeSequence = textEditor.getTextBeforeCursor(countChars, 0);
        // 理论上不应该发生
        if (TextUtils.isEmpty(beforeSequence)) {
            updateHint(null);
            return;
        }
        // 处理base consonant前有固定序列出现,暂时都是Virama (半字)
        if (beforeSequence.length() != oldLength && isVirama (beforeSequence.charAt( 0 ))) {
            int viramaLength = beforeSequence.length();
            CharSequence viramaSequence = textEditor.getTextBeforeCursor(countChars + 1, 0);
            // 理论上不应该发生
            if (TextUtils.isEmpty(viramaSequence)) {
                updateHint(null);
                return;
            }
            // 处理base consonant; 否则退回到base consonant,固定序列未出现
            if (viramaSequence.length() != viramaLength && isBaseConsonant (viramaSequence.charAt( 0 ))) {
                charSequence = viramaSequence;
            }
        }

        // 处理以base consonant 结束的字符串
        if (charSequence.length() > 4) {
            updateHint(null);
            return;
        }

        // 4连带的情况也会出现
        if (charSequence.length() == 4) {
            if (isBaseConsonant (charSequence.charAt( 0 )) && isVirama (charSequence.charAt( 1 ))
                    && isBaseConsonant (charSequence.charAt( 2 )) && isNukta (charSequence.charAt( 3 ))) {
                updateHint(charSequence.toString());
            } else {
                updateHint(null);
            }
            return;
        }

        // No return here, but the length-2 and length-1 tests below cannot match a three-char
        // sequence, so nothing else runs.
        if (charSequence.length() == 3) {
            if (isBaseConsonant (charSequence.charAt( 0 )) && isVirama (charSequence.charAt( 1 ))
                    && isBaseConsonant (charSequence.charAt( 2 ))) {
                updateHint(charSequence.toString());
            } else {
                updateHint(null);
            }
        }

        // A pair arises when one mark follows the consonant, or space, at which the loop stopped.
        if (charSequence.length() == 2) {
            char secondChar = charSequence.charAt(1);
            if (isNukta( secondChar ) && isBaseConsonant (charSequence.charAt( 0 ))
                    && charSequence.charAt(0) != ' ') {
                updateHint(charSequence.toString());
                return;
            }
            // A pair that fails both tests, such as a space then a nukta, falls through and leaves
            // the hint unchanged.
            if(isVowelSign(secondChar)||isVirama( secondChar ))
            {
                updateHint(null);
                return;
            }
        }

        // 光标最后是不是base consonant
        if (charSequence.length() == 1 && isBaseConsonant (charSequence.charAt( 0 ))) updateHint(charSequence.toString());
    }

    /**
     * Includes ' ' so that the backward walk in combine stops at a space as it does at a
     * consonant.
     */
    private static boolean isBaseConsonant (char c) {
        return (c == ' '
                || c == '\u0915'
                || c == '\u0916'
                || c == '\u0917'
                || c == '\u0918'
                || c == '\u091A'
                || c == '\u091B'
                || c == '\u091C'
                || c == '\u091D'
                || c == '\u091F'
                || c == '\u0920'
                || c == '\u0921'
                || c == '\u0922'
                || c == '\u0923'
                || c == '\u0924'
                || c == '\u0925'
                || c == '\u0926'
                || c == '\u0927'
                || c == '\u0928'
                || c == '\u092A'
                || c == '\u092B'
                || c == '\u092C'
                || c == '\u092D'
                || c == '\u092E'
                || c == '\u092F'
                || c == '\u0930'
                || c == '\u0932'
                || c == '\u0935'
                || c == '\u0936'
                || c == '\u0937'
                || c == '\u0938'
                || c == '\u0939'
                || c == '\u0919'
                || c == '\u091E'
                || c == '\u0929'
                || c == '\u0931'
                || c == '\u0934'
                || c == '\u0933');
    }

    private static boolean isNukta (char c) {
        return (c == '\u093C');
    }

    private static boolean isVowelSign (char c) {
        return (c == '\u093E'
                || c == '\u093F'
                || c == '\u0940'
                || c == '\u0941'
                || c == '\u0942'
                || c == '\u0947'
                || c == '\u0948'
                || c == '\u094B'
                || c == '\u094C'
                || c == '\u0902'
                || c == '\u0943');
    }

    private static boolean isVirama (char c) {
        return (c == '\u094D');
    }

    /**
     * Other code points are only logged when DebugLog.DEBUG is set; -15 is the one value that
     * clears the hint.
     */
    @Override
    public final void onCodePoint(int codePoint) {
        if (DebugLog.DEBUG) {
            DebugLog.d("HindiCombinerImpl" , "Code point = " + codePoint);
        }
        if (codePoint == -15) {
            updateHint(null);
        }
    }
}
