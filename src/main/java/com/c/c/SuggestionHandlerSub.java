/*
 * Contract for a suggestion handler. It clears and selects suggestions, updates a range, takes a
 * Dictionary, and adds and removes words described by a DictionaryConfig; it also sets showing
 * state, posts tasks and vibrates. EMPTY implements every method as a no-op and reports that it is
 * not suggesting.
 */
package com.c.c;

import com.android.inputmethod.latin.Dictionary;
import com.baidu.alredor.dictionary.DictionaryConfig;

public interface SuggestionHandlerSub {
    SuggestionHandlerSub EMPTY = new SuggestionHandlerSub() {
        @Override
        public void clear() {

        }

        @Override
        public void onIndexSelected(int index) {

        }

        @Override
        public boolean isSuggesting() {
            return false;
        }

        @Override
        public void updateRange(int start, int end, boolean delayed) {

        }

        @Override
        public void setSuggestions(Dictionary dictionary) {

        }

        @Override
        public void addWord(DictionaryConfig dictionaryConfig) {

        }

        // Both addWord overloads are no-ops here; the dismissPreview flag is ignored as well.
        @Override
        public void addWord(DictionaryConfig dictionaryConfig, boolean dismissPreview) {

        }

        // EMPTY drops the task without running it, so work posted while no handler is installed
        // never executes.
        @Override
        public void postTask(Runnable task) {

        }

        @Override
        public void setShowing(boolean show, boolean transparent) {

        }

        @Override
        public void removeWord(DictionaryConfig dictionaryConfig) {

        }

        @Override
        public void vibrate(int duration) {

        }
    };

    void clear();
    void onIndexSelected(int index);
    boolean isSuggesting();

    void updateRange(int start, int end, boolean delayed);
    void setSuggestions(Dictionary dictionary);

    void addWord(DictionaryConfig config);
    void addWord(DictionaryConfig config, boolean dismissPreview);
    void removeWord(DictionaryConfig config);

    void setShowing(boolean showing, boolean transparent);

    void postTask(Runnable task);

    void vibrate(int duration);
}
