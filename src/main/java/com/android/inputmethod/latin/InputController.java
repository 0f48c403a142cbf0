/*
 * Contract for an input-state object that exposes its composing buffer, typed and previous words,
 * suggestions, a PointerBuffer result, and capitalization and prediction flags, with getParent
 * allowing controllers to be chained.
 */
package com.android.inputmethod.latin;

import java.util.ArrayList;

import com.android.inputmethod.suggestion.Suggestion;

public interface InputController {
    /**
     * applyResult accepts the same PointerBuffer type that getResult returns.
     */
    void applyResult(PointerBuffer pointerBuffer);

    ComposingBuffer getComposingBuffer();

    String getComposingWord();

    InputController getParent();

    String getPreviousWord();

    PointerBuffer getResult();

    ArrayList<Suggestion> getSuggestions();

    String getSuggestionText();

    String getTypedWord();

    boolean isFirstCharCapitalized();

    boolean isAutoCorrecting();

    boolean isEmptyInput();

    boolean isPredicting();

    boolean isRecapitalizing();

    boolean isSentenceStart();

    boolean isShifted();

    boolean isSuggesting();

    boolean isUpdating();

    boolean isAllCapitals();

    void resetState();

    void setMode(int mode);
}
