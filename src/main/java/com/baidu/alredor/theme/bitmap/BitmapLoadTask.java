/*
 * Loads one frame image off the main thread and hands it to a FrameListener on the main thread.
 * doInBackground runs loadBitmap, which returns a frame already held in the shared ImageCache
 * cache under the MD5 of the path, or else decodes the asset or file and puts it into ImageCache.
 * Before decoding it asks the cache for a reusable frame and sets that frame's bitmap as inBitmap
 * on the options passed to the constructor, so the task changes those options. onPostExecute
 * passes the result to deliverResult, which calls onFrameLoaded or onFailed.
 */
package com.baidu.alredor.theme.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.baidu.alredor.util.DebugLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapLoadTask extends AsyncTask<String, Integer, SkinFrame> {

    private FrameListener callback;
    private Context context;
    private BitmapFactory.Options options;

    /**
     * @param context  context
     * @param callback receives the loaded frame, or the failure
     */
    BitmapLoadTask(Context context, FrameListener callback, BitmapFactory.Options options) {
        this.context = context;
        this.callback = callback;
        this.options = options;
    }

    /**
     * @param strings the first element is the path to load
     * @return the cached or decoded frame, or null
     */
    protected SkinFrame loadBitmap(String... strings) {
        // A missing or empty path is a caller error and is thrown, not reported through the
        // callback.
        if (strings.length <= 0 || TextUtils.isEmpty(strings[0])) {
            throw new IllegalArgumentException("FrameTask execute without path param!");
        }
        String md5 = Md5Utils.md5(strings[0]);
        // First：try to load from Cache
        SkinFrame frame = ImageCache.getInstance().cache.get(md5);
        if (frame != null) {
            return frame;
        }
        // Any reusable frame found is handed to the decoder through inBitmap, so the decode can
        // write into that bitmap's memory.
        SkinFrame reusable = ImageCache.getInstance().cache.getReusable(this.options);
        if (reusable != null) {
            this.options.inBitmap = reusable.bitmap;
        }
        // Second：try to decode source
        frame = decodeSource(strings[0]);
        if (frame != null) {
            ImageCache.getInstance().put(strings[0], frame);
            return frame;
        }
        return null;
    }

    @Override
    protected final SkinFrame doInBackground(String[] strings) {
        return loadBitmap(strings);
    }

    protected void deliverResult(SkinFrame frame) {
        // With no callback the result is dropped; a null frame means neither the cache nor
        // decoding produced a bitmap.
        if (callback != null) {
            if (frame != null) {
                callback.onFrameLoaded(frame);
            } else {
                callback.onFailed();
            }
        }
    }

    @Override
    protected final void onPostExecute(SkinFrame frame) {
        deliverResult(frame);
    }

    SkinFrame decodeSource(String path) {
        if (path.startsWith("assets://")) {
            InputStream inputStream = null;
            try {
                String subPath = path.substring("assets://".length());
                inputStream = context.getAssets().open(subPath);
                if (inputStream != null) {
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                    return bitmap != null ? new SkinFrame(bitmap) : null;
                } else {
                    return null;
                }
            } catch (Exception e) {
                DebugLog.e(e);
                return null;
            } finally {
                // The stream is closed on every exit, including when decoding throws.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            try {
                File file = new File(path);
                // A missing file or a directory returns null without calling the decoder.
                if (!file.exists() || file.isDirectory()) {
                    return null;
                }
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                return bitmap != null ? new SkinFrame(bitmap) : null;

            } catch (Throwable e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
