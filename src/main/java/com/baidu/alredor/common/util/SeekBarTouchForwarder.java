/*
 * Widens a seek bar's touch target by rebuilding nearby touches as new events on the bar's
 * vertical midline and passing them to its onTouchEvent.
 */
package com.baidu.alredor.common.util;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

/**
 * Forwards touches within 100px above or below the seek bar to it, at its vertical center.
 */
public final class SeekBarTouchForwarder implements View.OnTouchListener {
    final SeekBar seekBar;

    public SeekBarTouchForwarder(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        Rect rect = new Rect();
        seekBar.getHitRect(rect);

        // Hit rect coordinates are in the parent's space; e.g. with left 20, top 300, right 220
        // and bottom 340, a touch at (120, 220) passes because 220 >= 200.
        if (motionEvent.getY() >= (rect.top - 100) &&
                motionEvent.getY() <= (rect.bottom + 100) &&
                (motionEvent.getX() >= rect.left) &&
                motionEvent.getX() <= rect.right) {
            // Integer division of the height; for the example, 300 + 40/2 gives y = 320.
            float y = rect.top + rect.height() / 2;

            // Offset from the bar's left edge, kept between 0 and the width; the example gives x =
            // 100.
            float x = motionEvent.getX() - rect.left;
            if (x < 0.0F) {
                x = 0.0F;
            }
            else if (x > rect.width()) {
                x = rect.width();
            }
            MotionEvent forwardedEvent = MotionEvent.obtain(motionEvent.getDownTime(), motionEvent.getEventTime(), motionEvent.getAction(), x, y, motionEvent.getMetaState());
            return seekBar.onTouchEvent(forwardedEvent);
        }

        // Touches outside the band are not consumed by this listener.
        return false;
    }
}
