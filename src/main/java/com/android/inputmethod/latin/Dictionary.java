package com.android.inputmethod.latin;

import android.text.TextUtils;

import com.baidu.alredor.dictionary.DictionaryType;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of suggested words, as the suggestion strip shows them: the typed word, corrections,
 * predictions, completions of the editor, clipboard and smart replies.
 */
public class Dictionary {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_CLIPBOARD = 16;

    public static final Dictionary EMPTY = new Dictionary(new ArrayList<DictionaryWord>(0), false, false, TYPE_NORMAL);
    /** What an editor without completions has. */
    public static final Dictionary NULL_DICTIONARY = new Dictionary(new ArrayList<DictionaryWord>(0), false, false, TYPE_NORMAL);

    public final ArrayList<DictionaryWord> words;
    /** Only the typed word: the strip shows it but no correction replaces it. */
    public final boolean typedOnly;
    /** The first word is the one the strip selects (an auto-correction). */
    public final boolean selectFirst;
    public final int type;
    /** The word the candidate list highlights (moved by the highlight key in ja_JP). */
    public int highlightIndex;
    /** Set when the list came back from a dictionary lookup. */
    public boolean fromDictionary;
    /** The words before the cursor that a prediction list was made for. */
    public SuggestionResult2 previousWords;

    public Dictionary(List<DictionaryWord> words, boolean typedOnly, boolean selectFirst, int type) {
        this.words = words instanceof ArrayList ? (ArrayList<DictionaryWord>) words : new ArrayList<>(words);
        this.typedOnly = typedOnly;
        this.selectFirst = selectFirst;
        this.type = type;
    }

    /**
     * The name the candidate statistics log for a list type.
     */
    public static String getTypeName(int type) {
        switch (type) {
            case TYPE_NORMAL:
                return "normal";
            case TYPE_CLIPBOARD:
                return "clipboard";
            default:
                return String.valueOf(type);
        }
    }

    public boolean isEmpty() {
        return words.isEmpty();
    }

    public int size() {
        return words.size();
    }

    public DictionaryWord getWord(int index) {
        return words.get(index);
    }

    public void setWord(DictionaryWord word, int index) {
        words.set(index, word);
    }

    public List<DictionaryWord> getWordList() {
        return words;
    }

    /**
     * The first completion the editor offered, or null.
     */
    public DictionaryWord getCompletionWord() {
        for (DictionaryWord word : words) {
            if (word.kind == DictionaryWord.KIND_COMPLETION) {
                return word;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "Dictionary{typedOnly=" + typedOnly + ", selectFirst=" + selectFirst + ", type=" + type
                + ", words=" + words + '}';
    }

    /**
     * One suggested word: its text, where it comes from (dictionary type and index), its score,
     * and how the strip shows it.
     */
    public static class DictionaryWord {
        public static final int KIND_TYPED = 0;
        public static final int KIND_CORRECTION = 1;
        public static final int KIND_COMPLETION = 6;
        public static final int KIND_PREDICTION = 8;

        public final String word;
        public final int score;
        public final int kind;
        public final DictionaryType source;
        public final int sourceIndex;
        public final int confidence;
        public int flags;
        public final int weight;
        private final String detail;
        public final int rank;
        public final int mode;

        public String label;
        public int index;
        public int position;
        /** The type of the list the strip showed the word in. */
        public int sourceType;
        public int offset;
        public int length;
        /** Frequency and secondary score order the words of a BoundedSuggestionSet. */
        public int frequency;
        public int secondaryScore;
        public boolean isTyped;
        public boolean isPredicted;

        public DictionaryWord(String word, int score, int kind, DictionaryType source, int sourceIndex,
                int confidence, int flags) {
            this(word, score, kind, source, sourceIndex, confidence, flags, 0, null, 0, 0);
        }

        public DictionaryWord(String word, int score, int kind, DictionaryType source, int sourceIndex,
                int confidence, int flags, int weight, String detail, int rank, int mode) {
            this.word = word;
            this.score = score;
            this.kind = kind;
            this.source = source;
            this.sourceIndex = sourceIndex;
            this.confidence = confidence;
            this.flags = flags;
            this.weight = weight;
            this.detail = detail;
            this.rank = rank;
            this.mode = mode;
            this.frequency = score;
            this.isTyped = kind == KIND_TYPED;
            this.isPredicted = kind == KIND_PREDICTION;
            this.length = word != null ? word.length() : 0;
        }

        public boolean isTyped() {
            return isTyped;
        }

        public boolean isPrediction() {
            return isPredicted;
        }

        public String getDetail() {
            return detail;
        }

        public boolean hasFlag(int flag) {
            return (flags & flag) != 0;
        }

        @Override
        public String toString() {
            return TextUtils.isEmpty(detail) ? word : word + " (" + detail + ")";
        }
    }
}
