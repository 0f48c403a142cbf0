package com.zalbetia.start;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.facebook.imagepipeline.nativecode.NativeJpegTranscoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The host has no native libraries: Fresco's JPEG transcoder (libnative-imagetranscoder on a device)
 * decodes, turns, scales by a numerator of eighths and encodes again with Android's own codecs here.
 */
@Implements(value = NativeJpegTranscoder.class, isInAndroidSdk = false)
public class ShadowNativeJpegTranscoder {

    /** Per EXIF orientation 1..8: the clockwise turn, and whether a mirror follows it. */
    private static final int[] TURN = {0, 0, 0, 180, 180, 90, 90, 270, 270};
    private static final boolean[] MIRROR = {false, false, true, false, true, true, false, true, false};

    @Implementation
    protected static void nativeTranscodeJpeg(InputStream in, OutputStream out, int rotationAngle,
            int scaleNumerator, int quality) throws IOException {
        transcode(in, out, rotationAngle, false, scaleNumerator, quality);
    }

    @Implementation
    protected static void nativeTranscodeJpegWithExifOrientation(InputStream in, OutputStream out,
            int exifOrientation, int scaleNumerator, int quality) throws IOException {
        transcode(in, out, TURN[exifOrientation], MIRROR[exifOrientation], scaleNumerator, quality);
    }

    private static void transcode(InputStream in, OutputStream out, int turn, boolean mirror,
            int scaleNumerator, int quality) throws IOException {
        Bitmap source = BitmapFactory.decodeStream(in);
        if (source == null) {
            throw new IOException("not a picture");
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scaleNumerator / 8f, scaleNumerator / 8f);
        matrix.postRotate(turn);
        if (mirror) {
            matrix.postScale(-1, 1);
        }
        Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true)
                .compress(Bitmap.CompressFormat.JPEG, quality, out);
    }
}
