/*
 * Saves, decodes, scales, crops and converts Android bitmaps. Saving picks PNG or JPEG from the
 * bitmap's alpha, and the SD-card variant writes only when external storage is available. Decoding
 * follows one path: read the EXIF rotation, decode the bounds only, choose a power-of-two sample
 * size from the rotated dimensions, decode, rotate, then scale or crop to the requested size.
 * rotateBitmap and resizeBitmap recycle their input whenever they return a different bitmap, so
 * callers must use only the returned one.
 */
package com.baidu.alredor.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.alredor.util.DebugLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImageUtil {
    /**
     * Preferred decode config: 16 bits per pixel with no alpha channel. It is also the fallback
     * when a decoded bitmap reports no config.
     */
    public static final Bitmap.Config defaultConfig = Bitmap.Config.RGB_565;

    public static void saveBitmapToDir(Bitmap bitmap, String dir, String name) {
        saveBitmapIfSdCardAvailable(bitmap, dir + "/" + name);
    }

    public static boolean saveBitmap(Bitmap bitmap, String dirPath) {
        return saveBitmapIfSdCardAvailable(bitmap, dirPath);
    }

    /**
     * Returns false without touching the disk when external storage is unavailable. A failure to
     * create the file is only printed and the write is still attempted, so writeBitmap alone
     * decides the result.
     */
    private static boolean saveBitmapIfSdCardAvailable(Bitmap bitmap, String path) {
        boolean result = false;
        if (ExternalStrageUtil.checkSDCardAvailable()) {
            try {
                FileUtils.ensureFileExist(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            File f = new File(path);
            try {
                writeBitmap(bitmap, f);
                result = true;
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        }
        return result;
    }


    public static boolean saveBitmapAt(Bitmap bitmap, String path) {
        return saveBitmapToPath(bitmap, path);
    }

    /**
     * Works like saveBitmapIfSdCardAvailable, but without the storage check.
     */
    private static boolean saveBitmapToPath(Bitmap bitmap, String path) {
        boolean result = false;
        try {
            FileUtils.ensureFileExist(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        File f = new File(path);
        try {
            writeBitmap(bitmap, f);
            result = true;
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }


    public static void saveBitmap(Bitmap bitmap, File file) {
        try {
            writeBitmap(bitmap, file);
        } catch (RuntimeException e) {
            // already printed by writeBitmap
        }
    }

    /**
     * The format follows the bitmap, not the file name. Bitmaps with alpha become PNG so
     * transparency survives, and opaque ones become JPEG at quality 100. Errors are printed and
     * rethrown unchecked, and the stream is always closed.
     */
    private static void writeBitmap(Bitmap bitmap, File file) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            boolean written;
            if (bitmap.hasAlpha())
                written = bitmap.compress(CompressFormat.PNG, 100, fos);
            else
                written = bitmap.compress(CompressFormat.JPEG, 100, fos);
            fos.flush();
            if (!written)
                throw new IOException("compress returned false");
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Scales to exactly width pixels while keeping the aspect ratio, and rounds the height: a
     * 400x301 source at width 200 gives scale 0.5 and height (int)(150.5 + 0.5) = 151. The source
     * bitmap is not recycled.
     */
    public static Bitmap scaleBitmapToWidth(Bitmap bitmap, int width) {
        Matrix mx = new Matrix();
        float scale;
        scale = width * 1.0f / bitmap.getWidth();
        mx.postScale(scale, scale);
        Bitmap dstbmp = Bitmap.createBitmap(width, (int) (scale * bitmap.getHeight() + 0.5), bitmap.getConfig());
        Canvas canvas = new Canvas(dstbmp);
        canvas.drawBitmap(bitmap, mx, null);
        return dstbmp;
    }

    public static Bitmap cropBitmap(Bitmap bitmap, float left, float top, float width, float height) {
        return cropBitmap(bitmap, left, top, width, height, bitmap.getConfig());
    }

    public static Bitmap cropBitmap(Bitmap bitmap, float left, float top, float width, float height, Bitmap.Config config) {
        return cropBitmap(bitmap, left, top, width, height, null, config);
    }

    /**
     * Translating by (-left, -top) puts source point (left, top) at the output's origin, so the
     * output shows the width x height window that starts there, with the optional matrix applied
     * after the shift. Sizes are truncated and clamped to at least 1, and parts of the window
     * outside the source stay blank.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, float left, float top, float width, float height, Matrix matrix, Bitmap.Config config) {
        Bitmap cropBmp = Bitmap.createBitmap((int)((width <= 0) ? 1 : width), (int)((height <= 0) ? 1 : height), config);
        Canvas c = new Canvas(cropBmp);
        c.save();
        c.translate(-left, -top);
        if (matrix != null) {
            c.drawBitmap(bitmap, matrix, null);
        } else {
            c.drawBitmap(bitmap, 0f, 0f, null);
        }
        c.restore();

        return cropBmp;
    }

    public static Bitmap loadBitmap(Uri uri, int desWidth) {
        return decodeUriBitmap(uri, desWidth);
    }

    /**
     * Decodes uri.getPath(), so it works only for file-path URIs. The output always ends exactly
     * desWidth wide, with the height set by the aspect ratio, and any exception returns null. For
     * example, a 4000x3000 unrotated file with desWidth 1000 samples at 4, decodes to 1000x750 and
     * scales by 1.0.
     */
    private static Bitmap decodeUriBitmap(Uri uri, int desWidth) {
        Bitmap desBitmap = null;
        try {
            String path = uri.getPath();
            Options opts = new Options();
            opts.inPreferredConfig = defaultConfig;
            int degree = readExifRotation(path);
            // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
            opts.inJustDecodeBounds = true;
            decodeFile(path, opts);
            int w = opts.outWidth;
            int h = opts.outHeight;
            opts.inJustDecodeBounds = false;
            // A quarter turn swaps the axes, so sampling uses the dimensions the image will have
            // after rotation.
            if (degree == 90 || degree == 270) {
                opts.inSampleSize = calculateInSampleSize(h, w, desWidth, -1);
            } else {
                opts.inSampleSize = calculateInSampleSize(w, h, desWidth, -1);
            }
            
            desBitmap = decodeFile(path, opts);

            desBitmap = rotateBitmap(desBitmap, degree);
            
            if (null != desBitmap) {
                Bitmap dstBmp = null;
                Matrix mx = new Matrix();
                float scale = desWidth * 1.0f / desBitmap.getWidth();
                mx.postScale(scale, scale);
                int dstHeight = (int) (scale * desBitmap.getHeight());
                Bitmap.Config config = desBitmap.getConfig();
                // A very wide image can scale to height 0; in that case the rotated, unscaled
                // bitmap is returned.
                if (dstHeight > 0) {
                    if (config != null) {
                        dstBmp = Bitmap.createBitmap(desWidth, dstHeight, config);
                    } else {
                        dstBmp = Bitmap.createBitmap(desWidth, dstHeight, defaultConfig);
                    }

                }
                if (null == dstBmp) {
                    return desBitmap;
                }
                Canvas canvas = new Canvas(dstBmp);
                canvas.drawBitmap(desBitmap, mx, null);
                // The sampled intermediate is no longer needed once it has been drawn into the
                // scaled copy.
                if (desBitmap != null && !desBitmap.isRecycled()) {
                    desBitmap.recycle();
                }
                desBitmap = dstBmp;
            }
        } catch (Exception e) {
            desBitmap = null;
            e.printStackTrace();
        }
        return desBitmap;
    }

    /**
     * Maps the EXIF orientation to clockwise degrees. Only the three plain rotations count; flips,
     * a missing tag, a missing file or unreadable EXIF data all give 0.
     */
    private static int readExifRotation(String filepath) {
        ExifInterface exif = null;
        try {
            if (!TextUtils.isEmpty(filepath) && FileUtils.checkFileExist(filepath)) {
                exif = new ExifInterface(filepath);
            }
        } catch (IOException e) {
            // unreadable EXIF data: treat the image as unrotated
        }
        int degrees = 0;
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degrees = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degrees = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degrees = 270;
                        break;
                }
            }
        }

        return degrees;
    }

    /**
     * Returns src untouched when it is null or the angle is 0. Otherwise src is recycled whenever
     * createBitmap returns a new bitmap.
     */
    private static Bitmap rotateBitmap(Bitmap src, int degree) {
        if (null == src || 0 == degree)
            return src;
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap dstBmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        if (dstBmp != src) {
            src.recycle();
        }

        return dstBmp;
    }

    /**
     * A width or height of 0 or less leaves that side unconstrained, and the other side then only
     * shrinks, never grows. With both sides set, the source is centre-cropped to the target's
     * aspect ratio and the target is shrunk so neither side exceeds the source. src is recycled
     * whenever a new bitmap is returned.
     */
    public static Bitmap resizeBitmap(Bitmap src, int width, int height) {
        if (src == null || src.isRecycled())
            return src;
        int w = src.getWidth();
        int h = src.getHeight();
        if (!((width > 0) || (height > 0)) || (width == w && height == h)) {
            return src;
        }

        int x0 = 0, y0 = 0, x1 = w, y1 = h;
        int newW = width;
        int newH = height;

        // Height-only example: a 400x300 source with height 100 gives newW = 400 * 100 / 300 =
        // 133.
        if (newW <= 0) {
            if (h > newH) {
                newW = w * newH / h;
            } else {
                return src;
            }
        } else if (newH <= 0) {
            if (w > newW) {
                newH = h * newW / w;
            } else {
                return src;
            }
        } else {
            // Shrink the target to fit the source, then center-crop the source to the target's aspect
            if (newW * h > w * newH) {
                // The target is wider than the source: for a 100x100 source and target 400x200,
                // fitW = 100 and newH = 50, and source rows 25 to 75 are drawn into a 100x50
                // bitmap.
                int fitW = Math.min(newW, w);
                newH = newH * fitW / newW;
                int srcH = w * newH / fitW;
                y0 = (h - srcH) / 2;
                y1 = (h + srcH) / 2;
                newW = fitW;
            } else {
                // The target is taller or has the same aspect: for a 1000x500 source and target
                // 200x200, fitH = 200 and srcW = 500, and source columns 250 to 750 are drawn into
                // a 200x200 bitmap.
                int fitH = Math.min(newH, h);
                newW = newW * fitH / newH;
                int srcW = h * newW / fitH;
                x0 = (w - srcW) / 2;
                x1 = (w + srcW) / 2;
                newH = fitH;
            }
        }
        // The integer divisions above can round a side down to 0, and createBitmap needs at least
        // 1.
        if (newW <= 0)
            newW = 1;
        if (newH <= 0)
            newH = 1;
        // A bitmap whose config is unknown is drawn into ARGB_8888.
        Bitmap.Config config = null;
        if (src.getConfig() != null) {
            config = src.getConfig();
        } else {
            config = Bitmap.Config.ARGB_8888;
        }

        Bitmap dstBmp = Bitmap.createBitmap(newW, newH, config);

        Canvas canvas = new Canvas(dstBmp);
        canvas.drawBitmap(src, new Rect(x0, y0, x1, y1), new RectF(0, 0, newW, newH), null);
        src.recycle();
        return dstBmp;
    }

    /**
     * Returns a power of two, doubling while the halved dimensions divided by the current sample
     * still meet the request, so the decoded image stays at least the requested size. With both
     * requests set, both sides must qualify; with neither positive, the result is 1, and an
     * original size of 0 also gives 1. Example: width 4000 and request 1000 give a half of 2000;
     * 2000 / 1 and 2000 / 2 are both at least 1000, so the sample doubles to 4, then stops because
     * 2000 / 4 = 500.
     */
    public static int calculateInSampleSize(
            int origW, int origH, int destReqW, int destReqH) {
        // Raw height and width of image
        int height = origH;
        int width = origW;
        int inSampleSize = 1;
        int reqWidth = destReqW;
        int reqHeight = destReqH;

        if (reqWidth <= 0 && reqHeight <= 0)
            return 1;
        int halfHeight = height / 2;
        int halfWidth = width / 2;
        if (reqWidth <= 0) {
            while ((halfHeight / inSampleSize) >= reqHeight) {
                inSampleSize *= 2;
            }
        } else if (reqHeight <= 0) {
            while ((halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        } else {
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * A BitmapDrawable yields the bitmap it holds, returned directly. Any other drawable is drawn
     * into a new ARGB_8888 bitmap of its intrinsic size, at least 2x2, because drawables without
     * an intrinsic size report -1. setBounds changes the drawable's bounds as a side effect, and a
     * creation or drawing failure returns null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = Math.max(drawable.getIntrinsicWidth(), 2);
            int height = Math.max(drawable.getIntrinsicHeight(), 2);
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);

            } catch (Exception e) {
                bitmap = null;
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Path of the img_save subfolder inside the external cache directory; the folder is not
     * created here.
     */
    public static String getImageSaveDir(Context ctx) {
        return ExternalStrageUtil.getExternalCacheDir(ctx) + File.separator + "img_save";

    }

    public static boolean isBitmapValid(Bitmap bmp) {
        return bmp != null && bmp.getWidth() > 0 && bmp.getHeight() > 0;
    }

    /**
     * An empty path returns null. Before KitKat the file is decoded by path; from KitKat on it is
     * streamed through a 16 KB buffer, falling back to decoding by path if opening the stream
     * throws. With inJustDecodeBounds set, the result is null and only the size fields of opt are
     * filled.
     */
    public static Bitmap decodeFile(String pathName, Options opt) {
        if (TextUtils.isEmpty(pathName))
            return null;
        if (DebugLog.DEBUG)
            DebugLog.d("ImageUtil", "currentThread = " + Thread.currentThread().getName() + ", decodeFile path = " + pathName);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return BitmapFactory.decodeFile(pathName, opt);
        } else {
            FileInputStream input = null;
            Bitmap bitmap;
            try {
                input = new FileInputStream(pathName);
                bitmap = decodeStream(input, opt);
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = BitmapFactory.decodeFile(pathName, opt);
            } finally {
                IoUtils.close(input);
            }
            return bitmap;
        }
    }

    /**
     * Decoding exceptions are printed and give null; the buffered wrapper is closed either way.
     */
    private static Bitmap decodeStream(InputStream is, Options opt) {
        Bitmap bitmap = null;
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(is, 16 * 1024);
            bitmap = BitmapFactory.decodeStream(bis, null, opt);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            IoUtils.close(bis);
        }
        return bitmap;
    }

    /**
     * Follows the same pipeline as decodeUriBitmap but ends in resizeBitmap, so each positive
     * request bounds its side and two together centre-crop. With neither request positive, the
     * full image is decoded and only rotated.
     */
    public static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) {
        Options opt = new Options();
        opt.inPreferredConfig = defaultConfig;
        int degree = readExifRotation(path);
        if (reqWidth > 0 || reqHeight > 0) {
            opt.inJustDecodeBounds = true;
            decodeFile(path, opt);
            int w = opt.outWidth;
            int h = opt.outHeight;
            opt.inJustDecodeBounds = false;
            if (degree == 90 || degree == 270) {
                opt.inSampleSize = calculateInSampleSize(h, w, reqWidth, reqHeight);
            } else {
                opt.inSampleSize = calculateInSampleSize(w, h, reqWidth, reqHeight);
            }
        }
        Bitmap bmp = decodeFile(path, opt);
        bmp = rotateBitmap(bmp, degree);
        bmp = resizeBitmap(bmp, reqWidth, reqHeight);
        return bmp;
    }

}
