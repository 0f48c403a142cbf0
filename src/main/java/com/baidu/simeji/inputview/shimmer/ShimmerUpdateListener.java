/*
 * Forwards only the end of the sweep to the controller's endListener. The listener is read when
 * the sweep ends, and a null listener is skipped.
 */
package com.baidu.simeji.inputview.shimmer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Hands the end of the sweep to the controller's end listener.
 */
public class ShimmerUpdateListener extends AnimatorListenerAdapter {
    private final ShimmerController<?> controller;

    public ShimmerUpdateListener(ShimmerController<?> controller) {
        this.controller = controller;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (controller.endListener != null) {
            controller.endListener.onAnimationEnd(animation);
        }
    }
}
