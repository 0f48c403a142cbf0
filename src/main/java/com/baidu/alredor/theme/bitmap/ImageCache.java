/*
 * Process-wide holder for decoded skin frames. It is a lazily created singleton that owns a
 * BitmapLruCache sized from the device memory class, alongside a static single-thread executor and
 * a SerialTaskQueue on which frame decodes run. put records the first frame's width and height,
 * which FrameHandler reads to seed its decode options. clearAll empties the pending tasks, the
 * cache and that recorded size.
 */
package com.baidu.alredor.theme.bitmap;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import app.context.FeatureGate;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ImageCache  {

    private static ImageCache instance;

     public static ImageCache getInstance(){
        if(instance==null){
            synchronized ( ImageCache.class){
                if(instance==null){
                    instance=new ImageCache();
                }
            }
        }
                return instance;
    }

    public static final Executor EXECUTOR = Executors.newSingleThreadScheduledExecutor();
    public static final SerialTaskQueue decodeQueue = new SerialTaskQueue(EXECUTOR);
    int height;
    BitmapCache cache;

    int width;

    private ImageCache(){
        // FeatureGate.appContext must be set before the first getInstance call.
        final Context context= FeatureGate.appContext;
        ActivityManager am = ((ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE));
        // Use 1/16th of the available memory for this memory cache, at most 8 MB.
        int memoryClass = am.getMemoryClass();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
                (context.getApplicationInfo().flags& ApplicationInfo.FLAG_LARGE_HEAP) != 0) {
                memoryClass = am.getLargeMemoryClass();
        }
        // Example: a memory class of 64 gives 4 MB, while 256 gives 16 MB, which is capped to 8
        // MB.
        int cacheSize = 1024 * 1024 * memoryClass / 16;
        if (cacheSize > 1024 * 1024 * 8)
            cacheSize = 1024 * 1024 * 8;
        this.cache = new BitmapLruCache(cacheSize);
    }

    public static void clearAll() {
        ImageCache.decodeQueue.queue.clear();
        if (instance != null) {
            instance.cache.clear();
            instance.height = 0;
            instance.width = 0;
        }
    }

    public final void put(String path, SkinFrame frame) {
        int w = frame.bitmap.getWidth();
        int h = frame.bitmap.getHeight();
        // Only the first frame, or the first after clearAll, sets the size; frames of other sizes
        // leave it unchanged.
        if (this.width <= 0||this.height <= 0) {
            this.width = w;
            this.height = h;
        }
        // Entries are keyed by Md5Utils.md5 of the path.
        this.cache.put(Md5Utils.md5(path), frame);
    }
}
