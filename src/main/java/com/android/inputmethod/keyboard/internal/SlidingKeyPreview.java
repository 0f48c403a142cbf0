/*
 * Draws a line from a pointer tracker's start position to its current position. show copies the
 * four coordinates from the tracker and requests a redraw, but does nothing while the preview is
 * disabled. cancel clears the showing flag and redraws only if the line was visible. drawPreview
 * draws only while that flag is set.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.android.inputmethod.keyboard.PointerTracker;

/**
 * While a pointer slides from a modifier key (shift, symbols) to another key, a line from where it
 * started to where it is.
 */
public final class SlidingKeyPreview extends AbstractDrawingPreview {
    public final Paint paint = new Paint();
    private boolean showing;
    private int startX;
    private int startY;
    private int endX;
    private int endY;

    public SlidingKeyPreview(TypedArray mainKeyboardViewAttrs) {
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(0x80, 0x3d, 0xae, 0xe9));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke width is 6 density-independent pixels converted to pixels; at density 2.0 it
        // is 12 px.
        paint.setStrokeWidth(6 * mainKeyboardViewAttrs.getResources().getDisplayMetrics().density);
    }

    public void show(PointerTracker tracker) {
        if (!enabled) {
            return;
        }
        // Positions are copied once per call, so the line follows the finger only if show is
        // called again on each move.
        startX = tracker.startX;
        startY = tracker.startY;
        endX = tracker.posX;
        endY = tracker.posY;
        showing = true;
        invalidateDrawingView();
    }

    public void cancel() {
        // Skips the redraw when nothing is on screen.
        if (showing) {
            showing = false;
            invalidateDrawingView();
        }
    }

    @Override
    public void drawPreview(Canvas canvas) {
        if (showing) {
            canvas.drawLine(startX, startY, endX, endY, paint);
        }
    }
}
