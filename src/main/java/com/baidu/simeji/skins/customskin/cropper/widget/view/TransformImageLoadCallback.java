package com.baidu.simeji.skins.customskin.cropper.widget.view;

import android.graphics.Bitmap;

/**
 * Hands the decoded bitmap to the image view, or reports the failure to its listener.
 */
public final class TransformImageLoadCallback {

    private final TransformImageView imageView;

    public TransformImageLoadCallback(TransformImageView imageView) {
        this.imageView = imageView;
    }

    public void onBitmapLoaded(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void onFailure() {
        if (imageView.transformImageListener != null) {
            imageView.transformImageListener.onLoadFailure();
        }
    }
}
