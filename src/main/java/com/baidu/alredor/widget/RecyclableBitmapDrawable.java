package com.baidu.alredor.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable whose bitmap the theme may recycle while views still hold the drawable: once
 * the bitmap is recycled the drawable draws nothing instead of failing.
 */
public class RecyclableBitmapDrawable extends BitmapDrawable {
    public RecyclableBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap bitmap = getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        super.draw(canvas);
    }
}
