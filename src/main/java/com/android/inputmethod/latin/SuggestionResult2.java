package com.android.inputmethod.latin;

/**
 * The words before the cursor, split on separators: tokens[0] is the last one (possibly still
 * being typed), tokens[1] the one before it, and so on.
 */
public final class SuggestionResult2 {
    public final SuggestedToken[] tokens;

    public SuggestionResult2(SuggestedToken[] tokens) {
        this.tokens = tokens;
    }

    public static final class SuggestedToken {
        public final CharSequence text;

        public SuggestedToken(CharSequence text) {
            this.text = text;
        }
    }
}
