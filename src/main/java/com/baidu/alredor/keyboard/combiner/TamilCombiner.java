/*
 * Sets a hint from the char before the cursor, but only on a restricted keyboard. combine reads
 * one char, and a consonant from isTamilConsonant's table becomes the hint on its own. The
 * exception is the last char of KSHA_SEQUENCE: when the three chars before the cursor equal that
 * sequence, all three become the hint. A space, a non-consonant or an empty read clears the hint,
 * and onCodePoint clears it for code point -15.
 */
package com.baidu.alredor.keyboard.combiner;

import android.text.TextUtils;

import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.latin.input.SuggestionListener;
import com.android.inputmethod.latin.TextEditor;
import com.baidu.alredor.util.DebugLog;
import com.lantavel.KeyboardDelegate;

public class TamilCombiner extends CombinerBase {
    /**
     * Only its last char triggers the wider read in combine, and all three chars must match in
     * order for the hint to cover them.
     */
    public static final CharSequence KSHA_SEQUENCE = "\u0b95\u0bcd\u0bb7";

    @Override
    public final void combine() {
        Keyboard keyboard = KeyboardDelegate.getInstance().getKeyboard();
        // Returns without clearing the hint, so an earlier hint stays while there is no keyboard
        // or keyboard.restricted is false.
        if (keyboard == null || !keyboard.restricted) return;
        SuggestionListener suggestionListener = KeyboardDelegate.getInstance().getSuggestionDictionary();
        // A missing listener or editor returns without touching the hint, as the keyboard check
        // does.
        if (suggestionListener == null) {
            return;
        }
        TextEditor textEditor = suggestionListener.getSettings();
        if (textEditor == null) {
            return;
        }
        CharSequence charSequence = textEditor.getTextBeforeCursor(1, 0);// 是此时光标前最后的一个字符串
        if (TextUtils.isEmpty(charSequence)) {
            updateHint(null);
            return;
        }
        char c = charSequence.charAt(charSequence.length() - 1);
        boolean isNotConsonant = !(c != ' ' && isTamilConsonant( c ));

        if (isNotConsonant) {
            updateHint(null);
            return;
        }

        int kshaLen = TamilCombiner.KSHA_SEQUENCE.length();
        // 特别处理ksha
        if (c == TamilCombiner.KSHA_SEQUENCE.charAt(kshaLen -1)) {
            CharSequence kshaCharSequence = textEditor.getTextBeforeCursor(kshaLen, 0);// 是此时光标前最后的一个字符串
            boolean isKsha = true;
            // Fewer than three chars before the cursor keeps the single-char hint; for text ending
            // U+0B9F U+0BCD U+0BB7 the compare fails at index 0, so only U+0BB7 is hinted.
            if (kshaCharSequence.length() == kshaLen) {
                for (int i = 0; i < kshaLen; i++) {
                    if (kshaCharSequence.charAt(i) != TamilCombiner.KSHA_SEQUENCE.charAt(i)) {
                        isKsha = false;
                        break;
                    }
                }
                if (isKsha) {
                    charSequence = kshaCharSequence;
                }
            }
        }
        // Length 3 is reached only through the match above; with no return here, the length-1 test
        // below is then false.
        if (charSequence.length() == kshaLen) {
            updateHint(charSequence.toString());
        }
        // 光标最后是不是consonant
        if (charSequence.length() == 1 && isTamilConsonant (charSequence.charAt(0))) {
            updateHint(charSequence.toString());
            return;
        }
    }


    private static boolean isTamilConsonant(char c) {
        return
                (c == '\u0b95' || //க
                        c == '\u0b99' || //ங
                        c == '\u0b9a' || //ச
                        c == '\u0b9e' || //ஞ
                        c == '\u0b9f' || //ட
                        c == '\u0ba3' || //ண
                        c == '\u0ba4' || //த
                        c == '\u0ba8' || //ந
                        c == '\u0baa' || //ப
                        c == '\u0bae' || //ம
                        c == '\u0baf' || //ய
                        c == '\u0bb0' || //ர
                        c == '\u0bb2' || //ல
                        c == '\u0bb5' || //வ
                        c == '\u0bb4' || //ழ
                        c == '\u0bb3' || //ள
                        c == '\u0bb1' || //ற
                        c == '\u0ba9' || //ன
                        c == '\u0bb7' || //ஷ
                        c == '\u0bb8' || //ஸ
                        c == '\u0b9c' || //ஜ
                        c == '\u0bb9') ;//ஹ
    }

    @Override
    public final void onCodePoint(int codePoint) {
        if (DebugLog.DEBUG) {
            DebugLog.d("TamilCombinerImpl" , "Code point = " + codePoint);
        }
        if (codePoint == -15) {
            updateHint(null);
        }
    }
}
