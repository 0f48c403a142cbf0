/*
 * A LayerDrawable that, the first time its bounds are set, starts each of its AnimationDrawable
 * layers that is not already running, so frame animations begin once the drawable is laid out
 * without anyone calling start().
 */
package com.baidu.alredor.theme.animation;

import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.NonNull;

public final class AnimatedLayerDrawable extends LayerDrawable {
    /**
     * This is set on the first bounds change and never cleared, so later resizes do not restart
     * layers that were stopped in the meantime.
     */
    private boolean started;

    public AnimatedLayerDrawable(@NonNull Drawable[] layers) {
        super(layers);
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (!this.started) {
            this.started = true;
            int layers = getNumberOfLayers();
            for (int i = 0; i < layers; i++) {
                Drawable d = getDrawable(i);
                if ((d instanceof AnimationDrawable)) {
                    AnimationDrawable animation = (AnimationDrawable) d;
                    if (!animation.isRunning()) {
                        animation.start();
                    }
                }
            }
        }
    }
}
