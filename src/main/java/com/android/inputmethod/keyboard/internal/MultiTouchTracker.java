package com.android.inputmethod.keyboard.internal;

import android.view.MotionEvent;

import com.android.inputmethod.keyboard.PointerTracker;
import com.android.inputmethod.keyboard.detector.KeyHysteresis;

/**
 * For screens without distinct multitouch: they report two fingers as one moving pointer, so all
 * events go to the first tracker, and a finger that comes down while another is held ends the
 * press of the first one.
 */
public final class MultiTouchTracker {
    private int oldPointerCount = 1;
    private int oldX;
    private int oldY;

    public void handleEvent(MotionEvent me, KeyHysteresis detector) {
        final int pointerCount = me.getPointerCount();
        final int oldCount = this.oldPointerCount;
        this.oldPointerCount = pointerCount;
        final PointerTracker tracker = PointerTracker.getTracker(0);
        final int action = me.getActionMasked();
        if (pointerCount == 1 && oldCount == 1) {
            oldX = (int) me.getX(0);
            oldY = (int) me.getY(0);
            tracker.processEvent(me, detector, null, null);
            return;
        }
        if (oldCount == 1 && pointerCount == 2) {
            // A second finger: the first one is released where it was.
            sendEvent(tracker, MotionEvent.ACTION_UP, oldX, oldY, me.getEventTime(), detector);
        } else if (oldCount == 2 && pointerCount == 1 && action != MotionEvent.ACTION_UP) {
            // One of two fingers went up: the other one starts a new press.
            final int x = (int) me.getX(0);
            final int y = (int) me.getY(0);
            oldX = x;
            oldY = y;
            sendEvent(tracker, MotionEvent.ACTION_DOWN, x, y, me.getEventTime(), detector);
        } else if (pointerCount == 1 && action == MotionEvent.ACTION_UP) {
            tracker.processEvent(me, detector, null, null);
        }
    }

    private static void sendEvent(PointerTracker tracker, int action, int x, int y, long eventTime,
            KeyHysteresis detector) {
        final MotionEvent event = MotionEvent.obtain(eventTime, eventTime, action, x, y, 0);
        try {
            tracker.processEvent(event, detector, null, null);
        } finally {
            event.recycle();
        }
    }
}
