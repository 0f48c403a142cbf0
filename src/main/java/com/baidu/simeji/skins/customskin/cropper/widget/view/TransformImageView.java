package com.baidu.simeji.skins.customskin.cropper.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * Shows a picture through a matrix that the subclasses move, scale and rotate. A new picture is
 * scaled to cover the view and centred, then the listener is told it is loaded.
 */
public class TransformImageView extends ImageView {

    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure();
    }

    protected final Matrix currentMatrix = new Matrix();
    TransformImageListener transformImageListener;
    private int maxBitmapSize;
    private boolean pendingLayout;

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransformImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener listener) {
        this.transformImageListener = listener;
    }

    /**
     * 0 or less stands for the larger side of the screen.
     */
    public void setMaxBitmapSize(int maxBitmapSize) {
        this.maxBitmapSize = maxBitmapSize;
    }

    public int getMaxBitmapSize() {
        if (maxBitmapSize <= 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            return Math.max(metrics.widthPixels, metrics.heightPixels);
        }
        return maxBitmapSize;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        if (getWidth() > 0 && getHeight() > 0) {
            onImageLaidOut();
        } else {
            pendingLayout = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (pendingLayout && getWidth() > 0 && getHeight() > 0) {
            pendingLayout = false;
            onImageLaidOut();
        }
    }

    /**
     * Scales the picture to cover the view, centred.
     */
    protected void onImageLaidOut() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        float scale = Math.max(getWidth() / width, getHeight() / height);
        currentMatrix.reset();
        currentMatrix.postScale(scale, scale);
        currentMatrix.postTranslate((getWidth() - width * scale) / 2f, (getHeight() - height * scale) / 2f);
        setImageMatrix(currentMatrix);
        if (transformImageListener != null) {
            transformImageListener.onLoadComplete();
        }
    }

    public void postTranslate(float deltaX, float deltaY) {
        currentMatrix.postTranslate(deltaX, deltaY);
        setImageMatrix(currentMatrix);
    }

    public void postScale(float deltaScale, float px, float py) {
        currentMatrix.postScale(deltaScale, deltaScale, px, py);
        setImageMatrix(currentMatrix);
    }

    public void postRotate(float deltaAngle, float px, float py) {
        currentMatrix.postRotate(deltaAngle, px, py);
        setImageMatrix(currentMatrix);
    }

    /**
     * The scale of the matrix, read from its first column.
     */
    public float getCurrentScale() {
        float[] values = new float[9];
        currentMatrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    /**
     * The picture's bounds in view coordinates, or null before a picture is set.
     */
    protected RectF getImageBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        currentMatrix.mapRect(bounds);
        return bounds;
    }
}
