/*
 * Animates the voice input indicator as a Drawable that drives itself through scheduleSelf. start
 * records the start time and posts the first frame. Each frame eases the drawn volume towards the
 * last value given to setVolume, invalidates, and posts the next frame 16 ms later, until stop
 * cancels the frame and zeroes both volumes. draw reads that state: the speech kind paints a fixed
 * disc and, while running, a translucent halo sized by the volume; the init kind paints a
 * three-quarter arc whose angle follows the time since start.
 */
package com.baidu.simeji.widget.asrdrawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.baidu.alredor.theme.ThemeApi;

/**
 * The animation of the voice input panel, in the theme's highlight colour. The speech kind is a
 * disc with a halo that swells with the input volume while recording; the init kind is an arc
 * turning round while the recognizer starts.
 */
public class SpeechDrawable extends Drawable implements Animatable, Runnable {
    private static final int TYPE_SPEECH = 0;
    private static final int TYPE_INIT = 1;
    private static final long FRAME_DELAY = 16;
    /**
     * Time for the init arc to go round once.
     */
    private static final long ROUND_DURATION = 1000;
    /**
     * Share of the remaining distance the halo covers on each frame towards the volume.
     */
    private static final float VOLUME_EASING = 0.2f;

    /**
     * Fixed at creation by the two factory methods; it selects which picture draw paints.
     */
    private final int mType;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private boolean mRunning;
    private long mStartTime;
    /**
     * mTargetVolume is the latest clamped input, and mVolume is the eased value that is actually
     * drawn.
     */
    private int mTargetVolume;
    private float mVolume;

    private SpeechDrawable(int type, int color) {
        mType = type;
        mPaint.setColor(color);
    }

    public static SpeechDrawable createDrawableForSpeech(ThemeApi theme) {
        return new SpeechDrawable(TYPE_SPEECH, theme.getResourceId("candidate", "highlight_color"));
    }

    public static SpeechDrawable createDrawableForInit(ThemeApi theme) {
        return new SpeechDrawable(TYPE_INIT, theme.getResourceId("candidate", "highlight_color"));
    }

    /**
     * @param volume input volume from 0 to 100
     */
    public void setVolume(int volume) {
        mTargetVolume = Math.max(0, Math.min(100, volume));
        invalidateSelf();
    }

    @Override
    public void start() {
        // Without this check, a second start would reset the rotation and post a second chain of
        // frames.
        if (mRunning) {
            return;
        }
        mRunning = true;
        mStartTime = SystemClock.uptimeMillis();
        scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (!mRunning) {
            return;
        }
        mRunning = false;
        mTargetVolume = 0;
        // Both volumes are zeroed so the next start grows the halo from the disc rather than from
        // the old level.
        mVolume = 0;
        unscheduleSelf(this);
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public void run() {
        if (!mRunning) {
            return;
        }
        // Example: with a target of 100 from rest, the drawn volume goes 20, 36, 48.8 and so on,
        // closing 20% of the gap on each frame.
        mVolume += (mTargetVolume - mVolume) * VOLUME_EASING;
        invalidateSelf();
        // The init arc needs no state change here; the repeated invalidation makes draw read the
        // clock again.
        scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        int alpha = mPaint.getAlpha();
        if (mType == TYPE_SPEECH) {
            // Example: bounds 100 px wide give a radius of 50 and a disc of 30, and a volume of 50
            // makes the halo 40.
            float core = radius * 0.6f;
            if (mRunning) {
                // The halo grows from the disc's edge to the bounds as the volume goes to 100.
                float halo = core + (radius - core) * mVolume / 100f;
                mPaint.setStyle(Paint.Style.FILL);
                // The halo is drawn at a third of the paint's alpha, and the alpha is restored
                // before the disc is drawn.
                mPaint.setAlpha(alpha / 3);
                canvas.drawCircle(cx, cy, halo, mPaint);
                mPaint.setAlpha(alpha);
            }
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, core, mPaint);
        } else {
            float stroke = radius / 8f;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(stroke);
            // The rect is inset by a full stroke on each side, so the arc keeps a margin inside
            // the bounds.
            mArcRect.set(cx - radius + stroke, cy - radius + stroke, cx + radius - stroke, cy + radius - stroke);
            float start = 0f;
            if (mRunning) {
                long elapsed = SystemClock.uptimeMillis() - mStartTime;
                // Example: 250 ms after start the arc's start is 90 degrees, which the -90 shift
                // below places at 3 o'clock; when stopped, the arc rests with its start at the
                // top.
                start = 360f * (elapsed % ROUND_DURATION) / ROUND_DURATION;
            }
            canvas.drawArc(mArcRect, start - 90f, 270f, false, mPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
