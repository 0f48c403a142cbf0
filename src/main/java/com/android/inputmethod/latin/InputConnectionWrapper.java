/*
 * Implements InputConnection by forwarding every call to the service's current input connection.
 * That connection is cached at construction and replaced only by refreshConnection, so callers
 * must refresh after the service starts a new input or calls go to the stale connection. When the
 * cached connection is null, each method returns a neutral value (null, false, a fixed caps mode,
 * or nothing) instead of throwing. Deletions, composing changes, text commits and key events are
 * first reported to the optional InputEventListener and then forwarded, so the listener sees each
 * edit even if the editor then rejects it.
 */
package com.android.inputmethod.latin;

import android.inputmethodservice.InputMethodService;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;

public final class InputConnectionWrapper implements InputConnection {
    /**
     * Snapshot of service.getCurrentInputConnection(); it may be null, and every method checks it
     * before use.
     */
    private InputConnection connection;
    /**
     * Optional observer; null means edits are forwarded without being reported. It is read on
     * every call, so it can be swapped at any time.
     */
    public InputEventListener listener;
    private final InputMethodService service;

    public InputConnectionWrapper(InputMethodService service) {
        this.service = service;
        refreshConnection();
    }

    /**
     * Re-reads the service's current connection; this is needed after the service switches to
     * another input, because the wrapper otherwise keeps the old one.
     */
    public final void refreshConnection() {
        this.connection = this.service.getCurrentInputConnection();
    }

    @Override
    public final CharSequence getTextBeforeCursor(int length, int flags) {
        if (this.connection == null) {
            return null;
        }
        return this.connection.getTextBeforeCursor(length, flags);
    }

    @Override
    public final CharSequence getTextAfterCursor(int length, int flags) {
        if (this.connection == null) {
            return null;
        }
        return this.connection.getTextAfterCursor(length, flags);
    }

    @Override
    public final CharSequence getSelectedText(int flags) {
        if (this.connection == null) {
            return null;
        }
        return this.connection.getSelectedText(flags);
    }

    @Override
    public final int getCursorCapsMode(int reqModes) {
        if (this.connection == null) {
            // With no connection this returns the fixed mode 4096 whatever reqModes asks for, not
            // 0.
            return 4096;
        }
        return this.connection.getCursorCapsMode(reqModes);
    }

    @Override
    public final ExtractedText getExtractedText(ExtractedTextRequest extractedTextRequest, int flags) {
        if (this.connection == null) {
            return null;
        }
        return this.connection.getExtractedText(extractedTextRequest, flags);
    }

    @Override
    public final boolean deleteSurroundingText(int beforeLength, int afterLength) {
        if (this.connection == null) {
            return false;
        }
        // The listener is told before the edit is forwarded, and with no connection it is not told
        // at all.
        if (this.listener != null) {
            this.listener.onDeleteSurrounding(beforeLength, afterLength);
        }
        return this.connection.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public final boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        if (this.connection == null) {
            return false;
        }
        // Reported through the same callback as deleteSurroundingText, so the listener cannot tell
        // code-point lengths from char lengths.
        if (this.listener != null) {
            this.listener.onDeleteSurrounding(beforeLength, afterLength);
        }
        return this.connection.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }

    @Override
    public final boolean setComposingText(CharSequence charSequence, int newCursorPosition) {
        if (this.connection == null) {
            return false;
        }
        // The listener gets a plain String without spans, while the connection still receives the
        // original CharSequence. The text must not be null, since toString is called on it even
        // when no listener is set.
        String s = charSequence.toString();
        if (this.listener != null) {
            this.listener.onSetComposingText(s);
        }
        return this.connection.setComposingText(charSequence, newCursorPosition);
    }

    @Override
    public final boolean setComposingRegion(int start, int end) {
        if (this.connection == null) {
            return false;
        }
        if (this.listener != null) {
            this.listener.onSetComposingRegion(start, end);
        }
        return this.connection.setComposingRegion(start, end);
    }

    @Override
    public final boolean finishComposingText() {
        if (this.connection == null) {
            return false;
        }
        if (this.listener != null) {
            this.listener.onFinishComposing();
        }
        return this.connection.finishComposingText();
    }

    @Override
    public final boolean commitText(CharSequence charSequence, int newCursorPosition) {
        if (this.connection == null) {
            return false;
        }
        if (this.listener != null) {
            // As with setComposingText, the listener receives the text as a String, and the text
            // must not be null.
            this.listener.onCommitText(charSequence.toString());
        }
        return this.connection.commitText(charSequence, newCursorPosition);
    }

    /**
     * Completion and correction commits go straight through without notifying the listener.
     */
    @Override
    public final boolean commitCompletion(CompletionInfo completionInfo) {
        if (this.connection == null) {
            return false;
        }
        return this.connection.commitCompletion(completionInfo);
    }

    @Override
    public final boolean commitCorrection(CorrectionInfo correctionInfo) {
        if (this.connection == null) {
            return false;
        }
        return this.connection.commitCorrection(correctionInfo);
    }

    @Override
    public final boolean setSelection(int start, int end) {
        if (this.connection == null) {
            return false;
        }
        return this.connection.setSelection(start, end);
    }

    @Override
    public final boolean performEditorAction(int editorAction) {
        if (this.connection == null) {
            return false;
        }
        return this.connection.performEditorAction(editorAction);
    }

    @Override
    public final boolean performContextMenuAction(int id) {
        if (this.connection == null) {
            return false;
        }
        return this.connection.performContextMenuAction(id);
    }

    /**
     * Batch boundaries are forwarded as-is and not reported to the listener, so it sees the edits
     * inside a batch one by one.
     */
    @Override
    public final boolean beginBatchEdit() {
        if (this.connection == null) {
            return false;
        }
        return this.connection.beginBatchEdit();
    }

    @Override
    public final boolean endBatchEdit() {
        if (this.connection == null) {
            return false;
        }
        return this.connection.endBatchEdit();
    }

    @Override
    public final boolean sendKeyEvent(KeyEvent keyEvent) {
        if (this.connection == null) {
            return false;
        }
        if (this.listener != null) {
            // Every key event, down and up alike, is reported before it is sent.
            this.listener.onKeyEvent(keyEvent);
        }
        return this.connection.sendKeyEvent(keyEvent);
    }

    @Override
    public final boolean clearMetaKeyStates(int states) {
        if (this.connection == null) {
            return false;
        }
        return this.connection.clearMetaKeyStates(states);
    }

    @Override
    public final boolean reportFullscreenMode(boolean enabled) {
        if (this.connection == null) {
            return false;
        }
        return this.connection.reportFullscreenMode(enabled);
    }

    @Override
    public final boolean performPrivateCommand(String action, Bundle bundle) {
        if (this.connection == null) {
            return false;
        }
        return this.connection.performPrivateCommand(action, bundle);
    }

    @Override
    public final boolean requestCursorUpdates(int cursorUpdateMode) {
        if (this.connection == null) {
            return false;
        }
        return this.connection.requestCursorUpdates(cursorUpdateMode);
    }

    @Override
    public final Handler getHandler() {
        if (this.connection == null) {
            return null;
        }
        return this.connection.getHandler();
    }

    @Override
    public final void closeConnection() {
        // Closing leaves the cached reference in place; only refreshConnection replaces it.
        if (this.connection == null) {
            return;
        }
        this.connection.closeConnection();
    }

    @Override
    public final boolean commitContent(@NonNull InputContentInfo inputContentInfo, int flags, @Nullable Bundle bundle) {
        if (this.connection == null) {
            return false;
        }
        return this.connection.commitContent(inputContentInfo, flags, bundle);
    }
}
