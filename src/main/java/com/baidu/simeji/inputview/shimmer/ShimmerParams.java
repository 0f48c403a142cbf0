package com.baidu.simeji.inputview.shimmer;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

/**
 * Gradient state of one shimmer: the colors, the linear gradient that sweeps across the view and
 * its current position (gradientX, from 0 to the view width).
 */
public class ShimmerParams {
    public interface SetupCallback {
        void onSetupAnimation(View target);
    }

    public View view;
    public Paint paint;
    public LinearGradient shader;
    public Matrix matrix;
    public float gradientX;
    /**
     * Width the gradient travels, the view width at the last updateGradient.
     */
    public float offset;
    public boolean shimmering;
    public boolean animationSetUp;
    public int primaryColor;
    public int reflectionColor;
    public SetupCallback callback;

    public ShimmerParams(View view, Paint paint) {
        this.view = view;
        this.paint = paint;
        this.matrix = new Matrix();
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
        if (animationSetUp) {
            updateGradient();
        }
    }

    public void setReflectionColor(int reflectionColor) {
        this.reflectionColor = reflectionColor;
        if (animationSetUp) {
            updateGradient();
        }
    }

    /**
     * Rebuilds the gradient for the current view width and colors: primary, reflection, primary,
     * placed one view width to the left so that gradientX moves it across the view.
     */
    public void updateGradient() {
        offset = view.getWidth();
        shader = new LinearGradient(-view.getWidth(), 0, 0, 0,
                new int[]{primaryColor, reflectionColor, primaryColor},
                new float[]{0, 0.5f, 1},
                Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }
}
