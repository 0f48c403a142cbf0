/*
 * Reports word-sequence changes around the cursor to an AbstractDictionaryFacilitator, through its
 * selectWords calls (record a sequence) and undoSelect calls (retract one). Each public add method
 * returns at once when enable is false. Otherwise it reads the text before and after the cursor
 * and builds three inputs: context words from getPreviousWords, often trimmed by shiftWords, the
 * candidate word or words, and the following word from getWordsAfterCursor. It then calls
 * undoSelect, selectWords or both, and both helpers reverse the context array first. Two static
 * fields carry state between calls: addCompletionSuggestion sets pendingSpace, and
 * addPunctuationSuggestions reads it and then clears it.
 */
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
     * Starts at -1 from the static initializer, and is read and written only by
     * addCompletionSuggestion.
     */
    private static int pendingState;
    /**
     * While set, and while beforeBefore holds words, the retraction phase of
     * addPunctuationSuggestions is skipped; that method clears the flag on every pass where
     * skipCheck is false.
     */
    private static boolean pendingSpace;

    static {
        pendingState = -1;
    }

    /**
     * Retracts the old word, made of the typed fragment plus the tail of the word after the
     * cursor, then records the replacement nextWord joined to that same tail. cancel suppresses
     * both dictionary calls; skipCheck suppresses only the retraction.
     */
    public static void addWordSuggestions(SuggestionSource suggestionSource, CurrentSettings settings, AbstractDictionaryFacilitator dictionaryFacilitator, CharSequence before, CharSequence after, boolean cancel, boolean skipCheck, boolean enable) {
        String[] contextWords;
        String[] undoTexts;
        String[] selectTexts;
        String[] wordsAfter;
        int len;
        char ch;
        if (enable) {
            boolean previousWordEmpty;
            if (before == null || before.length() == 0 || before.charAt(before.length() - 1) != ' ') {
                previousWordEmpty = false;
            } else {
                previousWordEmpty = true;
            }
            String[] previousWords = getPreviousWords(suggestionSource, settings, before);
            // A trailing space in before means index 0 is not a fragment of the current word, so
            // all previous words serve as context. Otherwise shiftWords drops index 0, because
            // that fragment becomes part of the candidate word.
            if (previousWordEmpty) {
                contextWords = previousWords;
            } else {
                contextWords = shiftWords(previousWords);
            }
            String partialWord = SuggestionUtils.trimWordEdges(settings, previousWords[0]);
            String nextWord = SuggestionUtils.trimWordEdges(settings, suggestionSource.getNextText(null));
            CharSequence afterText;
            // An empty or null after falls back to up to 30 characters fetched from the source.
            if (TextUtils.isEmpty(after)) {
                afterText = suggestionSource.getTextAfterCursor(30);
            } else {
                afterText = after;
            }
            String afterWord = null;
            if (afterText != null) {
                len = afterText.length();
                // Keeps the prefix up to the first space, newline or emoji code point. For
                // example, "lo world" gives "lo", and text with none of these is used whole.
                for (int i = 0; i < len; i++) {
                    ch = afterText.charAt(i);
                    if (' ' == ch || '\n' == ch || EmojiSkinTone.isEmojiCodePoint(ch)) {
                        afterWord = afterText.subSequence(0, i).toString();
                        break;
                    }
                }
                if (afterWord == null) {
                    afterWord = afterText.toString();
                }
            }
            String trimmedAfterWord = SuggestionUtils.trimTrailingNonWord(settings, afterWord);
            StringBuilder builder = new StringBuilder();
            // Example: fragment "hel" with tail "lo" retracts "hello". After a space, only "lo" is
            // retracted, since nothing before the cursor belongs to the word.
            if (previousWordEmpty) {
                undoTexts = new String[1];
                undoTexts[0] = builder.append(trimmedAfterWord).toString();
            } else {
                undoTexts = new String[1];
                undoTexts[0] = builder.append(partialWord).append(trimmedAfterWord).toString();
            }
            builder.setLength(0);
            selectTexts = new String[1];
            selectTexts[0] = builder.append(nextWord).append(trimmedAfterWord).toString();
            // Reads the after argument, not afterText, so an empty after gives three empty strings
            // even when afterText was fetched.
            wordsAfter = getWordsAfterCursor(settings, after);
            // The retraction runs before the selection, so the stale sequence is withdrawn before
            // the new one is reported.
            if (!cancel) {
                if (!skipCheck) {
                    undoSelect(dictionaryFacilitator, contextWords, undoTexts, wordsAfter);
                }
                selectWords(dictionaryFacilitator, contextWords, selectTexts, wordsAfter, settings);
            }
        }
    }

    /**
     * Updates word sequences around a separator at the cursor. The first block handles spacing
     * characters on both sides, treating previousWord+nextWord as two words. The second handles a
     * space on either side when the separator is not itself a space. Either block, both or neither
     * may run.
     */
    public static void addSeparatorSuggestions(SuggestionSource suggestionSource, CurrentSettings settings, AbstractDictionaryFacilitator dictionaryFacilitator, CharSequence before, CharSequence after, int separator, boolean cancel, boolean skipCheck, boolean enable) {
        if (enable) {
            boolean isSpacingCharacterBefore = false;
            boolean beforeEndSpace = false;
            boolean isSpacingCharacterAfter = false;
            boolean afterBeginSpace = false;
            // The flags test only the last character of before and the first of after; for empty
            // text they stay false.
            if (!TextUtils.isEmpty(before)) {
                isSpacingCharacterBefore = settings.mSpacingAndPunctuations.isSpacingCharacter(before.charAt(before.length() + -1));
                beforeEndSpace = before.charAt(before.length() + -1) == ' ';
            }
            if (!TextUtils.isEmpty(after)) {
                isSpacingCharacterAfter = settings.mSpacingAndPunctuations.isSpacingCharacter(after.charAt(0));
                afterBeginSpace = after.charAt(0) == ' ';
            }
            String lastWord = "";
            // Example: previousWord "to" and nextWord "day" retract "today" and record the pair
            // ["to", "day"] after the shifted context.
            if (isSpacingCharacterBefore && isSpacingCharacterAfter) {
                String[] previousWords = getPreviousWords(suggestionSource, settings, before);
                String[] contextWords = shiftWords(previousWords);
                String previousWord = previousWords[0];
                String nextWord = SuggestionUtils.trimTrailingNonWord(settings, suggestionSource.toWord(after));
                String[] joinedWords = new String[]{previousWord + nextWord};
                String[] wordsAfter = getWordsAfterCursor(settings, after);
                // For a space, cancel adds a retraction of nextWord with previousWord as its only
                // context word, placed before the pair is recorded.
                if (' ' == separator) {
                    if (!skipCheck) {
                        undoSelect(dictionaryFacilitator, contextWords, joinedWords, wordsAfter);
                    }
                    if (cancel) {
                        undoSelect(dictionaryFacilitator, new String[]{previousWord}, new String[]{nextWord}, wordsAfter);
                    }
                    selectWords(dictionaryFacilitator, contextWords, new String[]{previousWord, nextWord}, wordsAfter, settings);
                } else {
                    // For any other separator the joined word is always retracted. After the pair
                    // is recorded, previousWord followed by "" is retracted, with nextWord as the
                    // following word.
                    undoSelect(dictionaryFacilitator, contextWords, joinedWords, wordsAfter);
                    selectWords(dictionaryFacilitator, contextWords, new String[]{previousWord, nextWord}, wordsAfter, settings);
                    undoSelect(dictionaryFacilitator, new String[]{previousWord}, new String[]{""}, new String[]{nextWord});
                }
            }
            // Runs when a space is on either side of the cursor and the separator is not a space.
            // It is also skipped when the separator is newline (code 10) and after does not begin
            // with a spacing character.
            if (!(!beforeEndSpace && !afterBeginSpace || (10 == separator && !isSpacingCharacterAfter) || ' ' == separator)) {
                String previousWord = getPreviousWords(suggestionSource, settings, before)[0];
                String[] nextWords;
                // Without a leading space, the next word is the word at the start of after. With
                // one, getWordsAfterCursor gives the first whole word in index 0.
                if (!afterBeginSpace) {
                    nextWords = new String[1];
                    nextWords[0] = suggestionSource.toWord(after);
                } else {
                    nextWords = getWordsAfterCursor(settings, after);
                }
                // lastWord stays "" unless getPreviousWords gives an empty word at index 0. In
                // that case it is extracted from up to 50 characters before the cursor.
                if (!TextUtils.isEmpty(previousWord)) {
                } else {
                    lastWord = LastWordUtils.extractLastWord(suggestionSource.getTextBeforeCursor(50));
                }
                undoSelect(dictionaryFacilitator, new String[]{previousWord}, new String[]{lastWord}, nextWords);
            }
        }
    }

    /**
     * Does nothing when skipCheck is set. Otherwise it runs a retraction phase, choosing at most
     * one of three cases from the characters around the cursor, then an optional autoCorrect
     * retraction. A recording phase follows, and its first two matching cases return early.
     * Context comes from beforeBefore when punctuation ends before.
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
            // A trailing space clears the punctuation flag, so "word " is never handled by the
            // punctuation-before cases, even if space counts as spacing-and-punctuation.
            isSpacingAndPunctuationBefore = !beforeEndSpace ? isSpacingAndPunctuationBefore : false;
            if (!TextUtils.isEmpty(after)) {
                afterBeginSpace = after.charAt(0) == ' ';
            }
            if (!TextUtils.isEmpty(after)) {
                isSpacingCharacterAfter = settings.mSpacingAndPunctuations.isSpacingCharacter(after.charAt(0));
            }
            if (!skipCheck) {
                boolean hasData = suggestionSource.countWords(beforeBefore) > 0;
                // The retraction phase is skipped in three cases: pendingSpace is set and
                // beforeBefore has words, cancel is set, or punctuation precedes the cursor and a
                // space follows it.
                if (!(pendingSpace && hasData) && !cancel && (!isSpacingAndPunctuationBefore || !afterBeginSpace)) {
                    if (isSpacingAndPunctuationBefore && isSpacingCharacterAfter) {
                        String[] previousWords = getPreviousWords(suggestionSource, settings, beforeBefore);
                        // Only when beforeBefore has no words: previousWord followed by "" is
                        // retracted, and so is the split pair.
                        if (suggestionSource.countWords(beforeBefore) <= 0) {
                            String previousWord = previousWords[0];
                            String nextWord = SuggestionUtils.trimTrailingNonWord(settings, suggestionSource.toWord(after));
                            String[] contextWords = shiftWords(previousWords);
                            String[] splitWords = new String[]{previousWord, nextWord};
                            String[] wordsAfter = getWordsAfterCursor(settings, after);
                            undoSelect(dictionaryFacilitator, new String[]{previousWord}, new String[]{""}, new String[]{nextWord});
                            undoSelect(dictionaryFacilitator, contextWords, splitWords, wordsAfter);
                        }
                    } else if (before != null && before.length() > 0 && before.charAt(before.length() + -1) == ' ' && isSpacingCharacterAfter) {
                        // A space ends before and a spacing character follows: the pair of the
                        // word before the space and the next word is retracted. This happens only
                        // when beforeBefore has no words.
                        if (suggestionSource.countWords(beforeBefore) <= 0) {
                            String[] previousWords = getPreviousWords(suggestionSource, settings, before);
                            undoSelect(dictionaryFacilitator, shiftWords(previousWords), new String[]{previousWords[0], SuggestionUtils.trimTrailingNonWord(settings, suggestionSource.toWord(after))}, getWordsAfterCursor(settings, after));
                        }
                    } else if (suggestionSource.countWords(beforeBefore) <= 0 || isSpacingCharacterAfter || forceCommit) {
                        String[] previousWords;
                        // Words come from beforeBefore only when before ends in a
                        // spacing-and-punctuation character other than a space; otherwise they
                        // come from before. The joined previous-plus-next word is retracted.
                        if (before == null || before.length() <= 0 || !settings.mSpacingAndPunctuations.isSpacingAndPunctuation(before.charAt(before.length() + -1)) || before.charAt(before.length() + -1) == ' ') {
                            previousWords = getPreviousWords(suggestionSource, settings, before);
                        } else {
                            previousWords = getPreviousWords(suggestionSource, settings, beforeBefore);
                        }
                        undoSelect(dictionaryFacilitator, shiftWords(previousWords), new String[]{previousWords[0] + SuggestionUtils.trimTrailingNonWord(settings, suggestionSource.toWord(after))}, getWordsAfterCursor(settings, after));
                    }
                }
                if (autoCorrect) {
                    // Runs whenever autoCorrect is set, even if the retraction phase above was
                    // skipped. It retracts the word at index 0 of before after the shifted
                    // context.
                    String[] previousWords = getPreviousWords(suggestionSource, settings, before);
                    undoSelect(dictionaryFacilitator, shiftWords(previousWords), new String[]{previousWords[0]}, getWordsAfterCursor(settings, after));
                }
                // Cleared only after the checks above have read it, so one completion suppresses
                // at most one punctuation retraction.
                pendingSpace = false;
                if (isSpacingAndPunctuationBefore && afterBeginSpace) {
                    // A single context word makes the reversal inside selectWords a no-op. "" is
                    // recorded after it.
                    String[] contextWords = new String[]{getPreviousWords(suggestionSource, settings, beforeBefore)[0]};
                    String[] wordsAfter = getWordsAfterCursor(settings, after);
                    selectWords(dictionaryFacilitator, contextWords, new String[]{""}, wordsAfter, settings);
                    return;
                }
                if (isSpacingAndPunctuationBefore && isSpacingCharacterAfter) {
                    String[] previousWords = getPreviousWords(suggestionSource, settings, beforeBefore);
                    String[] contextWords;
                    String prefix;
                    // When beforeBefore has words, nextWord is recorded alone after all previous
                    // words. Otherwise it is glued to previousWords[0], for example "e" plus
                    // "mail" gives "email", and the context drops that word.
                    if (suggestionSource.countWords(beforeBefore) > 0) {
                        contextWords = previousWords;
                        prefix = "";
                    } else {
                        contextWords = shiftWords(previousWords);
                        prefix = previousWords[0];
                    }
                    selectWords(dictionaryFacilitator, contextWords, new String[]{prefix + SuggestionUtils.trimTrailingNonWord(settings, suggestionSource.toWord(after))}, getWordsAfterCursor(settings, after), settings);
                    return;
                }
                if (before != null && before.length() > 0 && before.charAt(before.length() + -1) == ' ' && isSpacingCharacterAfter) {
                    // Records the joined word only when beforeBefore has no words. Otherwise this
                    // case records nothing, and the next case is not tried either.
                    if (suggestionSource.countWords(beforeBefore) <= 0) {
                        String[] previousWords = getPreviousWords(suggestionSource, settings, before);
                        selectWords(dictionaryFacilitator, shiftWords(previousWords), new String[]{previousWords[0] + SuggestionUtils.trimTrailingNonWord(settings, suggestionSource.toWord(after))}, getWordsAfterCursor(settings, after), settings);
                    }
                } else if (!TextUtils.isEmpty(after) && settings.mSpacingAndPunctuations.isSpacingCharacter(after.charAt(0))) {
                    boolean beforeBeforeEndSpace;
                    // Reached when after begins with a spacing character and neither case above
                    // matched. A trailing space in beforeBefore means nextWord stands alone after
                    // all previous words; otherwise it is glued to previousWord with the shifted
                    // context.
                    if (beforeBefore == null || beforeBefore.length() <= 0 || ' ' != beforeBefore.charAt(beforeBefore.length() + -1)) {
                        beforeBeforeEndSpace = false;
                    } else {
                        beforeBeforeEndSpace = true;
                    }
                    String[] previousWords = getPreviousWords(suggestionSource, settings, beforeBefore);
                    String[] shiftedWords = shiftWords(previousWords);
                    String previousWord = previousWords[0];
                    String nextWord = SuggestionUtils.trimTrailingNonWord(settings, suggestionSource.toWord(after));
                    String prefix = previousWord;
                    if (beforeBeforeEndSpace) {
                        prefix = "";
                    }
                    String[] joinedWords = new String[]{prefix + nextWord};
                    String[] wordsAfter = getWordsAfterCursor(settings, after);
                    String[] contextWords;
                    if (beforeBeforeEndSpace) {
                        contextWords = previousWords;
                    } else {
                        contextWords = shiftedWords;
                    }
                    selectWords(dictionaryFacilitator, contextWords, joinedWords, wordsAfter, settings);
                }
            }
        }
    }

    /**
     * Always returns three strings, filled from index 1 onward. For example, ["hel", "my", "is",
     * "x", "y"] gives ["my", "is", "x"]. An input of zero or one element gives three empty
     * strings.
     */
    public static String[] shiftWords(String[] words) {
        String[] shifted = new String[]{"", "", ""};
        for (int i = 0; i < words.length - 1 && i < 3; i++) {
            shifted[i] = words[i + 1];
        }
        return shifted;
    }

    /**
     * Asks the source for suggestion tokens over before and maps each one to its text. A null
     * token or empty text becomes "". The array has one entry per token, and callers treat index 0
     * as the word nearest the cursor.
     */
    private static String[] getPreviousWords(SuggestionSource suggestionSource, CurrentSettings settings, CharSequence before) {
        SuggestionResult2.SuggestedToken[] tokens = suggestionSource.getSuggestions(settings.mSpacingAndPunctuations, 1, before, null, false).tokens;
        String[] words = new String[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            words[i] = "";
            if (tokens[i] != null) {
                words[i] = TextUtils.isEmpty(tokens[i].text) ? "" : tokens[i].text.toString();
            }
        }
        return words;
    }

    /**
     * Returns three strings, of which only index 0 can be set: the first whole word following the
     * word the cursor sits in. An empty or null after gives three empty strings.
     */
    public static String[] getWordsAfterCursor(CurrentSettings settings, CharSequence after) {
        String[] words = new String[]{"", "", ""};
        if (TextUtils.isEmpty(after)) {
            return words;
        }
        new StringBuilder(after).reverse();
        int i = 0;
        // Scanning stops at a newline or at any spacing-and-punctuation character other than a
        // space, so only text up to that point is split.
        while (i < after.length()) {
            char ch = after.charAt(i);
            if ('\n' == ch || (' ' != ch && settings.mSpacingAndPunctuations.isSpacingAndPunctuation(ch))) {
                break;
            }
            i++;
        }
        if (i >= 0) {
            after = after.subSequence(0, i);
        }
        i = after.toString().indexOf(10);
        CharSequence firstLine = after;
        if (i != -1) {
            firstLine = after.subSequence(0, i);
        }
        // pieces[0] is the rest of the current word. A leading space yields a leading "" instead,
        // so pieces[1] is the first whole word in both cases. For example, "lo world" and " world"
        // both give "world".
        String[] pieces = firstLine.toString().split("\\s+|,|\\.");
        if (pieces.length > 1) {
            words[0] = pieces[1];
        }
        return words;
    }

    /**
     * Only retracts: the completed text after is withdrawn with the previous words as context. It
     * also sets pendingSpace for the next punctuation call.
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
            String[] previousWords = getPreviousWords(suggestionSource, settings, before);
            String[] contextWords;
            // When countWords(before) is positive, all previous words are kept as context.
            // Otherwise shiftWords drops index 0. addPairSuggestion and addSingleSuggestion use
            // the same rule.
            if (!hasData) {
                contextWords = shiftWords(previousWords);
            } else {
                contextWords = previousWords;
            }
            undoSelect(dictionaryFacilitator, contextWords, new String[]{after.toString()}, getWordsAfterCursor(settings, suggestionSource.getTextBeforeCursorRange(30, 0)));
        }
    }

    /**
     * Records after as the chosen word following the previous words of before. It does not touch
     * pendingState or pendingSpace.
     */
    public static void addPairSuggestion(SuggestionSource suggestionSource, CurrentSettings settings, AbstractDictionaryFacilitator dictionaryFacilitator, String before, String after, boolean enable) {
        if (enable) {
            boolean hasData = suggestionSource.countWords(before) > 0;
            String[] previousWords = getPreviousWords(suggestionSource, settings, before);
            String[] contextWords;
            if (!hasData) {
                contextWords = shiftWords(previousWords);
            } else {
                contextWords = previousWords;
            }
            selectWords(dictionaryFacilitator, contextWords, new String[]{after.toString()}, getWordsAfterCursor(settings, suggestionSource.getTextBeforeCursorRange(30, 0)), settings);
        }
    }

    /**
     * Passes null as the before text to countWords and getSuggestions. The following word comes
     * from the source's textBeforeCursor field.
     */
    public static void addSingleSuggestion(SuggestionSource suggestionSource, CurrentSettings settings, AbstractDictionaryFacilitator dictionaryFacilitator, String word, boolean enable) {
        if (enable) {
            boolean hasData = suggestionSource.countWords(null) > 0;
            String[] previousWords = getPreviousWords(suggestionSource, settings, null);
            String[] contextWords;
            if (!hasData) {
                contextWords = shiftWords(previousWords);
            } else {
                contextWords = previousWords;
            }
            selectWords(dictionaryFacilitator, contextWords, new String[]{word}, getWordsAfterCursor(settings, suggestionSource.textBeforeCursor), settings);
        }
    }

    private static void selectWords(AbstractDictionaryFacilitator dictionaryFacilitator, String[] before, String[] texts, String[] after, CurrentSettings settings) {
        // The final flag is true unless the input attributes mark suggestions as restricted.
        dictionaryFacilitator.selectWords(reverseWords(before), texts, after, !settings.mInputAttributes.mSuggestionsRestricted);
    }

    /**
     * Same reversal as selectWords, but with no suppression flag.
     */
    private static void undoSelect(AbstractDictionaryFacilitator dictionaryFacilitator, String[] before, String[] texts, String[] after) {
        dictionaryFacilitator.undoSelect(reverseWords(before), texts, after);
    }

    /**
     * Builds a new array in reverse order, so the word at index 0 ends up last. For example,
     * ["my", "is", "x"] gives ["x", "is", "my"]. Null elements keep their mirrored position.
     */
    public static String[] reverseWords(String[] words) {
        List<String> reversed = new ArrayList<>();
        for (int i = 0; i < words.length; i++) {
            reversed.add(words[(words.length - i) - 1]);
        }
        return reversed.toArray(new String[words.length]);
    }

    /**
     * Maps tokens the same way getPreviousWords does, but applies no shift. It records two empty
     * texts after the reversed words.
     */
    public static void addSuggestionsFromArray(AbstractDictionaryFacilitator dictionaryFacilitator, CurrentSettings settings, SuggestionResult2.SuggestedToken[] tokens, SuggestionSource suggestionSource) {
        String[] words = new String[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            words[i] = "";
            if (tokens[i] != null) {
                words[i] = TextUtils.isEmpty(tokens[i].text) ? "" : tokens[i].text.toString();
            }
        }
        dictionaryFacilitator.selectWords(reverseWords(words), new String[]{"", ""}, getWordsAfterCursor(settings, suggestionSource.getTextBeforeCursorRange(30, 0)), !settings.mInputAttributes.mSuggestionsRestricted);
    }

    /**
     * Retraction counterpart of addSuggestionsFromArray. It takes the same steps but calls
     * undoSelect, which takes no restriction flag.
     */
    public static void addSuggestionsFromArrayNoFlag(AbstractDictionaryFacilitator dictionaryFacilitator, CurrentSettings settings, SuggestionResult2.SuggestedToken[] tokens, SuggestionSource suggestionSource) {
        String[] words = new String[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            words[i] = "";
            if (tokens[i] != null) {
                words[i] = TextUtils.isEmpty(tokens[i].text) ? "" : tokens[i].text.toString();
            }
        }
        dictionaryFacilitator.undoSelect(reverseWords(words), new String[]{"", ""}, getWordsAfterCursor(settings, suggestionSource.getTextBeforeCursorRange(30, 0)));
    }
}
