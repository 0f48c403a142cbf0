/*
 * Draws a white ring under the children of a frame layout while animation is enabled, driven by a
 * looping animator whose 0-to-1 fraction sets both the ring's radius and its alpha. The update
 * listener stores the fraction and invalidates, and dispatchDraw reads it. Detaching cancels the
 * animator but keeps the flag, so attaching starts it again.
 */
package com.baidu.alredor.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layout that, while its animation is enabled, draws a ring that grows out of its bounds and
 * fades, again and again, to draw the eye to the current guide step.
 */
public class BreathRippleView extends FrameLayout {
    /**
     * Length in milliseconds of one grow-and-fade cycle; the animator repeats it without end.
     */
    private static final long BREATH_DURATION = 1500;
    private final Paint mRipplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    /**
     * Latest animator value, from 0 at the start of a cycle to 1 at its end; set back to 0 when
     * stopped.
     */
    private float mFraction;
    private boolean mAnimEnabled;

    public BreathRippleView(Context context) {
        this(context, null);
    }

    public BreathRippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BreathRippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        mRipplePaint.setStyle(Paint.Style.STROKE);
        mRipplePaint.setColor(Color.WHITE);
        mRipplePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setAnimEnabled(boolean enabled) {
        // Returning on an unchanged value leaves the animator and the drawing as they are.
        if (mAnimEnabled == enabled) {
            return;
        }
        mAnimEnabled = enabled;
        if (enabled) {
            startBreath();
        } else {
            stopBreath();
        }
    }

    private void startBreath() {
        // The animator is built once, on the first start, and reused after each cancel.
        if (mAnimator == null) {
            mAnimator = ValueAnimator.ofFloat(0f, 1f);
            mAnimator.setDuration(BREATH_DURATION);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mFraction = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        if (!mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    private void stopBreath() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mFraction = 0f;
        invalidate();
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        // Clearing the flag as well means a later reattach does not bring the ring back until
        // setAnimEnabled(true) is called.
        mAnimEnabled = false;
        stopBreath();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAnimEnabled) {
            startBreath();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mAnimEnabled && getWidth() > 0 && getHeight() > 0) {
            // For a 200 by 100 px view at density 2 the stroke is 4 px and half is 50, so the
            // radius runs from 46 * 0.6 = 27.6 px up to 46 px while alpha falls from 255 to 0.
            float half = Math.min(getWidth(), getHeight()) / 2f;
            float stroke = mRipplePaint.getStrokeWidth();
            // The ring grows from the inner edge to the border and fades out on the way.
            float radius = (half - stroke) * (0.6f + 0.4f * mFraction);
            mRipplePaint.setAlpha((int) (255 * (1f - mFraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mRipplePaint);
        }
        // The ring is drawn first, so the children are painted over it.
        super.dispatchDraw(canvas);
    }
}
