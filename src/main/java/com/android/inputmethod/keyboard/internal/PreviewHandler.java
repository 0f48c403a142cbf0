/*
 * Posts delayed messages on the main looper that later tell a weakly held listener to hide a key
 * preview or to clear the gesture's floating preview. postPreview schedules the key message with
 * the key as its payload. cancelAll drops every pending message of both kinds.
 */
package com.android.inputmethod.keyboard.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.inputmethod.keyboard.Key2;
import com.android.inputmethod.latin.Dictionary;

import java.lang.ref.WeakReference;

/**
 * Hides the key previews after their linger time (0) and the gesture's floating preview text
 * after its own (1).
 */
public final class PreviewHandler extends Handler {
    public static final int MSG_DISMISS_KEY_PREVIEW = 0;
    public static final int MSG_DISMISS_FLOATING_PREVIEW = 1;

    /**
     * The keyboard view's side.
     */
    public interface Listener {
        void hideKeyPreview(Key2 key);

        void showGestureTrail(Dictionary suggestions, boolean confirmed);
    }

    private final WeakReference<Listener> listenerRef;

    public PreviewHandler(Listener listener) {
        // Using the main looper means handleMessage runs on the UI thread, whichever thread posts.
        super(Looper.getMainLooper());
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        // Once the listener has been collected, pending messages are dropped without effect, so a
        // queued message does not keep the view alive.
        final Listener listener = listenerRef.get();
        if (listener == null) {
            return;
        }
        switch (msg.what) {
            case MSG_DISMISS_KEY_PREVIEW:
                listener.hideKeyPreview((Key2) msg.obj);
                break;
            case MSG_DISMISS_FLOATING_PREVIEW:
                // Clearing is done by passing the empty dictionary with confirmed set to false.
                listener.showGestureTrail(Dictionary.EMPTY, false);
                break;
            default:
                break;
        }
    }

    public void postPreview(long delay, Key2 key) {
        sendMessageDelayed(obtainMessage(MSG_DISMISS_KEY_PREVIEW, key), delay);
    }

    public void cancelAll() {
        // Removes messages by kind only, so pending dismissals for all keys are dropped, not just
        // one.
        removeMessages(MSG_DISMISS_KEY_PREVIEW);
        removeMessages(MSG_DISMISS_FLOATING_PREVIEW);
    }
}
