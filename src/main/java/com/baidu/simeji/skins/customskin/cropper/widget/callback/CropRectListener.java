package com.baidu.simeji.skins.customskin.cropper.widget.callback;

import android.graphics.RectF;

/**
 * Told the crop rectangle, in the overlay's coordinates, whenever the overlay changes it.
 */
public interface CropRectListener {
    void onCropRectUpdated(RectF cropRect);
}
