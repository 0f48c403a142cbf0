package com.android.inputmethod.suggestion;

import com.android.inputmethod.latin.Dictionary;

/**
 * What handling one input event asks of the caller: updateType 0 for nothing, 1 for a layout
 * refresh, 2 for a refresh through the handler; whether the suggestions are updated (delayed or
 * not), and the input state that the event left.
 */
public final class SuggestionResultSet {
    public enum InputState {
        IDLE, COMPOSING, COMMITTED;

        public boolean isIdle() {
            return this == IDLE;
        }

        public boolean isComposing() {
            return this == COMPOSING;
        }
    }

    public final InputState state;
    public int updateType;
    public boolean updateSuggestions;
    public boolean delayed;
    public Dictionary.DictionaryWord bestSuggestion;
    public boolean fromUserTyping;
    public boolean shouldRecordStats;

    public SuggestionResultSet(InputState state) {
        this.state = state;
    }

    public final void setUpdateType(int updateType) {
        this.updateType = updateType;
    }
}
