/*
 * Classifies code points for one language so that text can be split into words and spaced around
 * punctuation. Each character table is built once from a string literal, sorted, and shared by all
 * instances, and every lookup into these tables is a binary search. An instance adds only two
 * per-language values, whether digits count as word characters and the bigram switch; every
 * instance receives the same word separator table.
 */
package com.android.inputmethod.latin.settings2;

import java.util.Arrays;

/**
 * Which characters separate words, take a space before or after them, join words or end
 * abbreviations, for the current language.
 */
public final class SpacingAndPunctuations {
    private static final int[] SYMBOLS_PRECEDED_BY_SPACE = sorted("([{&");
    private static final int[] SYMBOLS_FOLLOWED_BY_SPACE = sorted(".,;:!?)]}&");
    private static final int[] SYMBOLS_CLUSTERING_TOGETHER = sorted("\"'");
    private static final int[] WORD_CONNECTORS = sorted("'-");
    /**
     * Space and newline separate words but tab does not, and the apostrophe and hyphen are absent,
     * so isSeparator('-') is false while isWordConnector('-') is true.
     */
    private static final int[] WORD_SEPARATORS = sorted(" \n.,;:!?()[]{}&\"*+/<=>@#%_|~^$");
    private static final int[] SYMBOLS = sorted("@#$%&*-+()/\\=<>[]{}~^|_`");
    private static final int ABBREVIATION_MARKER = '.';

    /**
     * How the language separates words: digits may count as word characters (treatDigitsNormally),
     * and its word separators.
     */
    public static final class SeparatorRules {
        public final boolean treatDigitsNormally;
        private final int[] wordSeparators;

        SeparatorRules(boolean treatDigitsNormally, int[] wordSeparators) {
            this.treatDigitsNormally = treatDigitsNormally;
            this.wordSeparators = wordSeparators;
        }

        /**
         * Arrays.binarySearch is only defined on a sorted array, so wordSeparators must be sorted;
         * the constructor passes WORD_SEPARATORS, which sorted() has already ordered.
         */
        public boolean isWordSeparator(int code) {
            return Arrays.binarySearch(wordSeparators, code) >= 0;
        }
    }

    public final SeparatorRules separatorRules;
    public final boolean bigramPredictionEnabled;

    public SpacingAndPunctuations(boolean treatDigitsNormally, boolean bigramPredictionEnabled) {
        this.separatorRules = new SeparatorRules(treatDigitsNormally, WORD_SEPARATORS);
        this.bigramPredictionEnabled = bigramPredictionEnabled;
    }

    /**
     * Each char becomes its int code and the array is then sorted for binary search: "([{&" gives
     * 38, 40, 91, 123.
     */
    private static int[] sorted(String chars) {
        final int[] codes = new int[chars.length()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = chars.charAt(i);
        }
        Arrays.sort(codes);
        return codes;
    }

    public boolean isSeparator(int code) {
        return separatorRules.isWordSeparator(code);
    }

    public boolean isWordCharacter(int code) {
        // A digit such as '5' counts as a word character only when treatDigitsNormally is set;
        // letters and the connectors count in every case.
        return Character.isLetter(code) || isWordConnector(code)
                || (separatorRules.treatDigitsNormally && Character.isDigit(code));
    }

    public boolean isWordConnector(int code) {
        return Arrays.binarySearch(WORD_CONNECTORS, code) >= 0;
    }

    public boolean isSymbolCharacter(int code) {
        return Arrays.binarySearch(SYMBOLS, code) >= 0;
    }

    /**
     * Spaces and line breaks.
     */
    public boolean isSpacingCharacter(int code) {
        // Character.isSpaceChar accepts Unicode space, line and paragraph separators but not
        // control characters, which is why newline and tab are tested explicitly.
        return code == ' ' || code == '\n' || code == '\t' || Character.isSpaceChar(code);
    }

    /**
     * Characters that take a space around them: the punctuation after words and the brackets
     * before them.
     */
    public boolean isSpacingAndPunctuation(int code) {
        // '&' sits in both the preceded and the followed tables, so either search matches it; the
        // quote characters from the clustering table count here too.
        return isSpacingCharacter(code)
                || Arrays.binarySearch(SYMBOLS_FOLLOWED_BY_SPACE, code) >= 0
                || Arrays.binarySearch(SYMBOLS_PRECEDED_BY_SPACE, code) >= 0
                || Arrays.binarySearch(SYMBOLS_CLUSTERING_TOGETHER, code) >= 0;
    }

    public boolean isAbbreviationCharacter(int code) {
        return code == ABBREVIATION_MARKER;
    }

    public String dump() {
        return "treatDigitsNormally = " + separatorRules.treatDigitsNormally
                + ", bigramPredictionEnabled = " + bigramPredictionEnabled;
    }
}
