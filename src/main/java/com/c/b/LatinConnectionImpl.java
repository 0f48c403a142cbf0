/*
 * Adapts a SuggestionSource to the LatinConnection interface, so router code reads and edits the
 * text field through it. Each read forwards to the source with mode 0 and, in debug builds, logs
 * the returned text under one tag. Edits forward deletions, commits and key events. cleanEditText
 * deletes text and also resets the source's cached selection and text buffers directly.
 * getInputConnection exposes the source's raw connection, which may be null.
 */
package com.c.b;

import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.latin.SuggestionSource;
import com.baidu.alredor.util.DebugLog;
import com.facemoji.router.latin.LatinConnection;

public final class LatinConnectionImpl implements LatinConnection {
    private static final String TAG = "Latin-Beta";
    /**
     * Upper bound for the "All" reads: they request 256 characters rather than the whole field, so
     * text beyond that reach is never asked for.
     */
    private static final int MAX_REQUEST = 256;
    private static final int MODE_NORMAL = 0;

    private SuggestionSource latinService;

    public LatinConnectionImpl(SuggestionSource latinService) {
        this.latinService = latinService;
    }

    @Override
    public CharSequence getAllTextBeforeCursor() {
        CharSequence result = latinService.getTextBeforeCursor(MAX_REQUEST, MODE_NORMAL);
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "LatinConnectionImpl#getAllTextBeforeCursor:" + result);
        }
        return result;
    }

    @Override
    public CharSequence getTextBeforeCursor(int n) {
        CharSequence result = latinService.getTextBeforeCursor(n, MODE_NORMAL);
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "LatinConnectionImpl#getTextBeforeCursor:" + result);
        }
        return result;
    }

    @Override
    public CharSequence getAllTextAfterCursor() {
        CharSequence result = latinService.getTextAfterCursor(MAX_REQUEST, MODE_NORMAL);
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "LatinConnectionImpl#getAllTextAfterCursor:" + result);
        }
        return result;
    }

    @Override
    public CharSequence getTextAfterCursor(int n) {
        CharSequence result = latinService.getTextAfterCursor(n, MODE_NORMAL);
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "LatinConnectionImpl#getTextAfterCursor:" + result);
        }
        return result;
    }

    @Override
    public StringBuilder getCommittedTextBeforeComposingText() {
        // Hands back the source's own builder, not a new copy, so later changes made through the
        // source, including the reset in cleanEditText, are visible to whoever holds this result.
        StringBuilder result =  latinService.committedTextBeforeComposingText;
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "LatinConnectionImpl#getCommittedTextBeforeComposingText:" + result);
        }
        return result;
    }

    @Override
    public void deleteSurroundingText(int beforeLength, int afterLength) {
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "LatinConnectionImpl#deleteSurroundingText:" + beforeLength + ", " + afterLength);
        }
        latinService.deleteSurroundingText(beforeLength, afterLength, true);
    }

    @Override
    public void commitText(CharSequence text) {
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "LatinConnectionImpl#commitText:" + text);
        }
        latinService.commitText(text, 1);
    }

    @Override
    @Deprecated
    public void sendEnterKeyEvent() {
        // A full press needs both a down and an up event; sending only ACTION_DOWN would leave the
        // key in a pressed state.
        latinService.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        latinService.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Override
    @Deprecated
    public void sendBackSpaceKeyEvent() {
        latinService.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        latinService.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

    @Override
    public void cleanEditText() {
        // Deletes up to 10000 characters on each side, then zeroes the cached selection and
        // empties every text buffer on the source, so its local state matches an empty field
        // instead of keeping stale text.
        latinService.deleteSurroundingText(10000, 10000, true);
        latinService.selectionEnd = 0;
        latinService.selectionStart = 0;
        latinService.textBeforeCursorCache.setLength(0);
        latinService.textAfterCursorCache.setLength(0);
        latinService.committedTextBeforeComposingText.setLength(0);
        latinService.composingText.setLength(0);
    }

    @Override
    public void performContextMenuAction(int id) {
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "LatinConnectionImpl#performContextMenuAction:" + id);
        }
        // The connection can be null, as the Nullable getter below admits, so the action is
        // skipped rather than throwing.
        InputConnection ic = latinService.inputConnection;
        if (ic != null) {
            ic.performContextMenuAction(id);
        }
    }

    @Override
    public void performEditorAction(int id) {
        latinService.performEditorAction(id);
    }

    @Override
    @Nullable
    public InputConnection getInputConnection() {
        return latinService.inputConnection;
    }
}
