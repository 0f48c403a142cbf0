package com.baidu.simeji.inputview.shimmer;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

/**
 * Shimmer state of one view. On setup the view is drawn once into mask; the view then paints
 * drawPaint, the mask blended with the moving gradient of gradientPaint, over itself.
 */
public class ShimmerController<T extends View & ShimmerTarget> {
    public final T view;
    public final ShimmerParams params;
    public final Paint gradientPaint;
    public final Paint drawPaint;
    public ShimmerAnimator animator;
    public Bitmap mask;
    public BitmapShader maskShader;
    public boolean finished;
    final Animator.AnimatorListener endListener;

    public ShimmerController(T view, Animator.AnimatorListener endListener) {
        this.view = view;
        this.endListener = endListener;
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        params = new ShimmerParams(view, gradientPaint);
    }

    public void setShimmering(boolean shimmering) {
        params.shimmering = shimmering;
    }

    /**
     * Keeps the callback and runs the setup now if the view has a size, else after its next
     * layout.
     */
    public void setAnimationSetupCallback(ShimmerParams.SetupCallback callback) {
        params.callback = callback;
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            setUp();
        } else {
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (right - left > 0 && bottom - top > 0) {
                        v.removeOnLayoutChangeListener(this);
                        setUp();
                    }
                }
            });
        }
    }

    private void setUp() {
        if (finished) {
            return;
        }
        mask = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(mask));
        maskShader = new BitmapShader(mask, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        params.updateGradient();
        params.animationSetUp = true;
        if (params.callback != null) {
            params.callback.onSetupAnimation(view);
        }
    }
}
