/*
 * Lazily creates the shared DiskStringCache, calling init with the application context first if no
 * config exists yet. Calling init after the cache exists does not change that cache.
 */
package com.baidu.simeji.common.cache;

import android.content.Context;

import com.baidu.alredor.AppConfig;
import com.baidu.alredor.common.cache.StringCache2;

public final class StringCacheManager {

    private static DiskStringCache instance;

    private static StringCache2.CacheConfig params;

    public static StringCache<String> getStringCache() {
        if (instance == null) {
            if (params == null) {
                init(AppConfig.getAppContext());
            }
            instance = DiskStringCache.getInstance(params);
        }
        return instance;
    }

    public static void init(Context context) {
        params = new StringCache2.CacheConfig(StringCache2.getDiskCacheDir(context));
        params.computeMemoryCacheSize(context);
        // The disk limit is 10 × 1024 × 1024 = 10,485,760 bytes.
        params.maxDiskSize = 10 * 1024 * 1024;
        params.initDiskCacheOnCreate = true;
    }
}
