/*
 * Fetches a dictionary's non-empty completion word and applies it to the suggestion tree by
 * deleting the middle-layer words that the completion covers.
 */
package com.android.inputmethod.latin.suggest.word;

import android.text.TextUtils;

import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.SettingsHost;
import com.android.inputmethod.latin.suggest.tree.SuggestionTree;

public final class CompletionUtils {

    public static void applyCompletion(SettingsHost settings, Dictionary.DictionaryWord comp) {
        SuggestionTree tree = (SuggestionTree) settings.getSuggestionTree();
        if (tree == null) {
            return;
        }

        // The bottom cursor at the completion's length fixes the middle cursor. Every middle word
        // before it is deleted, and the cursor then moves to the middle layer's end.
        tree.setCursor(0, comp.word.length());
        if (tree.cursors[1] > 0) {
            tree.updateRange(0, tree.cursors[1] - 1);
            tree.setCursor(1, tree.layerSize(1));
        }
    }

    public static Dictionary.DictionaryWord getCompletionInfo(Dictionary dictionary) {
        if (dictionary != null && dictionary != Dictionary.NULL_DICTIONARY) {
            Dictionary.DictionaryWord comp = dictionary.getCompletionWord();
            if (comp != null && !TextUtils.isEmpty(comp.word)) {
                return comp;
            }
        }
        return null;
    }
}
