package com.baidu.alredor.theme.bitmap;

import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * A drawable that shows one frame of a sequence. Frames are requested by index and delivered
 * later through setFrame; while visible (paused on a frame) the shown frame is kept.
 */
public abstract class FrameDrawable extends Drawable implements Animatable {

    protected boolean visible;

    protected boolean initialized;

    private int alpha = 255;

    private ColorFilter colorFilter;

    public abstract void requestFrame(int position);

    public abstract void setNextFrame(int position, SkinFrame frame);

    public void onVisibilityChanged(boolean visible) {
        this.visible = visible;
    }

    public final void setPaused(boolean paused) {
        onVisibilityChanged(paused);
    }

    /**
     * Called on the main thread with a decoded frame.
     */
    public final void setFrame(int position, SkinFrame frame) {
        setNextFrame(position, frame);
    }

    /**
     * Moves to the frame at index.
     */
    public final void setIndex(int index) {
        requestFrame(index);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        invalidateSelf();
    }

    @Override
    public ColorFilter getColorFilter() {
        return colorFilter;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
