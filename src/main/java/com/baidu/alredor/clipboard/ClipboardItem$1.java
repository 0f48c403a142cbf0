package com.baidu.alredor.clipboard;

import com.baidu.simeji.App;
import com.baidu.alredor.Disposable;
import com.baidu.alredor.DisposeListenerRegistry;
import com.baidu.simeji.inputview.candidate.database.ClipDatabase;

import java.util.concurrent.Callable;

/**
 * Task that stores text as a clip. Listeners get CLIP_CHANGED only when addClip returns a value
 * above zero.
 */
public final class ClipboardItem$1
        implements Callable {
    final ClipboardItem clipboardItem;
    final CharSequence text;

    public ClipboardItem$1(ClipboardItem clipboardItem, CharSequence charSequence) {
        this.clipboardItem = clipboardItem;
        text = charSequence;
    }

    @Override
    public final Object call() {
        if (ClipDatabase.getInstance(App.getInstance()).addClip(text.toString()) > 0L) {
            DisposeListenerRegistry.getInstance()
                    .notifyDispose(Disposable.DisposeReason.CLIP_CHANGED);
        }
        // Returns no result. Callers can use it only for its side effect.
        return null;
    }

}
