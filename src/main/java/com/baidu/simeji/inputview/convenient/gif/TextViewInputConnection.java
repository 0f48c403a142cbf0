/*
 * Lets an input method edit a TextView directly, as if it were the focused editor. The editing
 * methods inherited from BaseInputConnection work on the Editable that getEditable returns.
 * Batch-edit calls are counted and passed to the view, and completions, corrections and
 * context-menu actions are wrapped in a batch. Key events are sent straight to the view's
 * dispatchKeyEvent.
 */
package com.baidu.simeji.inputview.convenient.gif;

import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.method.KeyListener;
import android.text.style.SuggestionSpan;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

/**
 * InputConnection that forwards edits to a wrapped TextView.
 */
public final class TextViewInputConnection extends BaseInputConnection {
    // 内部的编辑框
    private final TextView textView;
    // batchEdit 次数
    private int batchEditDepth;

    public TextViewInputConnection(TextView textView) {
        // Passing true marks the connection as a full editor, so BaseInputConnection edits the
        // returned Editable instead of sending key events.
        super(textView, true);
        this.textView = textView;
    }

    @Override
    public final Editable getEditable() {
        if (textView != null) {
            // BaseInputConnection's text operations, such as commitText and setComposingText, all
            // act on this Editable. A null return makes them no-ops.
            return textView.getEditableText();
        }
        return null;
    }

    @Override
    public final boolean beginBatchEdit() {
        // The depth never goes below zero, because endBatchEdit decrements only from a positive
        // value. This check therefore always passes, and every begin is forwarded.
        synchronized (this) {
            if (batchEditDepth >= 0) {
                textView.beginBatchEdit();
                batchEditDepth++;
                return true;
            }
            return false;
        }
    }

    @Override
    public final boolean endBatchEdit() {
        synchronized (this) {
            // An end without a matching begin is refused and not forwarded. This keeps the view's
            // batch count from being unbalanced by extra end calls.
            if (batchEditDepth > 0) {
                textView.endBatchEdit();
                batchEditDepth--;
                return true;
            }
            return false;
        }
    }

    @Override
    public final boolean clearMetaKeyStates(int states) {
        Editable content = getEditable();
        if (content == null) return false;
        KeyListener kl = textView.getKeyListener();
        if (kl != null) {
            try {
                kl.clearMetaKeyState(textView, content, states);
            } catch (AbstractMethodError e) {
                // This is an old listener that doesn't implement the
                // new method.
            }
        }
        // Returns true even when the view has no key listener, as long as there is an Editable.
        return true;
    }

    @Override
    public final boolean commitCompletion(CompletionInfo text) {
        // Wrapping the call in a batch makes the view report the change once, after the completion
        // is applied.
        textView.beginBatchEdit();
        textView.onCommitCompletion(text);
        textView.endBatchEdit();
        return true;
    }

    @Override
    public final boolean commitCorrection(CorrectionInfo correctionInfo) {
        textView.beginBatchEdit();
        textView.onCommitCorrection(correctionInfo);
        textView.endBatchEdit();
        return true;
    }

    @Override
    public final boolean performEditorAction(final int actionCode) {
        // Always reports success, whether or not the view handled the action.
        textView.onEditorAction(actionCode);
        return true;
    }

    @Override
    public final boolean performContextMenuAction(final int id) {
        textView.beginBatchEdit();
        textView.onTextContextMenuItem(id);
        textView.endBatchEdit();
        return true;
    }

    @Override
    public final ExtractedText getExtractedText(ExtractedTextRequest request,
                                                int flags) {
        if (textView != null) {
            final ExtractedText text = new ExtractedText();
            // Returns null when the view declines the request, which tells the input method no
            // extracted text is available.
            if (textView.extractText(request, text)) {
                return text;
            }
        }
        return null;
    }

    @Override
    public final boolean performPrivateCommand(final String action, final Bundle data) {
        textView.onPrivateIMECommand(action, data);
        return true;
    }

    @Override
    public final boolean commitText(CharSequence text, int newCursorPosition) {
        if (textView == null) {
            return super.commitText(text, newCursorPosition);
        }
        // Both paths end in BaseInputConnection.commitText, so the text is written into
        // getEditable() either way.
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            spanned.getSpans(0, text.length(), SuggestionSpan.class);
        }
        return super.commitText(text, newCursorPosition);
    }

    @Override
    public final boolean requestCursorUpdates(final int cursorUpdateMode) {
        // Any requested bit other than IMMEDIATE and MONITOR makes the whole request fail. For
        // example, IMMEDIATE|MONITOR is accepted, while a mode with any further flag returns
        // false.
        if ((cursorUpdateMode & ~(InputConnection.CURSOR_UPDATE_IMMEDIATE | InputConnection.CURSOR_UPDATE_MONITOR)) != 0) {
            return false;
        }
        // An immediate request only triggers a re-layout of the view. MONITOR alone is accepted
        // with no further action.
        if ((cursorUpdateMode & InputConnection.CURSOR_UPDATE_IMMEDIATE) != 0) {
            if (textView != null) {
                textView.requestLayout();
            }
        }
        return true;
    }

    @Override
    public final boolean sendKeyEvent(KeyEvent event) {
        if (textView != null) {
            // The event goes straight to the view, and false is returned even when the view
            // consumes it. BaseInputConnection's own handling is used only when there is no view.
            textView.dispatchKeyEvent(event);
            return false;
        }
        return super.sendKeyEvent(event);
    }
}
