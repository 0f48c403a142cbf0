/*
 * Blurs a bitmap and returns a new blurred bitmap, using either a RenderScript intrinsic or a CPU
 * stack blur. blur sends small bitmaps to blurCpu, and also every call made while the
 * "key_fastblur_renderscript" preference is false; other calls go to blurRenderScript. Any
 * exception turns that preference off and retries on the CPU. blurRenderScript may first scale the
 * bitmap down and convert it to ARGB_8888, and it recycles only the intermediate bitmaps it made
 * itself. blurCpu runs a horizontal pass and then a vertical sliding-window pass over packed ARGB
 * ints, keeping each pixel's alpha.
 */
package com.baidu.alredor.common.blur;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.baidu.alredor.common.util.ImageUtil;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

import java.lang.reflect.Array;

public final class BitmapBlur {

    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        try {
            if (AlredorMultiProcessPreference.getBooleanPreference(context.getApplicationContext(), "key_fastblur_renderscript", true)) {
                // Bitmaps under 30720 bytes go to the CPU; an 80x96 ARGB_8888 bitmap is exactly
                // 30720 bytes, so it goes to RenderScript.
                return bitmap.getByteCount() < 30720 ? blurCpu(bitmap, radius) : blurRenderScript(context, bitmap, radius);
            } else {
                return blurCpu(bitmap, radius);
            }
        } catch (Exception e) {
            // RenderScript failed once: switch it off for later calls
            AlredorMultiProcessPreference.saveBooleanPreference(context.getApplicationContext(), "key_fastblur_renderscript", false);
            return blurCpu(bitmap, radius);
        }
    }

    private static Bitmap blurRenderScript(Context context, Bitmap bitmap, int rsRadius) {
        boolean requestCrop = false;
        // the intrinsic blur is limited to radius 25, so larger radii scale the bitmap down instead
        if (rsRadius > 25) {
            float f = rsRadius;
            // Scale factor is 25/radius; for radius 50 the factor is 0.5 and the radius becomes
            // 25, and a 400x300 bitmap is scaled to 200x150, so the returned bitmap is smaller
            // than the input.
            float min = Math.min(1.0f, Math.max(0.0f, ((float) 25) / f));
            if (min >= 1.0f) {
                min = 1.0f;
            }
            rsRadius = Math.max(25, (int) (f * min));
            Matrix matrix = new Matrix();
            matrix.postScale(min, min);
            // This scaled copy belongs to this method, which is why requestCrop is set; the
            // caller's bitmap is never recycled here.
            bitmap = ImageUtil.cropBitmap(bitmap, 0.0f, 0.0f, (int) (((float) bitmap.getWidth()) * min), (int) (((float) bitmap.getHeight()) * min), matrix, Bitmap.Config.ARGB_8888);
            requestCrop = true;
        }
        // RGB_565 pixels are two bytes, so they are converted to ARGB_8888 to match the four-byte
        // U8_4 element used below; a scaled copy made above is recycled once the conversion
        // exists.
        if (bitmap.getConfig() == Bitmap.Config.RGB_565) {
            Bitmap cropBitmap = ImageUtil.cropBitmap(bitmap, 0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            if (requestCrop) {
                bitmap.recycle();
            }
            bitmap = cropBitmap;
            requestCrop = true;
        }
        RenderScript create = null;
        Allocation createFromBitmap = null;
        Allocation createTyped = null;
        ScriptIntrinsicBlur blurScript = null;
        try {
            // The writable output copy is made from the bitmap actually fed to the script, so its
            // size and config match the output allocation that copyTo fills.
            Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
            create = RenderScript.create(context);
            createFromBitmap = Allocation.createFromBitmap(create, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            // The output allocation is empty but has the same type, and so the same dimensions, as
            // the input allocation.
            createTyped = Allocation.createTyped(create, createFromBitmap.getType());
            // The intrinsic accepts only U8_4 or U8 elements and throws otherwise.
            blurScript = ScriptIntrinsicBlur.create(create, Element.U8_4(create));
            blurScript.setRadius(rsRadius);
            blurScript.setInput(createFromBitmap);
            blurScript.forEach(createTyped);
            // The output element must fit the bitmap config, and width and height must match,
            // before pixels are copied out.
            createTyped.copyTo(copy);
            return copy;
        } finally {
            if (blurScript != null) {
                blurScript.destroy();
            }
            if (createTyped != null) {
                createTyped.destroy();
            }
            if (createFromBitmap != null) {
                createFromBitmap.destroy();
            }
            if (create != null) {
                create.destroy();
            }
            if (requestCrop) {
                bitmap.recycle();
            }
        }
    }

    // stack blur on the CPU: a horizontal pass followed by a vertical pass
    @SuppressLint({"NewApi"})
    private static Bitmap blurCpu(Bitmap bitmap, int radius) {
        // Radii above 25 are clamped, not handled by scaling as on the RenderScript path; a radius
        // of zero or less returns null after the copy is made.
        if (radius > 25) {
            radius = 25;
        }
        Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
        if (radius <= 0) {
            return null;
        }
        int width = copy.getWidth();
        int height = copy.getHeight();
        int size = width * height;
        int[] pixels = new int[size];
        copy.getPixels(pixels, 0, width, 0, 0, width, height);
        int wm = width - 1;
        int hm = height - 1;
        // The window holds div pixels with triangular weights r1-|k|; radius 1 gives div 3 and
        // weights 1,2,1.
        int div = (radius + radius) + 1;
        int[] red = new int[size];
        int[] green = new int[size];
        int[] blue = new int[size];
        int[] vmin = new int[Math.max(width, height)];
        int half = (div + 1) >> 1;
        // divSum equals (radius+1)^2, the sum of all weights, so dv maps a weighted channel sum to
        // its average; for radius 1 divSum is 4 and dv has 1024 entries, covering the largest sum
        // 255*4=1020.
        int divSum = half * half;
        int dvLength = divSum * 256;
        int[] dv = new int[dvLength];
        for (int k = 0; k < dvLength; k++) {
            dv[k] = k / divSum;
        }
        // Circular buffer of the pixels in the window, one red, green, blue triple per slot.
        int[][] stack = (int[][]) Array.newInstance(Integer.TYPE, new int[]{div, 3});
        int r1 = radius + 1;
        int yi = 0;
        int yw = 0;
        for (int y = 0; y < height; y++) {
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            // Primes the window for x=0: positions left of the row repeat its first pixel. The
            // inSums hold the values right of centre; the outSums hold the centre and left values.
            for (int k = -radius; k <= radius; k++) {
                int pixel = pixels[yi + Math.min(wm, Math.max(k, 0))];
                int[] sir = stack[k + radius];
                sir[0] = (pixel & 16711680) >> 16;
                sir[1] = (pixel & 65280) >> 8;
                sir[2] = pixel & 255;
                int weight = r1 - Math.abs(k);
                rsum += sir[0] * weight;
                gsum += sir[1] * weight;
                bsum += sir[2] * weight;
                if (k > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }
            int stackPointer = radius;
            for (int x = 0; x < width; x++) {
                // Stores the row average, then slides the window: the sum drops the outgoing half,
                // and the oldest slot leaves the outSums and is refilled with the pixel entering
                // on the right.
                red[yi] = dv[rsum];
                green[yi] = dv[gsum];
                blue[yi] = dv[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                int[] sir = stack[((stackPointer - radius) + div) % div];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                if (y == 0) {
                    // The clamped index of the pixel radius+1 to the right is computed on the
                    // first row only and reused for every later row.
                    vmin[x] = Math.min(x + radius + 1, wm);
                }
                int pixel = pixels[yw + vmin[x]];
                sir[0] = (pixel & 16711680) >> 16;
                sir[1] = (pixel & 65280) >> 8;
                sir[2] = pixel & 255;
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                // The new centre slot moves from the incoming half to the outgoing half, so the
                // sums stay consistent for the next x.
                stackPointer = (stackPointer + 1) % div;
                sir = stack[stackPointer % div];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                yi++;
            }
            yw += width;
        }
        // Vertical pass over the horizontal results in red, green and blue, with the same window
        // steps for each column.
        for (int x = 0; x < width; x++) {
            int k = -radius;
            int yp = k * width;
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            for (; k <= radius; k++) {
                // yp starts radius rows above the top, and max clamps those rows to row 0; yp
                // stops advancing at row hm, so a short image repeats its last row.
                int index = Math.max(0, yp) + x;
                int[] sir = stack[k + radius];
                sir[0] = red[index];
                sir[1] = green[index];
                sir[2] = blue[index];
                int weight = r1 - Math.abs(k);
                rsum += red[index] * weight;
                gsum += green[index] * weight;
                bsum += blue[index] * weight;
                if (k > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
                if (k < hm) {
                    yp += width;
                }
            }
            int index = x;
            int stackPointer = radius;
            for (int y = 0; y < height; y++) {
                // keep the original alpha
                pixels[index] = (pixels[index] & -16777216) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                int[] sir = stack[((stackPointer - radius) + div) % div];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                if (x == 0) {
                    // Stored as a row offset (row times width), computed in the first column and
                    // reused for every column.
                    vmin[y] = Math.min(y + r1, hm) * width;
                }
                int next = vmin[y] + x;
                sir[0] = red[next];
                sir[1] = green[next];
                sir[2] = blue[next];
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                stackPointer = (stackPointer + 1) % div;
                sir = stack[stackPointer];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                index += width;
            }
        }
        // The blurred pixels go into the copy, and the input bitmap is left unchanged.
        copy.setPixels(pixels, 0, width, 0, 0, width, height);
        return copy;
    }
}
