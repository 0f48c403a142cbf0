/*
 * Declares callbacks only: an implementer receives each keyboard event and returns nothing, except
 * from onPickSuggestionManually. onCreateInputView and onCreateCandidatesView are void, so no view
 * can be supplied through them.
 */
package com.baidu.simeji.adapter.plutus.api;

import android.view.inputmethod.EditorInfo;

/**
 * The keyboard events the host hands to the plutus module.
 */
public interface IKeyBoard {
    void onCreate();

    void onDestroy();

    void onCreateInputView();

    void onCreateCandidatesView();

    void onStartInput(EditorInfo attribute, boolean restarting);

    void onStartInputView(EditorInfo info, boolean restarting);

    void onFinishInput();

    void onFinishInputView(boolean finishingInput);

    void onFinishCandidatesView(boolean finishingInput);

    void onWindowShown();

    void onWindowHidden();

    /**
     * Parameter order follows InputMethodService.onUpdateSelection: the old selection, then the
     * new selection, then the composing span.
     */
    void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd);

    void onCodeInput(int primaryCode, int x, int y);

    boolean onPickSuggestionManually();

    void onKeyboardSizeChanged();

    void onComposingChanged();

    void onSubtypeChanged();

    void onClearCandidate();

    void onNewGifSearchClick();

    void onKeyboardHide(int type);
}
