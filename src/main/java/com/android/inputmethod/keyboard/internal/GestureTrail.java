/*
 * Records a pointer's recent positions in a fixed-size ring buffer and draws them as joined
 * segments whose alpha and stroke width fall with age. show appends the tracker's position with
 * its uptime timestamp and overwrites the oldest point once all maxPoints slots are used.
 * drawPreview first drops points older than fadeoutDuration from the oldest end, then draws one
 * segment for each consecutive pair. While two or more points remain it requests another redraw,
 * so the trail keeps fading without new input.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;

import com.android.inputmethod.keyboard.PointerTracker;

/**
 * The trail a gesture leaves: the recent points of the pointer, drawn as a line that thins and
 * fades towards its older end.
 */
public final class GestureTrail extends AbstractDrawingPreview {

    public static final class Params {
        public int color = Color.argb(0xcc, 0x3d, 0xae, 0xe9);
        public float startWidth;
        public float endWidth;
        public int fadeoutDuration = 400;
        public int maxPoints = 64;

        Params(Resources res) {
            final float density = res.getDisplayMetrics().density;
            startWidth = 8 * density;
            endWidth = 2 * density;
        }
    }

    public final Params params;
    private final Paint paint = new Paint();
    private final int[] xs;
    private final int[] ys;
    private final long[] times;
    /**
     * start is the slot of the oldest point and count is how many slots are live; the next write
     * goes to (start + count) % maxPoints.
     */
    private int start;
    private int count;

    public GestureTrail(TypedArray mainKeyboardViewAttrs) {
        this.params = new Params(mainKeyboardViewAttrs.getResources());
        xs = new int[params.maxPoints];
        ys = new int[params.maxPoints];
        times = new long[params.maxPoints];
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setTrailColor(int color) {
        params.color = color;
        invalidateDrawingView();
    }

    /**
     * Adds the tracker's current point to the trail.
     */
    public void show(PointerTracker tracker) {
        if (!enabled) {
            return;
        }
        final int index = (start + count) % params.maxPoints;
        xs[index] = tracker.posX;
        ys[index] = tracker.posY;
        times[index] = SystemClock.uptimeMillis();
        // When the buffer is full, the new point has just replaced the oldest one, so start
        // advances. With 64 slots, start 0 and count 64, the write lands in slot 0 and start
        // becomes 1.
        if (count < params.maxPoints) {
            count++;
        } else {
            start = (start + 1) % params.maxPoints;
        }
        invalidateDrawingView();
    }

    @Override
    public void drawPreview(Canvas canvas) {
        final long now = SystemClock.uptimeMillis();
        // Points older than the fade-out duration are dropped.
        while (count > 0 && now - times[start] > params.fadeoutDuration) {
            start = (start + 1) % params.maxPoints;
            count--;
        }
        for (int i = 1; i < count; i++) {
            final int from = (start + i - 1) % params.maxPoints;
            final int to = (start + i) % params.maxPoints;
            // Timestamps grow from start onward and expired points were just dropped, so age runs
            // from 0 for the newest point up to at most 1. At age 0.5 with the default alpha 0xcc
            // (204), a segment gets alpha 102 and a width halfway between startWidth and endWidth,
            // which is 5 px at density 2.
            final float age = (float) (now - times[to]) / params.fadeoutDuration;
            // setAlpha changes the paint's color, so the full color is set again before each
            // segment.
            paint.setColor(params.color);
            paint.setAlpha((int) (Color.alpha(params.color) * (1f - age)));
            paint.setStrokeWidth(params.startWidth + (params.endWidth - params.startWidth) * age);
            canvas.drawLine(xs[from], ys[from], xs[to], ys[to], paint);
        }
        if (count > 1) {
            invalidateDrawingView();
        }
    }
}
