/*
 * Draws a pill-shaped track. Only in STATE_DOWNLOADING does it overlay a fill whose width follows
 * the progress, with the percentage text centred on it. The setters only store values and
 * invalidate, so state, colors and progress may be set in any order before the next draw.
 */
package com.baidu.alredor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A download bar: a rounded track that fills from the left with the progress and, while
 * downloading, shows the percentage in its middle.
 */
public class TextProgressBar extends View {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_DOWNLOADING = 2;
    /**
     * Progress is a percentage from 0 to 100.
     */
    private static final int MAX = 100;

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mProgress;
    private int mStateType = STATE_NORMAL;

    public TextProgressBar(Context context) {
        this(context, null);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // 14 multiplied by scaledDensity gives 14sp, so the text follows the user's font scale.
        mTextPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgressBackground(int backgroundColor, int progressColor, int textColor) {
        mBackgroundPaint.setColor(backgroundColor);
        mProgressPaint.setColor(progressColor);
        mTextPaint.setColor(textColor);
        invalidate();
    }

    public void setStateType(int stateType) {
        mStateType = stateType;
        invalidate();
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped: 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        // A radius of half the height makes both ends fully round.
        float radius = height / 2f;
        mRect.set(0, 0, width, height);
        canvas.drawRoundRect(mRect, radius, radius, mBackgroundPaint);
        if (mStateType != STATE_DOWNLOADING) {
            return;
        }
        if (mProgress > 0) {
            int saveCount = canvas.save();
            // The full rounded shape is drawn under a clip that ends at the progress width. The
            // fill therefore keeps its rounded left end and is cut straight on the right. With
            // width 200 and progress 30, the clip ends at 60px.
            canvas.clipRect(0, 0, width * mProgress / (float) MAX, height);
            canvas.drawRoundRect(mRect, radius, radius, mProgressPaint);
            canvas.restoreToCount(saveCount);
        }
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // Ascent is negative, so this centres the glyphs vertically. For example, ascent -14 and
        // descent 4 move the baseline 5px below the middle.
        float baseline = height / 2f - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(mProgress + "%", width / 2f, baseline, mTextPaint);
    }
}
