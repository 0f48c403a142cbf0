/*
 * Draws a circular progress ring sized to the view minus its padding. setProgress clamps the value
 * to 0..100 and redraws only when it changes, and onDraw paints a faint full circle and then an
 * opaque white arc whose sweep is proportional to the progress.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round download progress: a faint ring with an arc over it that grows clockwise from the top
 * as the progress goes from 0 to 100.
 */
public class RoundProgressBar extends View {
    private static final int MAX = 100;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mProgress;
    private float mStrokeWidth;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A stroke of 2 dp, converted to pixels.
        mStrokeWidth = 2 * context.getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
    }

    public void setProgress(int progress) {
        // Example: 150 becomes 100 and -5 becomes 0.
        progress = Math.max(0, Math.min(MAX, progress));
        if (mProgress != progress) {
            mProgress = progress;
            invalidate();
        }
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke so the stroke's outer edge stays inside the padding
        // instead of being clipped.
        float half = mStrokeWidth / 2;
        mRect.set(getPaddingLeft() + half, getPaddingTop() + half, getWidth() - getPaddingRight() - half,
                getHeight() - getPaddingBottom() - half);
        if (mRect.width() <= 0 || mRect.height() <= 0) {
            return;
        }
        mPaint.setColor(0x4DFFFFFF);
        canvas.drawOval(mRect, mPaint);
        mPaint.setColor(0xFFFFFFFF);
        // The arc starts at -90 degrees, the top; a progress of 25 sweeps 90 degrees and ends at 3
        // o'clock.
        canvas.drawArc(mRect, -90, 360f * mProgress / MAX, false, mPaint);
    }
}
