package com.baidu.simeji.inputview.shimmer;

/**
 * A view that a ShimmerAnimator can sweep. It reports whether its shimmer setup has run and takes
 * the callback to run once it has.
 */
public interface ShimmerTarget {
    boolean isShimmering();

    void setShimmering(boolean shimmering);

    void setAnimationSetupCallback(ShimmerParams.SetupCallback callback);
}
