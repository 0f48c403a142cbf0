/*
 * Pairs a clipboard text with an optional Dictionary suggestion; the item counts as enabled only
 * while a suggestion is set, and reset drops it. AddClipTask, a Callable, writes a clip to
 * ClipDatabase and broadcasts a CLIP_CHANGED dispose event when the store reports a positive
 * result.
 */
package com.baidu.alredor.clipboard;

import com.android.inputmethod.latin.Dictionary;
import com.c.c.ClipboardSub;
import com.baidu.simeji.App;
import com.baidu.alredor.Disposable;
import com.baidu.alredor.DisposeListenerRegistry;
import com.baidu.simeji.inputview.candidate.database.ClipDatabase;

import java.util.concurrent.Callable;

public final class ClipboardItem implements ClipboardSub {
    public CharSequence text;
    public Dictionary suggestion;

    @Override
    public final void reset() {
        suggestion = null;
    }

    @Override
    public final boolean isEnabled() {
        return suggestion != null;
    }

    @Override
    public final String toString() {
        // Falls back to Object's identity string when no suggestion is set, so the printed form
        // tracks isEnabled.
        return suggestion != null ? suggestion.toString() : super.toString();
    }

    public static final class AddClipTask
            implements Callable {
        final ClipboardItem clipboardItem;
        final CharSequence text;

        public AddClipTask(ClipboardItem clipboardItem, CharSequence charSequence) {
            this.clipboardItem = clipboardItem;
            text = charSequence;
        }

        @Override
        public final Object call() {
            // Only a positive addClip result triggers the notification; zero or negative sends
            // nothing. A null text throws from toString here.
            if (ClipDatabase.getInstance(App.getInstance()).addClip(text.toString()) > 0L) {
                DisposeListenerRegistry.getInstance()
                        .notifyDispose(Disposable.DisposeReason.CLIP_CHANGED);
            }
            return null;
        }

    }
}
