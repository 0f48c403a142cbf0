/*
 * Callbacks that InputConnectionWrapper fires just before forwarding an edit; onDeleteSurrounding
 * serves both char-based and code-point-based deletions.
 */
package com.android.inputmethod.latin;

import android.view.KeyEvent;

public interface InputEventListener {
    void onCommitText(String text);

    void onDeleteSurrounding(int beforeLength, int afterLength);

    void onFinishComposing();

    void onKeyEvent(KeyEvent keyEvent);

    void onSetComposingRegion(int start, int end);

    void onSetComposingText(String text);
}
