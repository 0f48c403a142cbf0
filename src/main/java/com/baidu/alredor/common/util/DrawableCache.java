/*
 * Holds drawables by name in one static SoftReferenceLruCache; puts with a null or empty name are
 * ignored, and lookups go straight to the cache.
 */
package com.baidu.alredor.common.util;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * DrawableCache
 * <pre>
 *     desc   : 缓存Drawable对象的缓存
 * </pre>
 */
public final class DrawableCache {
    private static SoftReferenceLruCache<String, Drawable> cache = new SoftReferenceLruCache<>();

    public static Drawable getDrawable(String name) {
        return cache != null ? cache.get(name) : null;
    }

    public static void putDrawable(String name, Drawable drawable) {
        if (TextUtils.isEmpty(name) || cache == null) {
            return;
        }
        cache.put(name, drawable);
    }
}
