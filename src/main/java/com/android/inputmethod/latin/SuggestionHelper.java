/*
 * Adjusts the letter case of dictionary suggestions to match how the user is typing, and holds a
 * dictionary manager for callers. adjustCaseAll copies the suggestion set into a list. When case
 * adjustment applies, it replaces each entry with a copy from adjustCase. adjustCase builds a new
 * word in upper case, title case or unchanged case, then carries over label, index, flags,
 * position, offset and length from the original.
 */
package com.android.inputmethod.latin;

import com.android.inputmethod.latin.utils.BoundedSuggestionSet;
import com.android.inputmethod.latin.utils.StringUtils;
import com.baidu.alredor.dictionary.DictionaryConfig;
import com.baidu.simeji.dictionary.engine.Candidate;
import com.baidu.simeji.dictionary.manager.DictionaryManager;

import java.util.ArrayList;
import java.util.Locale;

public final class SuggestionHelper {
    public final DictionaryManager dictionary;

    public SuggestionHelper(DictionaryManager dictionary) {
        this.dictionary = dictionary;
    }

    public interface CandidatesCallback {
        void onCandidates(Candidate[] candidates);
    }

    public interface ResultCallback {
        void onResult(DictionaryConfig config, Dictionary dictionary);
    }

    public float score;

    // 按当前输入状态调整候选词的大小写
    public static ArrayList<Dictionary.DictionaryWord> adjustCaseAll(InputController inputController, BoundedSuggestionSet suggestions, int inputCode) {
        // Upper case is chosen when the word is typed in capitals but not at a sentence start; title
        // case when its first letter is a capital. Upper case wins when both hold.
        boolean isAllCapitals = inputController.isAllCapitals();
        boolean makeUpperCase = isAllCapitals && !inputController.isSentenceStart();
        boolean isFirstCharCapitalized = inputController.isFirstCharCapitalized();
        // A non-zero inputCode enables the loop even when both case flags are false; adjustCase
        // then returns copies with unchanged text. E.g. all capitals at a sentence start makes
        // makeUpperCase false, so title case is used only if isFirstCharCapitalized is true.
        boolean isAdjustCase = isFirstCharCapitalized || makeUpperCase || inputCode != 0;
        // The raw-typed list needs the cast below. Replacing entries in this copy leaves the
        // suggestion set itself unchanged.
        ArrayList words = new ArrayList<>(suggestions);
        int size = words.size();
        if (isAdjustCase) {
            for (int i = 0; i < size; ++i) {
                words.set(i, adjustCase((Dictionary.DictionaryWord) words.get(i), suggestions.locale, makeUpperCase, isFirstCharCapitalized));
            }
        }

        return words;
    }

    public static Dictionary.DictionaryWord adjustCase(Dictionary.DictionaryWord dictionaryWord, Locale locale, boolean shouldMakeSuggestionUpperCase, boolean shouldMakeSuggestionTitleCase) {
        final StringBuilder sb = new StringBuilder(dictionaryWord.word.length());
        if (shouldMakeSuggestionUpperCase) {
            // toUpperCase with the suggestion locale follows that language's casing rules.
            sb.append(dictionaryWord.word.toUpperCase(locale));
        } else if (shouldMakeSuggestionTitleCase) {
            sb.append(StringUtils.toTitleCase(dictionaryWord.word, locale));
        } else {
            sb.append(dictionaryWord.word);
        }
        final Dictionary.DictionaryWord w = new Dictionary.DictionaryWord(sb.toString(), dictionaryWord.score, dictionaryWord.kind, dictionaryWord.source, dictionaryWord.sourceIndex, dictionaryWord.confidence, dictionaryWord.flags, dictionaryWord.weight, dictionaryWord.getDetail(), dictionaryWord.rank, dictionaryWord.mode);
        // The constructor receives the score, kind, source and related values. The positional
        // fields are then set on the new word, which is returned.
        return copyFieldsFrom(w, dictionaryWord);
    }

    private static Dictionary.DictionaryWord copyFieldsFrom(Dictionary.DictionaryWord dst, Dictionary.DictionaryWord src) {
        dst.label = src.label;
        dst.index = src.index;
        dst.flags = src.flags;
        dst.position = src.position;
        dst.offset = src.offset;
        dst.length = src.length;
        return dst;
    }
}
