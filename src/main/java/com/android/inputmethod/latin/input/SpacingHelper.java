package com.android.inputmethod.latin.input;

import android.text.TextUtils;

import com.lantavel.core.ime.api.view.emoji.util.EmojiSkinTone;
import com.android.inputmethod.latin.LastWordUtils;
import com.android.inputmethod.latin.SuggestionResult2;
import com.android.inputmethod.latin.SuggestionSource;
import com.android.inputmethod.latin.settings.CurrentSettings;
import com.baidu.simeji.dictionary.facilitator.AbstractDictionaryFacilitator;

import java.util.ArrayList;
import java.util.List;

public final class SpacingHelper {
    /**
     * Shared by every caller because it is static. addCompletionSuggestion sets pendingSpace, and
     * addPunctuationSuggestions reads it once and then clears it.
     */
    private static int pendingState;
    private static boolean pendingSpace;

    static {
        // Starting at -1 lets the first addCompletionSuggestion call go through.
        pendingState = -1;
    }

    /**
     * Learns the word at the cursor in context. If the text before ends in a space, the previous
     * words are used as they are. Otherwise the partial first word is dropped from the context and
     * rejoined with the text after the cursor. Nothing is committed when enable is false or cancel
     * is set.
     */
    public static void addWordSuggestions(SuggestionSource suggestionSource, CurrentSettings settings, AbstractDictionaryFacilitator dictionaryFacilitator, CharSequence before, CharSequence after, boolean cancel, boolean skipCheck, boolean enable) {
        String[] mcc_before;
        String[] strms;
        String[] mcc_composing;
        String[] stms_before;
        int len;
        char c_t;
        if (enable) {
            boolean previousWordEmpty;
            if (before == null || before.length() == 0 || before.charAt(before.length() - 1) != ' ') {
                previousWordEmpty = false;
            } else {
                previousWordEmpty = true;
            }
            String[] strw = getPreviousWords(suggestionSource, settings, before);
            if (previousWordEmpty) {
                mcc_before = strw;
            } else {
                mcc_before = shiftWords(strw);
            }
            String strw0 = SuggestionUtils.trimWordEdges(settings, strw[0]);
            String strns0 = SuggestionUtils.trimWordEdges(settings, suggestionSource.getNextText(null));
            CharSequence afterText;
            if (TextUtils.isEmpty(after)) {
                // With no text after supplied, up to 30 characters after the cursor are read
                // instead.
                afterText = suggestionSource.getTextAfterCursor(30);
            } else {
                afterText = after;
            }
            String stms = null;
            if (afterText != null) {
                len = afterText.length();
                // Keeps the text after the cursor up to the first space, newline or emoji. For
                // example, "is way" gives "is".
                for (int i = 0; i < len; i++) {
                    c_t = afterText.charAt(i);
                    if (' ' == c_t || '\n' == c_t || EmojiSkinTone.isEmojiCodePoint(c_t)) {
                        stms = afterText.subSequence(0, i).toString();
                        break;
                    }
                }
                // With no delimiter found, the whole text after the cursor is taken.
                if (stms == null) {
                    stms = afterText.toString();
                }
            }
            String strms0 = SuggestionUtils.trimTrailingNonWord(settings, stms);
            StringBuilder kvb_temp = new StringBuilder();
            if (previousWordEmpty) {
                strms = new String[1];
                strms[0] = kvb_temp.append(strms0).toString();
            } else {
                strms = new String[1];
                strms[0] = kvb_temp.append(strw0).append(strms0).toString();
            }
            kvb_temp.setLength(0);
            mcc_composing = new String[1];
            mcc_composing[0] = kvb_temp.append(strns0).append(strms0).toString();
            stms_before = getWordsBeforeCursor(settings, after);
            // The undo always runs before the select. skipCheck suppresses only the undo, and
            // cancel suppresses both.
            if (!cancel) {
                if (!skipCheck) {
                    commitSuggestionsNoCheck(dictionaryFacilitator, mcc_before, strms, stms_before);
                }
                commitSuggestions(dictionaryFacilitator, mcc_before, mcc_composing, stms_before, settings);
            }
        }
    }

    /**
     * Has two independent blocks; both can run in one call. The first needs spacing characters on
     * both sides of the cursor. The second needs a plain space on at least one side.
     */
    public static void addSeparatorSuggestions(SuggestionSource suggestionSource, CurrentSettings settings, AbstractDictionaryFacilitator dictionaryFacilitator, CharSequence before, CharSequence after, int separator, boolean cancel, boolean skipCheck, boolean enable) {
        if (enable) {
            boolean isSpacingCharacterBefore = false;
            boolean beforeEndSpace = false;
            boolean isSpacingCharacterAfter = false;
            boolean afterBeginSpace = false;
            if (!TextUtils.isEmpty(before)) {
                isSpacingCharacterBefore = settings.mSpacingAndPunctuations.isSpacingCharacter(before.charAt(before.length() + -1));
                beforeEndSpace = before.charAt(before.length() + -1) == ' ';
            }
            if (!TextUtils.isEmpty(after)) {
                isSpacingCharacterAfter = settings.mSpacingAndPunctuations.isSpacingCharacter(after.charAt(0));
                afterBeginSpace = after.charAt(0) == ' ';
            }
            String ckey = "";
            if (isSpacingCharacterBefore && isSpacingCharacterAfter) {
                String[] strw = getPreviousWords(suggestionSource, settings, before);
                String[] mcc = shiftWords(strw);
                String mccLastNew = strw[0];
                String ckeyNew1 = SuggestionUtils.trimTrailingNonWord(settings, suggestionSource.toWord(after));
                // Joins the previous word and the word after the cursor with no separator between
                // them.
                String[] mccNew1 = new String[]{mccLastNew + ckeyNew1};
                String[] strwNew = getWordsBeforeCursor(settings, after);
                // For a space, the undo can be skipped and cancel adds a second undo of the two
                // separate words. For any other separator, both undos always run, around the
                // select.
                if (' ' == separator) {
                    if (!skipCheck) {
                        commitSuggestionsNoCheck(dictionaryFacilitator, mcc, mccNew1, strwNew);
                    }
                    if (cancel) {
                        commitSuggestionsNoCheck(dictionaryFacilitator, new String[]{mccLastNew}, new String[]{ckeyNew1}, strwNew);
                    }
                    commitSuggestions(dictionaryFacilitator, mcc, new String[]{mccLastNew, ckeyNew1}, strwNew, settings);
                } else {
                    commitSuggestionsNoCheck(dictionaryFacilitator, mcc, mccNew1, strwNew);
                    commitSuggestions(dictionaryFacilitator, mcc, new String[]{mccLastNew, ckeyNew1}, strwNew, settings);
                    commitSuggestionsNoCheck(dictionaryFacilitator, new String[]{mccLastNew}, new String[]{""}, new String[]{ckeyNew1});
                }
            }
            // Runs only if a plain space touches the cursor on one side, the separator is not a
            // space, and it is not a newline (10) with a non-spacing character after it.
            if (!(!beforeEndSpace && !afterBeginSpace || (10 == separator && !isSpacingCharacterAfter) || ' ' == separator)) {
                String mccLast = getPreviousWords(suggestionSource, settings, before)[0];
                String[] mccNew;
                if (!afterBeginSpace) {
                    mccNew = new String[1];
                    mccNew[0] = suggestionSource.toWord(after);
                } else {
                    mccNew = getWordsBeforeCursor(settings, after);
                }
                String[] words2 = mccNew;
                if (!TextUtils.isEmpty(mccLast)) {
                } else {
                    // Only when the previous word is empty is it re-read from up to 50 characters
                    // before the cursor.
                    ckey = LastWordUtils.extractLastWord(suggestionSource.getTextBeforeCursor(50));
                }
                commitSuggestionsNoCheck(dictionaryFacilitator, new String[]{mccLast}, new String[]{ckey}, words2);
            }
        }
    }

    /**
     * Everything below depends on skipCheck being false. When it is true, nothing is committed and
     * pendingSpace keeps its value.
     */
    public static void addPunctuationSuggestions(SuggestionSource suggestionSource, CurrentSettings settings, AbstractDictionaryFacilitator dictionaryFacilitator, CharSequence before, CharSequence beforeBefore, CharSequence after, boolean cancel, boolean skipCheck, boolean autoCorrect, boolean forceCommit, boolean enable) {
        if (enable) {
            boolean beforeEndSpace = false;
            boolean isSpacingAndPunctuationBefore = false;
            boolean isSpacingCharacterAfter = false;
            boolean afterBeginSpace = false;
            if (!TextUtils.isEmpty(before)) {
                beforeEndSpace = before.charAt(before.length() + -1) == ' ';
                isSpacingAndPunctuationBefore = settings.mSpacingAndPunctuations.isSpacingAndPunctuation(before.charAt(before.length() + -1));
            }
            // A trailing plain space never counts as spacing or punctuation before the cursor.
            isSpacingAndPunctuationBefore = !beforeEndSpace ? isSpacingAndPunctuationBefore : false;
            if (!TextUtils.isEmpty(after)) {
                afterBeginSpace = after.charAt(0) == ' ';
            }
            if (!TextUtils.isEmpty(after)) {
                isSpacingCharacterAfter = settings.mSpacingAndPunctuations.isSpacingCharacter(after.charAt(0));
            }
            if (!skipCheck) {
                boolean hasData = suggestionSource.countWords(beforeBefore) > 0;
                // The undo phase is skipped in three cases: a completion left pendingSpace set
                // while beforeBefore has words, the call is cancelled, or punctuation before meets
                // a space after.
                if (!(pendingSpace && hasData) && !cancel && (!isSpacingAndPunctuationBefore || !afterBeginSpace)) {
                    if (isSpacingAndPunctuationBefore && isSpacingCharacterAfter) {
                        String[] strw = getPreviousWords(suggestionSource, settings, beforeBefore);
                        if (suggestionSource.countWords(beforeBefore) <= 0) {
                            String strw0 = strw[0];
                            String ckey = SuggestionUtils.trimTrailingNonWord(settings, suggestionSource.toWord(after));
                            String[] mcc = shiftWords(strw);
                            String[] mccNew = new String[]{strw0, ckey};
                            String[] strwAfter = getWordsBeforeCursor(settings, after);
                            commitSuggestionsNoCheck(dictionaryFacilitator, new String[]{strw0}, new String[]{""}, new String[]{ckey});
                            commitSuggestionsNoCheck(dictionaryFacilitator, mcc, mccNew, strwAfter);
                        }
                    } else if (before != null && before.length() > 0 && before.charAt(before.length() + -1) == ' ' && isSpacingCharacterAfter) {
                        if (suggestionSource.countWords(beforeBefore) <= 0) {
                            String[] strw = getPreviousWords(suggestionSource, settings, before);
                            commitSuggestionsNoCheck(dictionaryFacilitator, shiftWords(strw), new String[]{strw[0], SuggestionUtils.trimTrailingNonWord(settings, suggestionSource.toWord(after))}, getWordsBeforeCursor(settings, after));
                        }
                    } else if (suggestionSource.countWords(beforeBefore) <= 0 || isSpacingCharacterAfter || forceCommit) {
                        String[] strw2;
                        // Uses before unless its last character is punctuation other than a space,
                        // in which case beforeBefore supplies the context.
                        if (before == null || before.length() <= 0 || !settings.mSpacingAndPunctuations.isSpacingAndPunctuation(before.charAt(before.length() + -1)) || before.charAt(before.length() + -1) == ' ') {
                            strw2 = getPreviousWords(suggestionSource, settings, before);
                        } else {
                            strw2 = getPreviousWords(suggestionSource, settings, beforeBefore);
                        }
                        commitSuggestionsNoCheck(dictionaryFacilitator, shiftWords(strw2), new String[]{strw2[0] + SuggestionUtils.trimTrailingNonWord(settings, suggestionSource.toWord(after))}, getWordsBeforeCursor(settings, after));
                    }
                }
                // Runs even when the undo phase above was skipped.
                if (autoCorrect) {
                    String[] strwBefore = getPreviousWords(suggestionSource, settings, before);
                    commitSuggestionsNoCheck(dictionaryFacilitator, shiftWords(strwBefore), new String[]{strwBefore[0]}, getWordsBeforeCursor(settings, after));
                }
                // Cleared before the select phase. The first matching case below commits and the
                // rest are not tried.
                pendingSpace = false;
                if (isSpacingAndPunctuationBefore && afterBeginSpace) {
                    String[] strwBeforeBefore = new String[]{getPreviousWords(suggestionSource, settings, beforeBefore)[0]};
                    String[] strw3 = getWordsBeforeCursor(settings, after);
                    commitSuggestions(dictionaryFacilitator, strwBeforeBefore, new String[]{""}, strw3, settings);
                    return;
                }
                if (isSpacingAndPunctuationBefore && isSpacingCharacterAfter) {
                    String[] strw3 = getPreviousWords(suggestionSource, settings, beforeBefore);
                    String[] mcc;
                    String stms0;
                    // When beforeBefore has words, the context is used unshifted and only the word
                    // after is selected. Otherwise the first word is shifted out and prefixed to
                    // it.
                    if (suggestionSource.countWords(beforeBefore) > 0) {
                        mcc = strw3;
                        stms0 = "";
                    } else {
                        mcc = shiftWords(strw3);
                        stms0 = strw3[0];
                    }
                    commitSuggestions(dictionaryFacilitator, mcc, new String[]{stms0 + SuggestionUtils.trimTrailingNonWord(settings, suggestionSource.toWord(after))}, getWordsBeforeCursor(settings, after), settings);
                    return;
                }
                if (before != null && before.length() > 0 && before.charAt(before.length() + -1) == ' ' && isSpacingCharacterAfter) {
                    if (suggestionSource.countWords(beforeBefore) <= 0) {
                        String[] strw = getPreviousWords(suggestionSource, settings, before);
                        commitSuggestions(dictionaryFacilitator, shiftWords(strw), new String[]{strw[0] + SuggestionUtils.trimTrailingNonWord(settings, suggestionSource.toWord(after))}, getWordsBeforeCursor(settings, after), settings);
                    }
                } else if (!TextUtils.isEmpty(after) && settings.mSpacingAndPunctuations.isSpacingCharacter(after.charAt(0))) {
                    boolean beforeBeforeEndSpace;
                    if (beforeBefore == null || beforeBefore.length() <= 0 || ' ' != beforeBefore.charAt(beforeBefore.length() + -1)) {
                        beforeBeforeEndSpace = false;
                    } else {
                        beforeBeforeEndSpace = true;
                    }
                    String[] mcc_after = getPreviousWords(suggestionSource, settings, beforeBefore);
                    String[] mccNew3 = shiftWords(mcc_after);
                    String mccLast3 = mcc_after[0];
                    String ckey3 = SuggestionUtils.trimTrailingNonWord(settings, suggestionSource.toWord(after));
                    String mccNew = mccLast3;
                    // If beforeBefore ends in a space, the word after stands alone and the context
                    // is not shifted.
                    if (beforeBeforeEndSpace) {
                        mccNew = "";
                    }
                    String[] mccNew4 = new String[]{mccNew + ckey3};
                    String[] strw = getWordsBeforeCursor(settings, after);
                    String[] mccNew2;
                    if (beforeBeforeEndSpace) {
                        mccNew2 = mcc_after;
                    } else {
                        mccNew2 = mccNew3;
                    }
                    commitSuggestions(dictionaryFacilitator, mccNew2, mccNew4, strw, settings);
                }
            }
        }
    }

    /**
     * Drops the first word and always returns exactly three entries, padded with "". For example,
     * {a,b,c,d,e} gives {b,c,d}, and {a} or {} gives {"","",""}.
     */
    public static String[] shiftWords(String[] words) {
        String[] mcc_last = new String[]{"", "", ""};
        for (int i = 0; i < words.length - 1 && i < 3; i++) {
            mcc_last[i] = words[i + 1];
        }
        return mcc_last;
    }

    /**
     * One string per returned token, with null tokens or empty text becoming "". Callers read
     * element 0, so they rely on at least one token.
     */
    private static String[] getPreviousWords(SuggestionSource suggestionSource, CurrentSettings settings, CharSequence before) {
        SuggestionResult2.SuggestedToken[] tokens = suggestionSource.getSuggestions(settings.mSpacingAndPunctuations, 1, before, null, false).tokens;
        String[] mcc = new String[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            mcc[i] = "";
            if (tokens[i] != null) {
                mcc[i] = TextUtils.isEmpty(tokens[i].text) ? "" : tokens[i].text.toString();
            }
        }
        return mcc;
    }

    /**
     * Returns three entries, of which only the first can be non-empty. It holds the second piece
     * when the leading text is split on whitespace, comma or period. For example, " next word"
     * gives "next" and "is way" gives "way".
     */
    public static String[] getWordsBeforeCursor(CurrentSettings settings, CharSequence before) {
        String[] mcc_after = new String[]{"", "", ""};
        if (TextUtils.isEmpty(before)) {
            return mcc_after;
        }
        new StringBuilder(before).reverse();
        int i = 0;
        while (i < before.length()) {
            char c_t = before.charAt(i);
            // Plain spaces never stop the scan. A newline or any other spacing or punctuation
            // character ends it.
            if ('\n' == c_t || (' ' != c_t && settings.mSpacingAndPunctuations.isSpacingAndPunctuation(c_t))) {
                break;
            }
            i++;
        }
        if (i >= 0) {
            before = before.subSequence(0, i);
        }
        i = before.toString().indexOf(10);
        CharSequence before_newline = before;
        if (i != -1) {
            before_newline = before.subSequence(0, i);
        }
        String[] strs = before_newline.toString().split("\\s+|,|\\.");
        if (strs.length > 1) {
            mcc_after[0] = strs[1];
        }
        return mcc_after;
    }

    /**
     * pendingSpace is set even though only this call commits. The next addPunctuationSuggestions
     * call may then skip its undo phase.
     */
    public static void addCompletionSuggestion(SuggestionSource suggestionSource, CurrentSettings settings, AbstractDictionaryFacilitator dictionaryFacilitator, CharSequence before, String after, boolean enable) {
        if (enable) {
            // Toggles between -1 and 1; any other state is reset and skipped.
            if (pendingState == -1) {
                pendingState = 1;
            } else if (pendingState != 1) {
                pendingState = -1;
                return;
            } else {
                pendingState = -1;
            }
            pendingSpace = true;
            boolean hasData = suggestionSource.countWords(before) > 0;
            String[] strw = getPreviousWords(suggestionSource, settings, before);
            String[] mccBefore;
            if (!hasData) {
                mccBefore = shiftWords(strw);
            } else {
                mccBefore = strw;
            }
            commitSuggestionsNoCheck(dictionaryFacilitator, mccBefore, new String[]{after.toString()}, getWordsBeforeCursor(settings, suggestionSource.getTextBeforeCursorRange(30, 0)));
        }
    }

    public static void addPairSuggestion(SuggestionSource suggestionSource, CurrentSettings settings, AbstractDictionaryFacilitator dictionaryFacilitator, String before, String after, boolean enable) {
        if (enable) {
            boolean hasData = suggestionSource.countWords(before) > 0;
            String[] strw = getPreviousWords(suggestionSource, settings, before);
            String[] mccBefore;
            if (!hasData) {
                mccBefore = shiftWords(strw);
            } else {
                mccBefore = strw;
            }
            commitSuggestions(dictionaryFacilitator, mccBefore, new String[]{after.toString()}, getWordsBeforeCursor(settings, suggestionSource.getTextBeforeCursorRange(30, 0)), settings);
        }
    }

    public static void addSingleSuggestion(SuggestionSource suggestionSource, CurrentSettings settings, AbstractDictionaryFacilitator dictionaryFacilitator, String word, boolean enable) {
        if (enable) {
            boolean hasData = suggestionSource.countWords(null) > 0;
            String[] strw = getPreviousWords(suggestionSource, settings, null);
            String[] mccBefore;
            if (!hasData) {
                mccBefore = shiftWords(strw);
            } else {
                mccBefore = strw;
            }
            commitSuggestions(dictionaryFacilitator, mccBefore, new String[]{word}, getWordsBeforeCursor(settings, suggestionSource.textBeforeCursor), settings);
        }
    }

    /**
     * The context is reversed before the call. The last flag is false whenever the input
     * attributes suppress suggestions.
     */
    private static void commitSuggestions(AbstractDictionaryFacilitator dictionaryFacilitator, String[] before, String[] after, String[] afterAfter, CurrentSettings settings) {
        dictionaryFacilitator.selectWords(reverseWords(before), after, afterAfter, !settings.mInputAttributes.mSuggestionsRestricted);
    }

    /**
     * Same reversal as commitSuggestions, but with no suppression flag.
     */
    private static void commitSuggestionsNoCheck(AbstractDictionaryFacilitator dictionaryFacilitator, String[] before, String[] after, String[] afterAfter) {
        dictionaryFacilitator.undoSelect(reverseWords(before), after, afterAfter);
    }

    /**
     * Returns a new array in reverse order; for example, {b,c,d} gives {d,c,b}.
     */
    public static String[] reverseWords(String[] words) {
        List<String> mcc_before = new ArrayList<>();
        for (int i = 0; i < words.length; i++) {
            mcc_before.add(words[(words.length - i) - 1]);
        }
        return (String[]) mcc_before.toArray(new String[words.length]);
    }

    /**
     * Uses the same token-to-string rule as getPreviousWords but keeps the first token, and passes
     * two empty strings as the selected words.
     */
    public static void addSuggestionsFromArray(AbstractDictionaryFacilitator dictionaryFacilitator, CurrentSettings settings, SuggestionResult2.SuggestedToken[] tokens, SuggestionSource suggestionSource) {
        String[] mccTemp = new String[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            mccTemp[i] = "";
            if (tokens[i] != null) {
                mccTemp[i] = TextUtils.isEmpty(tokens[i].text) ? "" : tokens[i].text.toString();
            }
        }
        dictionaryFacilitator.selectWords(reverseWords(mccTemp), new String[]{"", ""}, getWordsBeforeCursor(settings, suggestionSource.getTextBeforeCursorRange(30, 0)), !settings.mInputAttributes.mSuggestionsRestricted);
    }

    public static void addSuggestionsFromArrayNoFlag(AbstractDictionaryFacilitator dictionaryFacilitator, CurrentSettings settings, SuggestionResult2.SuggestedToken[] tokens, SuggestionSource suggestionSource) {
        String[] mccTemp = new String[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            mccTemp[i] = "";
            if (tokens[i] != null) {
                mccTemp[i] = TextUtils.isEmpty(tokens[i].text) ? "" : tokens[i].text.toString();
            }
        }
        dictionaryFacilitator.undoSelect(reverseWords(mccTemp), new String[]{"", ""}, getWordsBeforeCursor(settings, suggestionSource.getTextBeforeCursorRange(30, 0)));
    }
}
