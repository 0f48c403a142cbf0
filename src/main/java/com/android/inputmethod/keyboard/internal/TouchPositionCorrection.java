package com.android.inputmethod.keyboard.internal;

/**
 * Per-row touch correction read from the keyboard's correction data: how far the sweet spot of the
 * keys of each row moves (xs, ys, as fractions of the key size) and its radius.
 */
public final class TouchPositionCorrection {
    public boolean enabled;
    public float[] xs;
    public float[] ys;
    public float[] radii;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
