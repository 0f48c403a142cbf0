/*
 * Contract for an editable text target: committing and deleting text, reading text around the
 * cursor, querying and moving the selection, and exposing a StringBuilder and an InputConnection.
 */
package com.android.inputmethod.latin;

import android.view.inputmethod.InputConnection;

public interface TextEditor {
    void commitText(CharSequence text, int newCursorPosition);

    void deleteBefore(int length);

    void deleteSurroundingText(int beforeLength, int afterLength);

    void finishComposing();

    StringBuilder getBuilder();

    int getCursorPosition();

    InputConnection getInputConnection();

    int getSelectionEnd();

    int getSelectionStart();

    /**
     * These two reads take the same length and flags arguments as InputConnection's methods of the
     * same name.
     */
    CharSequence getTextAfterCursor(int length, int flags);

    CharSequence getTextBeforeCursor(int length, int flags);

    String getWordAt(CharSequence charSequence);

    boolean hasSelection();

    boolean isActive();

    boolean isComposing();

    boolean isCursorAtEnd();

    void moveCursor(int offset, int start, boolean isSelecting);

    void setSelectionRange(int start, int end);
}
