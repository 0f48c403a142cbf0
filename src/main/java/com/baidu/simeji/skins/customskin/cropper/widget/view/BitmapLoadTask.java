/*
 * Loads a picture for the cropper without decoding it at full size. doInBackground first decodes
 * only the bounds, picks a power-of-two sample size from them, then decodes again with that size;
 * each pass opens its own stream through decode. onPostExecute calls onFailure for a null bitmap
 * and onBitmapLoaded otherwise. A null bitmap comes from a null uri, an unopenable stream, an
 * IOException or an OutOfMemoryError.
 */
package com.baidu.simeji.skins.customskin.cropper.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the picture at the input uri off the main thread, sampled down so that neither side is
 * much above the maximum size, and hands it to the callback.
 */
public final class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {

    private final Context context;
    private final Uri inputUri;
    private final int maxWidth;
    private final int maxHeight;
    private final TransformImageLoadCallback callback;

    /**
     * outputUri is where a cropped result goes; the picture is read from inputUri only.
     */
    public BitmapLoadTask(Context context, Uri inputUri, Uri outputUri, int maxWidth, int maxHeight,
                          TransformImageLoadCallback callback) {
        // The application context keeps the task from holding on to an Activity while it runs.
        this.context = context.getApplicationContext();
        this.inputUri = inputUri;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        if (inputUri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(options);
            int sampleSize = 1;
            // Doubles the sample while half of it would still reach the limit. Width 4000 with
            // maxWidth 1000: 4000/2=2000 gives 2, 4000/4=1000 gives 4, 4000/8=500 stops, so the
            // result is 1000px wide. A maximum of zero or less turns off that side's check.
            while ((maxWidth > 0 && options.outWidth / (sampleSize * 2) >= maxWidth)
                    || (maxHeight > 0 && options.outHeight / (sampleSize * 2) >= maxHeight)) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            return decode(options);
        } catch (IOException | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        // A fresh stream is opened for each pass, because the bounds pass has already read the
        // first one.
        InputStream stream = context.getContentResolver().openInputStream(inputUri);
        if (stream == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            // Closing in finally releases the stream even when decoding throws.
            stream.close();
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null) {
            callback.onFailure();
        } else {
            callback.onBitmapLoaded(bitmap);
        }
    }
}
