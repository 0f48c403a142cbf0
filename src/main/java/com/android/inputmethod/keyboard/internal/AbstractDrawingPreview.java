/*
 * Base for overlays drawn by a shared placer view: bindView registers the preview so it receives
 * geometry updates and draw calls, and drawPreview runs only while enabled is set, on a canvas
 * already translated to the keyboard origin.
 */
package com.android.inputmethod.keyboard.internal;

import android.graphics.Canvas;

/**
 * A preview that DrawingPreviewPlacerView draws over the keyboard, in keyboard coordinates.
 */
public abstract class AbstractDrawingPreview {
    public boolean enabled;
    private DrawingPreviewPlacerView drawingView;
    protected final int[] keyboardViewOrigin = new int[2];
    protected int keyboardWidth;
    protected int keyboardHeight;

    public final void bindView(DrawingPreviewPlacerView view) {
        this.drawingView = view;
        if (view != null) {
            view.addPreview(this);
        }
    }

    void setKeyboardViewGeometry(int[] origin, int width, int height) {
        // Copies both values, so the preview keeps its own array.
        keyboardViewOrigin[0] = origin[0];
        keyboardViewOrigin[1] = origin[1];
        keyboardWidth = width;
        keyboardHeight = height;
    }

    /**
     * Does nothing until bindView has been given a non-null view.
     */
    protected final void invalidateDrawingView() {
        if (drawingView != null) {
            drawingView.invalidate();
        }
    }

    void release() {
    }

    public abstract void drawPreview(Canvas canvas);
}
