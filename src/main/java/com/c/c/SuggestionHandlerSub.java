package com.c.c;

import com.android.inputmethod.latin.Dictionary;
import com.baidu.alredor.dictionary.DictionaryConfig;

/**
 * EMPTY ignores every call and reports that it is not suggesting.
 */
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
        public void updateRange(int st, int ed, boolean force) {

        }

        @Override
        public void setSuggestions(Dictionary dictionary) {

        }

        @Override
        public void addWord(DictionaryConfig dictionaryConfig) {

        }

        @Override
        public void addWord(DictionaryConfig dictionaryConfig, boolean excepted) {

        }

        // EMPTY discards the Runnable without running it, so tasks posted while no handler is
        // registered never execute.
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

    /**
     * Arguments bind by position, so the override in EMPTY may name the third one differently.
     */
    void updateRange(int st, int ed, boolean update);
    void setSuggestions(Dictionary dictionary);

    void addWord(DictionaryConfig config);
    /**
     * Two addWord overloads; EMPTY ignores both.
     */
    void addWord(DictionaryConfig config, boolean b);
    void removeWord(DictionaryConfig config);

    void setShowing(boolean showing, boolean transparent);

    void postTask(Runnable task);

    void vibrate(int duration);
}
