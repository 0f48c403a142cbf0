/*
 * Runs one gradient sweep at a time on a view. The public fields set up the next start and have no
 * effect on a sweep that is already running. start casts the target to ShimmerTarget, so only
 * views that implement it can be passed.
 */
package com.baidu.simeji.inputview.shimmer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Moves the target's gradientX from 0 to its width, turning the target's shimmering on for the
 * time of the sweep.
 */
public class ShimmerAnimator {
    public int repeatCount;
    public long duration;
    public long startDelay;
    public Animator.AnimatorListener listener;
    private ObjectAnimator animator;

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    public void start(final View target) {
        // A second start while running is ignored.
        if (isAnimating()) {
            return;
        }
        ((ShimmerTarget) target).setShimmering(true);
        // Animating the "gradientX" property needs a setGradientX(float) on the target. The width
        // is read here, so a target that is not yet laid out has a width of 0 and the sweep does
        // not move.
        animator = ObjectAnimator.ofFloat(target, "gradientX", 0, target.getWidth());
        animator.setRepeatCount(repeatCount);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ((ShimmerTarget) target).setShimmering(false);
                target.postInvalidate();
                // Clearing the field makes isAnimating false, so the next start builds a new
                // animator.
                animator = null;
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    public void cancel() {
        if (animator != null) {
            // For an Animator, cancel also triggers onAnimationEnd, so shimmering is switched off
            // here too.
            animator.cancel();
        }
    }
}
