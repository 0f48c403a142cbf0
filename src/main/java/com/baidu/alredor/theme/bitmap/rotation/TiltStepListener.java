/*
 * Maps a tilt angle to an image index and moves the FrameDrawable one index at a time toward it,
 * unless locked.
 */
package com.baidu.alredor.theme.bitmap.rotation;

import android.graphics.drawable.Drawable;

import com.baidu.alredor.theme.bitmap.FrameDrawable;

public final class TiltStepListener implements RotateManager.OrientationListener {

    private final int maxStep = 5;

    private FrameDrawable drawable;
    private int steps;

    int index;

    boolean locked;

    public TiltStepListener(Drawable drawable, int steps) {
        this.drawable = (FrameDrawable) drawable;
        this.steps = steps;
    }

    @Override
    public final void onAngleChanged(float angle) {
        if (locked) {
            return;
        }

        if (angle > -5.0f && angle < 5.0f) {
            // Small tilts do not change the image
            return;
        }

        if (steps == 0) {
            return;
        }
        int stepHalf = steps / 2;
        // Example: steps 10 and angle 45 give 5 + (int)(-0.5 * 10) = 0, clamped to 2; from index 5
        // the gap of 3 reaches maxStep / 2 + 1 = 3, so the index moves to 4.
        int nextIndex = stepHalf + (int) (angle / (float) -90 * stepHalf * 2);
        final int min = 2;
        nextIndex = Math.min(steps - 1, Math.max(min, nextIndex));

        if (nextIndex == index) {
            return;
        } else if (Math.abs(nextIndex - index) >= maxStep / 2 + 1) {
            index = nextIndex > index ? index + 1 : index - 1;
            drawable.setIndex(index);
        }
    }
}
