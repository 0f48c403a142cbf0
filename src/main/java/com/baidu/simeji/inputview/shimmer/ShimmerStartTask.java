/*
 * Wraps animator.start(target) in a Runnable so that ShimmerSetupTask can run it after setup.
 */
package com.baidu.simeji.inputview.shimmer;

import android.view.View;

/**
 * Starts the animator on the target.
 */
public class ShimmerStartTask implements Runnable {
    private final ShimmerAnimator animator;
    private final View target;

    public ShimmerStartTask(ShimmerAnimator animator, View target) {
        this.animator = animator;
        this.target = target;
    }

    @Override
    public void run() {
        animator.start(target);
    }
}
