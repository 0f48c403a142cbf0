/*
 * Checks a suggestion against its surrounding text. It decides whether both neighbouring parts
 * hold real text, and whether sentence punctuation before it calls for capitals or a space.
 */
package com.android.inputmethod.latin.suggest.word;

import android.text.TextUtils;

import com.lantavel.core.ime.api.view.emoji.util.EmojiSkinTone;
import com.android.inputmethod.dictionarypack.DictionaryLocaleUtils;
import com.android.inputmethod.latin.input.SuggestedWord;
import com.android.inputmethod.latin.input.SuggestionUtils;
import com.android.inputmethod.latin.settings.CurrentSettings;
import com.android.inputmethod.latin.utils.StringUtils;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;

import java.util.Locale;

public final class SuggestionFilter {

    public static boolean hasNonNumericParts(CurrentSettings settings, SuggestedWord suggestion) {
        long beforeNumber = -1L;
        long afterNumber = -1L;
        // before keeps its last segment and after its first, cut at spacing and punctuation.
        String before = SuggestionUtils.trimWordEdges(settings, suggestion.before);
        String after = SuggestionUtils.trimTrailingNonWord(settings, suggestion.after);
        try {
            beforeNumber = Long.parseLong(before);
        } catch (NumberFormatException e) {
        }

        try {
            afterNumber = Long.parseLong(after);
        } catch (NumberFormatException e) {
        }
        // When both parts parse as long integers the result is false. Otherwise it is true only if
        // both are non-empty and not all spaces.
        if (beforeNumber != -1L && afterNumber != -1L) {
            return false;
        }
        return !(TextUtils.isEmpty(before) || isBlank(before))
                && !(TextUtils.isEmpty(after) || isBlank(after));
    }

    public static void setCapitalization(SuggestedWord word) {
        String prefix = word.before;
        if (TextUtils.isEmpty(prefix)) {
            return;
        }
        Locale locale = DictionaryLocaleUtils.toLocale(SubtypeManager.getCurrentSubtype().name);
        boolean spaceSeen = false;
        boolean foundCharacterAfterSentencePunctuation = false;
        // Scans the prefix backwards. The nearest sentence punctuation capitalizes the output, and
        // it also sets needSpaceBefore if no code point 32 came after it, so "Hi." sets both and
        // "Hi. " only capitalizes.
        int i = prefix.length() - 1;
        while (true) {
            if (i >= 0) {
                if (prefix.codePointAt(i) == 32) {
                    spaceSeen = true;
                } else if (isSentencePunctuation(prefix.codePointAt(i))) {
                    if (!spaceSeen) {
                        word.needSpaceBefore = true;
                    }
                    word.output = StringUtils.capitalizeFirst(word.input, locale);
                    return;
                } else if (spaceSeen && !isSentencePunctuation(prefix.codePointAt(i))) {
                    foundCharacterAfterSentencePunctuation = true;
                }
            } else {
                break;
            }
            i--;
        }
        // With no punctuation, the output is capitalized only if no other character lies before a
        // code point 32. So "hello" is capitalized and "hello there" is not.
        if (!foundCharacterAfterSentencePunctuation) {
            word.output = StringUtils.capitalizeFirst(word.input, locale);
        }
    }

    public static boolean isSentencePunctuation(int codePoint) {
        if (codePoint != 46 && codePoint != 63 && codePoint != 33
                && !EmojiSkinTone.isEmojiCodePoint(codePoint)) {
            return false;
        }
        return true;
    }

    public static boolean isBlank(String text) {
        // Empty or null text is not blank; otherwise every char must equal a space.
        if (TextUtils.isEmpty(text))
            return false;
        for (int i = 0; i < text.length(); ++i)
            if (text.codePointAt(i) != ' ')
                return false;
        return true;
    }
}
