/*
 * Runs the keyboard view's timers as delayed messages on the main thread's looper. Long-press and
 * key-repeat messages carry their PointerTracker, so they can be cancelled per pointer. The typing
 * state has no object of its own: it is simply whether a MSG_TYPING_STATE_EXPIRED message is still
 * pending. The listener is held weakly, and a message that arrives after the listener has been
 * collected is dropped.
 */
package com.android.inputmethod.keyboard.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.inputmethod.keyboard.PointerTracker;

import java.lang.ref.WeakReference;

/**
 * The keyboard view's timers: long press (1) and key repeat (2) of a pointer, the typing state
 * that fades the alternate code keys (3), and the double tap window of shift (4).
 */
public final class GestureHandler extends Handler {
    public static final int MSG_LONG_PRESS = 1;
    public static final int MSG_KEY_REPEAT = 2;
    public static final int MSG_TYPING_STATE_EXPIRED = 3;
    public static final int MSG_DOUBLE_TAP_SHIFT = 4;

    /**
     * The keyboard view's side of the timers.
     */
    public interface Listener {
        void startAltCodeKeyFadeIn();

        void startAltCodeKeyFadeOut();

        void handleLongPress(PointerTracker tracker);
    }

    private final WeakReference<Listener> listenerRef;
    private final int ignoreAltCodeKeyTimeout;
    private final int gestureRecognitionUpdateTime;

    public GestureHandler(Listener listener, int ignoreAltCodeKeyTimeout, int gestureRecognitionUpdateTime) {
        super(Looper.getMainLooper());
        this.listenerRef = new WeakReference<>(listener);
        this.ignoreAltCodeKeyTimeout = ignoreAltCodeKeyTimeout;
        this.gestureRecognitionUpdateTime = gestureRecognitionUpdateTime;
    }

    @Override
    public void handleMessage(Message msg) {
        final Listener listener = listenerRef.get();
        if (listener == null) {
            return;
        }
        switch (msg.what) {
            case MSG_LONG_PRESS:
                // When a long press fires, it first cancels every pending long-press and repeat
                // message of all trackers, and only then does the listener handle it.
                cancelKeyTimers();
                listener.handleLongPress((PointerTracker) msg.obj);
                break;
            case MSG_KEY_REPEAT:
                ((PointerTracker) msg.obj).onKeyRepeat();
                break;
            case MSG_TYPING_STATE_EXPIRED:
                listener.startAltCodeKeyFadeIn();
                break;
            default:
                break;
        }
    }

    public void startLongPressTimer(PointerTracker tracker, long delay) {
        // Drops this tracker's earlier long press so that at most one is pending per tracker.
        // Repeat timers, by contrast, are not cancelled when a new one starts.
        cancelLongPressOf(tracker);
        sendMessageDelayed(obtainMessage(MSG_LONG_PRESS, tracker), delay);
    }

    public void startKeyRepeatTimer(PointerTracker tracker, long delay) {
        sendMessageDelayed(obtainMessage(MSG_KEY_REPEAT, tracker), delay);
    }

    /**
     * While typing, the alternate code keys are faded out; they come back once no key was typed
     * for ignoreAltCodeKeyTimeout.
     */
    public void startTypingStateTimer() {
        // Only the first key after an idle period fades the alternate code keys out; later keys
        // just push the expiry back. With a 500 ms timeout, keys at 0 and 300 ms fade the keys out
        // at 0 and fade them back in at 800 ms.
        final boolean isTyping = hasMessages(MSG_TYPING_STATE_EXPIRED);
        removeMessages(MSG_TYPING_STATE_EXPIRED);
        if (!isTyping) {
            final Listener listener = listenerRef.get();
            if (listener != null) {
                listener.startAltCodeKeyFadeOut();
            }
        }
        sendMessageDelayed(obtainMessage(MSG_TYPING_STATE_EXPIRED), ignoreAltCodeKeyTimeout);
    }

    public boolean isTypingState() {
        return hasMessages(MSG_TYPING_STATE_EXPIRED);
    }

    public int getGestureRecognitionUpdateTime() {
        return gestureRecognitionUpdateTime;
    }

    public void cancelLongPressOf(PointerTracker tracker) {
        // Removal matches this tracker object, so long presses of other pointers stay queued.
        removeMessages(MSG_LONG_PRESS, tracker);
    }

    public void cancelKeyTimersOf(PointerTracker tracker) {
        removeMessages(MSG_LONG_PRESS, tracker);
        removeMessages(MSG_KEY_REPEAT, tracker);
    }

    public void cancelLongPress() {
        removeMessages(MSG_LONG_PRESS);
    }

    private void cancelKeyTimers() {
        removeMessages(MSG_LONG_PRESS);
        removeMessages(MSG_KEY_REPEAT);
    }

    /**
     * Ends the typing state, for a new keyboard: the alternate code keys are shown again.
     */
    public void resetState() {
        // The keys fade back in only if a typing state was pending; cancelAllMessages removes the
        // same message without any fade-in.
        if (hasMessages(MSG_TYPING_STATE_EXPIRED)) {
            removeMessages(MSG_TYPING_STATE_EXPIRED);
            final Listener listener = listenerRef.get();
            if (listener != null) {
                listener.startAltCodeKeyFadeIn();
            }
        }
    }

    public void cancelAllMessages() {
        cancelKeyTimers();
        removeMessages(MSG_TYPING_STATE_EXPIRED);
        removeMessages(MSG_DOUBLE_TAP_SHIFT);
    }
}
