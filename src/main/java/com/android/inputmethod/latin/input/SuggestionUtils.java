/*
 * Splits words out of typed text at the characters the settings report as spacing or punctuation,
 * and feeds the tokens of a suggestion source into a dictionary facilitator's history.
 * addSuggestions trims each token with trimWordEdges and pushes it into history. If autocorrection
 * is allowed, it then hands the same tokens to SpacingHelper. Digits, hyphens and apostrophes
 * never count as word breaks in either trim method.
 */
package com.android.inputmethod.latin.input;

import android.text.TextUtils;

import com.lantavel.core.ime.api.view.emoji.util.EmojiSkinTone;
import com.android.inputmethod.latin.InputTextUtils;
import com.android.inputmethod.latin.SuggestionResult2;
import com.android.inputmethod.latin.SuggestionSource;
import com.android.inputmethod.latin.settings.CurrentSettings;
import com.baidu.simeji.dictionary.facilitator.AbstractDictionaryFacilitator;
import com.baidu.simeji.dictionary.facilitator.AlredorDictionaryFacilitator;

public final class SuggestionUtils
{

    /**
     * Returns the prefix before the first breaking character and skips digits, hyphens and
     * apostrophes; an empty or null word gives an empty string. For example, if a space counts as
     * spacing, "can't go" becomes "can't".
     */
    public static String trimTrailingNonWord(CurrentSettings settings, String word)
    {
        if (!TextUtils.isEmpty(word))
        {
            int l = word.length();
            for (int i = 0; i < l; i++)
            {
                char ch = word.charAt(i);
                if (Character.isDigit(ch)) continue;
                if (settings.isSpacingAndPunctuation(ch) && ch != '-' && ch != '\'')
                {
                    return word.subSequence(0, i).toString();
                }
            }
        } else
        {
            return "";
        }
        return word;
    }

    public static String trimWordEdges(CurrentSettings settings, String word)
    {
        if (!TextUtils.isEmpty(word))
        {
            int l = word.length();
            if (word.length() > 0)
            {
                char first = word.charAt(0);
                // Only one leading hyphen or apostrophe is dropped before the scan, so "''a" keeps
                // one apostrophe.
                if (first == '-' || first == '\'')
                {
                    word = word.subSequence(1, l).toString();
                    l = word.length();
                }
            }

            // Scans from the end and returns what follows the last breaking character, so
            // "hello,world" gives "world" when the comma is punctuation. With no break, the whole
            // word comes back, possibly shortened by one character.
            for (int i = 0; i < l; i++)
            {
                int pos = l - i;
                char c = word.charAt(pos - 1);
                if (Character.isDigit(c)) continue;
                if (settings.isSpacingAndPunctuation(c) && c != '-' && c != '\'')
                {
                    return word.subSequence(pos, l).toString();
                }
            }
        } else
        {
            return "";
        }
        return word;
    }

    public static void addSuggestions(AbstractDictionaryFacilitator dictionaryFacilitator, CurrentSettings settings, SuggestionSource src, CharSequence separator, boolean isBeforeCursor, boolean canAutoCorrect, boolean updateHistory)
    {
        // Without a history update nothing happens, not even the autocorrection step below.
        if (!updateHistory)
        {
            return;
        }
        SuggestionResult2 result = src.getSuggestionResult(settings.mSpacingAndPunctuations, 1, separator, null, false);
        if (result != null && dictionaryFacilitator instanceof AlredorDictionaryFacilitator)
        {
            SuggestionResult2.SuggestedToken[] tokens = result.tokens;
            int length = tokens.length;
            int lastCodePoint = src.getLastCodePoint();
            // A last code point that passes isLetterNotPi, or equals 45 or 39, keeps the first
            // token out of history.
            boolean isPossibleContinuation = InputTextUtils.isLetterNotPi(lastCodePoint) || 45 == lastCodePoint || 39 == lastCodePoint;
            boolean skipFirst = isPossibleContinuation;
            // Otherwise, for text before the cursor, the first token is skipped only if its text
            // equals what getTextBefore(separator, 30) returns.
            if (isBeforeCursor && !isPossibleContinuation)
            {
                String before = src.getTextBefore(separator, 30);
                SuggestionResult2.SuggestedToken firstToken = tokens[0];
                String firstTokenText = firstToken == null || firstToken.text == null ? null : firstToken.text.toString();

                skipFirst = TextUtils.equals(before, firstTokenText);
            }
            // Walks backwards, so tokens[0] is pushed last.
            for (int i = length - 1; i >= 0; i--)
            {
                SuggestionResult2.SuggestedToken token = tokens[i];
                if (token != null && (i != 0 || !skipFirst))
                {
                    CharSequence word = token.text;
                    if (!TextUtils.isEmpty(token.text))
                    {
                        word = trimWordEdges(settings, token.text.toString());
                    }
                    ((AlredorDictionaryFacilitator) dictionaryFacilitator).pushHistory(word);
                }
            }
            // An emoji in the first token clears the message handler's history after the pushes
            // above.
            if (tokens[0] != null && EmojiSkinTone.containsEmoji(tokens[0].text))
            {
                ((AlredorDictionaryFacilitator) dictionaryFacilitator).messageHandler.clearHistory();
            }
            if (canAutoCorrect)
            {
                // The no-flag variant runs before the flagged one on the same token array.
                SpacingHelper.addSuggestionsFromArrayNoFlag(dictionaryFacilitator, settings, tokens, src);
                SpacingHelper.addSuggestionsFromArray(dictionaryFacilitator, settings, tokens, src);
            }
        }
    }
}
