/*
 * Declares the editor operations that other modules may perform through the keyboard. Text reads
 * come both limited to n characters and unlimited, and getInputConnection exposes the underlying
 * platform connection.
 */
package com.facemoji.router.latin;

import android.view.inputmethod.InputConnection;

/**
 * The editor connection of the keyboard, as other modules may use it.
 */
public interface LatinConnection {

    CharSequence getAllTextBeforeCursor();

    CharSequence getTextBeforeCursor(int n);

    CharSequence getAllTextAfterCursor();

    CharSequence getTextAfterCursor(int n);

    StringBuilder getCommittedTextBeforeComposingText();

    void deleteSurroundingText(int beforeLength, int afterLength);

    void commitText(CharSequence text);

    /**
     * Two methods here are marked deprecated; commitText and deleteSurroundingText cover text
     * changes.
     */
    @Deprecated
    void sendEnterKeyEvent();

    @Deprecated
    void sendBackSpaceKeyEvent();

    void cleanEditText();

    void performContextMenuAction(int id);

    void performEditorAction(int id);

    InputConnection getInputConnection();
}
