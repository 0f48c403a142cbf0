/*
 * Decides whether a typed code should split the word in buffer. The decision rests on the buffer's
 * characters and, for code point 46, on the current subtype's language.
 */
package com.android.inputmethod.latin.suggest.word;

import android.text.TextUtils;

import com.lantavel.core.ime.api.view.emoji.util.EmojiSkinTone;
import com.android.inputmethod.dictionarypack.DictionaryLocaleUtils;
import com.android.inputmethod.latin.settings.CurrentSettings;
import com.android.inputmethod.latin.utils.PunctuationUtils;
import com.android.inputmethod.latin.utils.SymbolUtils;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;

public final class WordValidator {
    public static boolean shouldSplitWord(int code, String buffer, CurrentSettings settings) {
        if (TextUtils.isEmpty(buffer)) return true;

        // Code points 46 and 44 after number-like text keep it joined, so "3,5" followed by 46
        // does not split.
        if ((code == 46 || code == 44)
                && isNumberLike(buffer)
                ) {
            return false;
        }
        // Any code other than 46 splits, and the checks below apply to 46 only.
        if (code != 46) {
            return true;
        }
        if (startsWithDigit(buffer)) {
            return false;
        }
        // A word character second from the end splits at once. Otherwise every position but the
        // last is checked.
        if (buffer.length() >= 2
                && settings.isWordCharacter(buffer.codePointAt(buffer.length() - 2))) {
            return true;
        }
        // For the listed language codes, punctuation or symbols of the PunctuationUtils and
        // SymbolUtils kinds prevent the split. For other languages, anything that is not a letter,
        // digit, emoji or settings symbol character does.
        if (isIndicLanguage(DictionaryLocaleUtils.toLocale(SubtypeManager.getCurrentSubtype().name).getLanguage())) {
            for (int i = 0; i < buffer.length() - 1; i++) {
                int ch = buffer.codePointAt(i);
                if (PunctuationUtils.isSpecialPunctuation(ch)
                        || PunctuationUtils.isCommonPunctuation(ch)
                        || SymbolUtils.isMathOrArrowSymbol(ch)
                        || SymbolUtils.isDecorativeSymbol(ch)) {
                    return false;
                }
            }
        } else {
            for (int i = 0; i < buffer.length() - 1; i++) {
                int ch = buffer.codePointAt(i);
                if (!Character.isLetter(ch)
                        && !Character.isDigit(ch)
                        && !EmojiSkinTone.isEmojiCodePoint(ch)
                        && !settings.isSymbolCharacter(ch)) {
                    return false;
                }
            }
        }

        return true;
    }

    private static boolean startsWithDigit(String word) {
        if (TextUtils.isEmpty(word)) return false;

        return Character.isDigit(word.charAt(0));
    }

    /**
     * True only when every char is a digit or code point 44 or 46 and at least one digit occurs;
     * "1.5" passes, but "," and "" do not.
     */
    private static boolean isNumberLike(String buffer) {
        boolean hasNum = false;
        for (int i = buffer.length() - 1; i >= 0; i--) {
            boolean isNumber = Character.isDigit(buffer.codePointAt(i));
            if (!isNumber
                    && !(buffer.codePointAt(i) == 44)
                    && !(buffer.codePointAt(i) == 46)) {
                return false;
            }

            if (!hasNum && isNumber) hasNum = true;
        }

        return hasNum;
    }

    /**
     * Matches language codes exactly, including the -abc suffixed forms and kok-ka.
     */
    private static boolean isIndicLanguage(String lang) {
        switch (lang) {
            case "hi":
            case "mr":
            case "kn":
            case "ml":
            case "mai":
            case "or":
            case "sa":
            case "brx":
            case "kok":
            case "doi":
            case "sd":
            case "ks":
            case "sat":
            case "si":
            case "as":
            case "pa":
            case "gu":
            case "ta":
            case "te":
            case "bn":
            case "hi-abc":
            case "mr-abc":
            case "bn-abc":
            case "ta-abc":
            case "te-abc":
            case "ur-abc":
            case "gu-abc":
            case "kn-abc":
            case "ml-abc":
            case "kok-ka":
                return true;
        }

        return false;
    }
}
