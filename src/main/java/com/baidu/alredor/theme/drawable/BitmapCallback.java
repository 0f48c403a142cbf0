/*
 * Receives a Bitmap through onLoaded once a drawable's image has loaded.
 */
package com.baidu.alredor.theme.drawable;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onLoaded(Bitmap bitmap);
}
