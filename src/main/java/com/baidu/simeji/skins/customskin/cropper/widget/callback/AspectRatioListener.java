package com.baidu.simeji.skins.customskin.cropper.widget.callback;

/**
 * Told the aspect ratio of the crop bounds when the image view sets it.
 */
public interface AspectRatioListener {
    void onAspectRatioChanged(float cropRatio);
}
