/*
 * Static helpers that store a CacheEntry's JSON text under a prefix in AlredorMultiCache and read
 * back its "data" value.
 */
package com.baidu.simeji.cache.json;

import com.baidu.simeji.common.cache.AlredorMultiCache;

public final class CacheHelper implements CacheSizing {
    public CacheSizing.Sizer sizer;

    /**
     * 存储
     *
     * @param cachePrefix 缓存前缀
     * @param json        缓存对象
     * @return true
     */
    public static boolean save(String cachePrefix, CacheEntry json) {
        if (json != null) {
            AlredorMultiCache.saveString(cachePrefix, json.toString());
        } else {
            AlredorMultiCache.saveString(cachePrefix, null);
        }
        // The result is true for every input, including a null entry.
        return true;
    }

    /**
     * 加载缓存数据
     *
     * @return 缓存的数据，失败时为 null
     */
    public static Object load(CacheEntry json) {
        if (json == null) {
            return null;
        }
        try {
            return json.json.get("data");
        } catch (Exception ignored) {
        }

        // Reached when "data" is absent, because JSONObject.get throws for a missing key.
        return null;
    }
}
