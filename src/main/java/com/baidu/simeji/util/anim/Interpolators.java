package com.baidu.simeji.util.anim;

import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;

/**
 * Interpolators shared by the panel animations.
 */
public final class Interpolators {

    /**
     * The pop of a tapped emoji: out to the target scale and back within one animation.
     */
    public static final Interpolator EMOJI_SCALE = new CycleInterpolator(0.5f);

    private Interpolators() {
    }
}
