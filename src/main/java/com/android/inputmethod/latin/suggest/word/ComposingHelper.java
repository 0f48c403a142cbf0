/*
 * Builds the text to commit from a ComposingBuffer and tracks whether composing stays pending.
 * buildCommittedText and buildSuffix locate the buffer's earlier text inside the separator while
 * ignoring apostrophes. They then append the rest of the separator to the composing text.
 */
package com.android.inputmethod.latin.suggest.word;

import com.android.inputmethod.suggestion.Suggestion;
import com.android.inputmethod.latin.BaseSettings;
import com.android.inputmethod.latin.ComposingBuffer;
import com.android.inputmethod.latin.PendingEntry;

import java.util.ArrayDeque;
import java.util.Deque;

public final class ComposingHelper extends BaseSettings
{
    public Deque<PendingEntry> pending = new ArrayDeque<>();

    public final void clearPending()
    {
        pending.clear();
    }

    public static String buildCommittedText(int primaryCode, String separator, ComposingBuffer composingBuffer, String committedWord, boolean usePrevCommitted)
    {
        String committedText;
        // Any primaryCode other than 10 simply appends committedWord to the composing text.
        if (primaryCode != 10)
        {
            committedText = composingBuffer.composingText.toString().concat(committedWord);
        } else
        {
            StringBuilder builder = new StringBuilder();
            if (usePrevCommitted)
            {
                builder.append(composingBuffer.composingText.toString());
                builder.append(committedWord);
            } else
            {
                String before = composingBuffer.beforeText.toString().replace("'", "");
                String stripped = separator.replace("'", "");
                // The match is found with apostrophes stripped, and then the separator's
                // apostrophes before it are counted back in. With separator "do'nt" and earlier
                // text "nt", the stripped match is at 2 and one apostrophe lies in the first 3
                // characters. The suffix then starts at 3, giving "nt".
                int i = stripped.lastIndexOf(before);
                int removedQuotes = separator.length() - stripped.length();
                int l = 0;
                int j = 0;
                while (j < i + removedQuotes)
                {
                    if (separator.charAt(j) == '\'')
                    {
                        l++;
                    }
                    j++;
                }

                j = i + l;
                builder.append(composingBuffer.composingText.toString());
                // A j outside 0..length, such as -1 when nothing matches and no apostrophe is
                // counted, adds no suffix.
                if (j >= 0 && j <= separator.length())
                {
                    builder.append(separator.substring(j, separator.length()));
                }
            }
            committedText = builder.toString();
        }
        // Pending is cleared on every path.
        composingBuffer.pending = false;
        return committedText;
    }

    public static void onInputEvent(ComposingBuffer composingBuffer, Suggestion word)
    {
        composingBuffer.setAfterText(composingBuffer.afterText.toString() + word.getText());
        // Pending is set only by code point 39 or an isAccentMark code; any other input clears it.
        if (word.codePoint == 39 || isAccentMark(word.codePoint))
        {
            composingBuffer.pending = true;
        } else
        {
            composingBuffer.pending = false;
        }
    }

    public static String buildSuffix(String composedWord, String separator, ComposingBuffer composingBuffer, String committedWord, boolean usePrevCommitted)
    {
        StringBuilder builder = new StringBuilder();
        if (usePrevCommitted)
        {
            builder.append(composingBuffer.composingText.toString());
            builder.append(committedWord);
        } else
        {
            composedWord = composedWord.replace("'", "");
            String bareSeparator = separator.replace("'", "");
            int index = bareSeparator.lastIndexOf(composedWord);
            // Unlike buildCommittedText, a missing match returns an empty string rather than the
            // composing text, and pending is left unchanged.
            if (index < 0)
            {
                return "";
            }
            int lenDiff = separator.length() - bareSeparator.length();
            int addCount = 0;
            int i = 0;
            while (i < index + lenDiff)
            {
                if (separator.charAt(i) == '\'') addCount++;
                i++;
            }

            index += addCount;
            builder.append(composingBuffer.composingText.toString());
            builder.append(separator.substring(index, separator.length()));
        }
        return builder.toString();
    }

    /**
     * True for exactly five code points, the ones onInputEvent treats as keeping composing
     * pending.
     */
    public static boolean isAccentMark(int code)
    {
        switch (code)
        {
            case 711:
            case 713:
            case 714:
            case 715:
            case 729:
                return true;
        }
        return false;
    }
}
