package com.baidu.simeji.inputview.shimmer;

import android.view.View;

/**
 * Runs the start task once the target's shimmer setup is done, unless the animator already runs.
 */
public class ShimmerSetupTask implements ShimmerParams.SetupCallback {
    private final ShimmerAnimator animator;
    private final Runnable startTask;

    public ShimmerSetupTask(ShimmerAnimator animator, Runnable startTask) {
        this.animator = animator;
        this.startTask = startTask;
    }

    @Override
    public void onSetupAnimation(View target) {
        if (!animator.isAnimating()) {
            startTask.run();
        }
    }
}
