/*
 * Supplies a Glide bitmap transformation that redraws an image onto a same-sized ARGB_8888 bitmap
 * with rounded corners. The radius is given in dp, converted to pixels once at construction, and
 * is part of the cache id so different roundings are cached apart.
 */
package app.emoji.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.baidu.alredor.common.util.DisplayUtils;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public final class ImageTransforms {

    public static final class RoundedCornersTransformation extends BitmapTransformation {
        private float radius = 0f;

        public RoundedCornersTransformation(Context context, int radius) {
            super(context);
            // Kept in pixels as returned by dipToPx for this context, so transform uses it
            // directly.
            this.radius = DisplayUtils.dipToPx(context, radius);
        }

        @Override
        public final String getId() {
            // The radius is rounded here, so radii less than half a pixel apart share one id and
            // one cache entry.
            return getClass().getName() + Math.round(this.radius);
        }

        @Override
        public final Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
            if (bitmap == null) {
                return null;
            } else {
                // The output keeps the source size and ignores outWidth and outHeight; a pooled
                // bitmap is reused when one fits, otherwise a new one is created.
                Bitmap roundCornerBitmap = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                if (roundCornerBitmap == null) {
                    roundCornerBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                }
                Canvas canvas = new Canvas(roundCornerBitmap);
                Paint paint = new Paint();
                // The clamped shader paints source pixels only where the round rect is drawn, so
                // the cut-off corners are left undrawn.
                paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                paint.setAntiAlias(true);
                canvas.drawRoundRect(new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
                return roundCornerBitmap;
            }
        }
    }
}
