/*
 * Plays tap-preview animations on a DrawingPreviewPlacerView. A load call (loadFromResource for
 * mode 0, loadConfig for modes 1 and 2) stores parsed AnimatorParams together with the context or
 * theme image path; startAnimation then builds an AnimatorDrawable with the factory for that mode
 * and adds it to the placer view. The player sets itself as each drawable's callback, so every
 * frame invalidates the view and the end of an animation releases the drawable and removes it from
 * both drawables and the view. Callers must set previewView and load params before startAnimation
 * does anything.
 */
package com.baidu.simeji.inputview.animation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.RawRes;
import android.view.ViewGroup;

import app.context.FeatureGate;

import com.android.inputmethod.keyboard.internal.DrawingPreviewPlacerView;
import com.baidu.alredor.theme.ThemeFileLocator;
import com.baidu.simeji.theme.drawable.animators.AnimatorCallback;
import com.baidu.simeji.theme.drawable.animators.AnimatorDrawable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PreviewAnimationPlayer implements AnimatorCallback {

    public DrawingPreviewPlacerView previewView;
    /**
     * Selects the drawable factory in startAnimation and is set only by the load methods.
     */
    private int mode;

    public List<AnimatorParams> animators;
    private Context context;

    //for theme animation
    private String imagePath;
    private ThemeFileLocator themeResource;

    /**
     * A CopyOnWriteArrayList, so onAnimationEnd can remove entries while other code iterates over
     * a snapshot.
     */
    public final List<Drawable> drawables = new CopyOnWriteArrayList<>();
    /**
     * Reused on every call, so no array is allocated per tap.
     */
    private int[] windowOffset = new int[2];

    public PreviewAnimationPlayer() {
    }

    public final void startAnimation(int[] location, int offsetWindowX, final int offsetWindowY) {
        if (animators == null || animators.size() == 0) return;

        if (previewView == null) return;

        previewView.getLocationInWindow(windowOffset);
        // translate y to offset widget in input view
        windowOffset[0] = location[0] - windowOffset[0];
        // Converts the tap location from window coordinates to the view's own, e.g. a tap at y
        // 1500 over a view at y 1200 gives 300, which is added to offsetWindowY; the x difference
        // is computed but the factories receive offsetWindowX unchanged.
        windowOffset[1] = location[1] - windowOffset[1];
        AnimatorDrawable drawable = null;

        // A mode outside 0 to 2 leaves drawable null and nothing is shown.
        switch (mode) {
            case 0: // loaded from a raw resource
                drawable = AnimatorDrawable.createForPreview(
                        context, animators, offsetWindowX, offsetWindowY + windowOffset[1]
                );
                break;
            case 1: // theme config loaded from a file
                drawable = AnimatorDrawable.createForThemePreview(
                        FeatureGate.appContext,
                        imagePath,
                        themeResource,
                        animators,
                        offsetWindowX, offsetWindowY + windowOffset[1]
                );
                break;
            case 2: // theme config loaded from assets
                drawable = AnimatorDrawable.createForTheme(
                        FeatureGate.appContext,
                        imagePath,
                        animators,
                        offsetWindowX, offsetWindowY + windowOffset[1]
                );
                break;
        }
        if (drawable == null) return;

        drawable.callback = this;
        attachDrawable(previewView, drawable);
    }

    private void attachDrawable(ViewGroup view, AnimatorDrawable drawable) {
        // Any other ViewGroup is ignored, and the drawable is then neither tracked nor drawn.
        if (view instanceof DrawingPreviewPlacerView) {
            drawables.add(drawable);
            DrawingPreviewPlacerView realPlacer = (DrawingPreviewPlacerView) view;
            realPlacer.addTapDrawable(drawable);
        }
    }

    public final void loadFromResource(@RawRes int rawJson, Context context) {
        mode = 0;
        animators = AnimatorParams.loadFromResource(context, rawJson);
        this.context = context;
    }

    /**
     * A mode other than 1 or 2 is stored but leaves animators, imagePath and themeResource as they
     * were.
     */
    public final void loadConfig(String baseImagePath, String config, int mode) {
        this.mode = mode;
        switch (this.mode) {
            case 1:
                animators = AnimatorParams.loadFromFile(config);
                this.imagePath = baseImagePath;
                themeResource = new ThemeFileLocator(imagePath);
                break;
            case 2:
                animators = AnimatorParams.loadFromAssets(FeatureGate.appContext, config);
                this.imagePath = baseImagePath;
                themeResource = new ThemeFileLocator(imagePath);
                break;
        }
    }


    /**
     * mode and previewView are kept; startAnimation returns early afterwards because animators is
     * null.
     */
    public final void reset() {
        this.animators = null;
        this.context = null;
        this.imagePath = null;
        this.themeResource = null;
    }

    /**
     * Tap drawables are drawn by the placer view, so each new frame redraws it.
     */
    @Override
    public final void onAnimationFrame(Drawable frame) {
        if (previewView != null) {
            previewView.invalidate();
        }
    }

    @Override
    public final void onAnimationEnd(Drawable drawable) {
        // The drawable is released before it is dropped from the list and the view.
        if (drawable instanceof AnimatorDrawable) {
            ((AnimatorDrawable) drawable).release();
        }
        drawables.remove(drawable);
        previewView.removeTapDrawable(drawable);
    }
}
