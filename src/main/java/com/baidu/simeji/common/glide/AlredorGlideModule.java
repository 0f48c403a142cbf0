/*
 * Configures Glide at startup: applyOptions sets where and how much it caches, and
 * registerComponents makes it fetch every GlideUrl through one OkHttp client. The disk cache is a
 * "glide" folder under the app's "gif" external files directory, and the memory cache gets a
 * quarter of the app's heap class.
 */
package com.baidu.simeji.common.glide;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.baidu.simeji.common.interceptor.ContextAwareInterceptor;
import com.baidu.simeji.common.interceptor.DefaultInterceptor;
import com.baidu.simeji.common.interceptor.ContextHeaderInterceptor;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class AlredorGlideModule implements com.bumptech.glide.module.GlideModule {

    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        String cacheDir = ExternalStrageUtil.getExternalFilesDir(context, "gif").getAbsolutePath();
        builder.setDiskCache(new DiskLruCacheFactory(cacheDir, "glide", DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE));

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass;
        // Apps that declare a large heap use the larger memory class, so the cache grows with the
        // heap the app can actually use.
        boolean hasLargeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        if (hasLargeHeap) {
            memoryClass = am.getLargeMemoryClass();
        } else {
            memoryClass = am.getMemoryClass();
        }
        // The memory class is in megabytes; with 256 the size is 268435456 bytes, and the cache
        // gets 67108864 (64 MB).
        long memorySize = memoryClass * 1024L * 1024L;
        builder.setMemoryCache(new LruResourceCache((int) (memorySize / 4)));
    }

    @Override
    public final void registerComponents(Context context, Glide registry) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A null cache turns off OkHttp's own HTTP cache, leaving caching to Glide; interceptors
        // run in the order they are added.
        builder.cache((Cache) null)
                .addInterceptor(new ContextHeaderInterceptor(context))
                .addInterceptor(new ContextAwareInterceptor(context))
                .addInterceptor(new DefaultInterceptor())
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(15L, TimeUnit.SECONDS)
                ;

        // Replaces Glide's default loader for GlideUrl models, so every network image load uses
        // this client and its 15-second timeouts.
        registry.register(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(builder.build()));
    }
}
