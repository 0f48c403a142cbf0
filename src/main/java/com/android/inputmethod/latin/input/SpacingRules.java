/*
 * Static checks that decide whether a word or token may be predicted or auto-corrected, mainly by
 * where periods appear in it. The file also includes a small mapping of suggestion origin codes.
 * isAllowedWord is the base rule, and isAllowedToken and shouldAutoCorrect layer extra conditions
 * on it.
 */
package com.android.inputmethod.latin.input;

import android.text.TextUtils;

import com.android.inputmethod.latin.InputTextUtils;
import com.android.inputmethod.latin.settings.CurrentSettings;
import com.c.c.SubRegistry;

public final class SpacingRules {
    /**
     * Returns true at once for an empty word, when bigram prediction is disabled, or when the
     * locale language is one of the nine listed "-abc" codes. Otherwise it checks dot placement.
     * Examples: "a.b" and "..." pass; "a." and "e.g." fail. With floatDot set, any word with
     * exactly one dot fails.
     */
    public static boolean isAllowedWord(CurrentSettings settings, String word, boolean floatDot) {
        if (!(TextUtils.isEmpty(word)
                || !settings.mSpacingAndPunctuations.bigramPredictionEnabled
                || "hi-abc".equals(settings.mLocale.getLanguage())
                || "mr-abc".equals(settings.mLocale.getLanguage())
                || "bn-abc".equals(settings.mLocale.getLanguage())
                || "ta-abc".equals(settings.mLocale.getLanguage())
                || "te-abc".equals(settings.mLocale.getLanguage())
                || "ur-abc".equals(settings.mLocale.getLanguage())
                || "gu-abc".equals(settings.mLocale.getLanguage())
                || "kn-abc".equals(settings.mLocale.getLanguage())
                || "ml-abc".equals(settings.mLocale.getLanguage()))) {
            boolean hasAlpha = false;
            int first = word.indexOf('.');
            int last = word.lastIndexOf('.');
            if (first == -1) {
                return true;
            }
            if (floatDot && first == last) {
                return false;
            }
            // Looks for a letter or digit between the first and last dot. The character at first
            // is itself a dot, so it never counts.
            for (int i = first; i < last; i++) {
                if (Character.isLetter(word.charAt(i)) || Character.isDigit(word.charAt(i))) {
                    hasAlpha = true;
                    break;
                }
            }
            // Passes a single character, or a word whose first dot is not its last character and
            // that has no letter or digit between its dots.
            if (word.length() <= 1
                    || (first != word.length() - 1 && !hasAlpha)) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Adds one rule to isAllowedWord: a token ending in a dot is rejected. For example, "..."
     * passes isAllowedWord but fails here.
     */
    public static boolean isAllowedToken(CurrentSettings settings, String token) {
        boolean endsWithDot = false;
        if (TextUtils.isEmpty(token)) {
            return true;
        }
        if (!isAllowedWord(settings, token, false)) {
            return false;
        }
        int first = token.indexOf('.');
        int last = token.lastIndexOf('.');
        if (first == -1) {
            return true;
        }
        if (token.length() > 0 && last == token.length() - 1) {
            endsWithDot = true;
        }
        if (endsWithDot) {
            return false;
        }
        return true;
    }

    /**
     * mandatory bypasses the isAllowedWord check and the symbol check, but not the leading-digit
     * check. If usingCurrentSettings is false, the result is false. Otherwise the result is true
     * when the suggestion contains no letter or symbol, and !spaceCorrection when it does.
     */
    public static boolean shouldAutoCorrect(boolean usingCurrentSettings, CurrentSettings currentSettings, String suggestion, boolean spaceCorrection, boolean mandatory) {
        if (mandatory || isAllowedWord(currentSettings, suggestion, false)) {
            if (InputTextUtils.startsWithDigit(suggestion)) {
                return false;
            }
            if (mandatory || InputTextUtils.hasOnlyAllowedSymbols(suggestion) || SubRegistry.getInstance().getKeyboardSwitcherSub().isModeActive(13)) {
                if (!usingCurrentSettings || !InputTextUtils.containsLetterOrSymbol(suggestion)) {
                    return usingCurrentSettings;
                }
                return !spaceCorrection;
            }
        }
        return false;
    }

    /**
     * Any non-zero type maps to 0. With type 0, origins 1 and 2 keep their value and every other
     * origin maps to 0.
     */
    public static int mapSuggestionType(int origin, int type) {
        if (type != 0) {
            return 0;
        }
        switch (origin) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 0;
        }
    }
}
