/*
 * Maps an image URL or local path to its file in the Glide disk cache under the GIF directory,
 * downloads URLs through Glide, and clears Glide's memory cache. cacheDir is shared static state
 * filled at class load and filled again whenever it is empty.
 */
package com.baidu.alredor.common.util;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.simeji.common.glide.CacheKeyHasher;
import com.baidu.simeji.inputview.convenient.gif.data.GifDataManager;
import com.baidu.alredor.util.DebugLog;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.concurrent.ExecutionException;

public final class GlideUtils {
    private static String cacheDir = GifDataManager.getGifDir();

    public static String getCacheFilePath(String url) {
        if (!url.startsWith("http")) {
            url = "file://" + url;
        }
        return getGlideCacheFilePath(url);
    }

    private static String getGlideCacheFilePath(String url) {
        if (DebugLog.DEBUG) {
            DebugLog.d("GlideUtils", "getGlideCacheFilePath() called with: url = [" + url + "]");
        }

        String key = CacheKeyHasher.hashKey(url);
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        if (TextUtils.isEmpty(cacheDir)) {
            cacheDir = GifDataManager.getGifDir();
        }
        // The cached file name is the hashed key followed by .0. Returns null when no such file
        // exists or when the key is empty.
        String path = cacheDir + "/glide/" + key + ".0";
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (file.exists()) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * 此方法必须在子线程中调用,否则会阻塞主线程
     */
    public static File downloadFile(Context context, String url) {
        // Blocks until Glide finishes. Integer.MIN_VALUE for both sizes asks for the original
        // size. Interruption or failure returns null.
        com.bumptech.glide.request.FutureTarget<File> target = Glide.with(context).load(url).downloadOnly(
                Integer.MIN_VALUE, Integer.MIN_VALUE);
        try {
            return target.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void clearCache() {
        try {
            // Acts only on the main thread and does nothing on other threads. Any Throwable is
            // printed and swallowed.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.with(App.getInstance()).onDestroy();
                Glide.get(App.getInstance()).clearMemory();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
