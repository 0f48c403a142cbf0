/*
 * Looks up Android resource ids by name through Resources.getIdentifier and memoises them in a
 * process-wide LRU cache of up to 1500 entries. Each key is the package, type and name
 * concatenated. getStaticIntField reads an int constant by reflection instead.
 */
package com.baidu.alredor.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.baidu.alredor.util.DebugLog;

import java.lang.reflect.Field;

public final class ResourceUtils {
    private static final LruCache<String, Integer> resourceIdCache = new LruCache<>(1500);

    public static int getStaticIntField(Class<?> clazz, String expectedName) {
        if (TextUtils.isEmpty(expectedName)) return 0;

        try {
            Field f = clazz.getDeclaredField(expectedName);
            f.setAccessible(true);
            Object value = f.get(null);
            // Any failure, including a missing field, a null or non-Integer value or a null class,
            // ends in the logged fallback of 0.
            return (Integer) value;
        } catch (NoSuchFieldException e) {
            DebugLog.e(e);
        } catch (IllegalAccessException e) {
            DebugLog.e(e);
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return 0;
    }

    public static int getResourceId(Context context, String resourceType, String name) {
        if (TextUtils.isEmpty(name)) return 0;

        // 加入cache，提升性能
        String packageName = context.getPackageName();
        String key = packageName + resourceType + name;
        Integer id = resourceIdCache.get(key);

        if (id != null) {
            return id;
        }

        // getIdentifier returns 0 for an unknown name, and that 0 is cached too, so a later lookup
        // of the same key does not retry.
        id = context.getResources().getIdentifier(name, resourceType, packageName);
        resourceIdCache.put(key, id);
        return id;
    }

    public static int getResourceId(Resources resources, String packageName, String resourceType, String name) {
        if (TextUtils.isEmpty(name)) return 0;
        // 加入cache，提升性能
        String key = packageName + resourceType + name;
        Integer id = resourceIdCache.get(key);

        if (id != null) {
            return id;
        }

        id = resources.getIdentifier(name, resourceType, packageName);
        resourceIdCache.put(key, id);
        return id;
    }

    public static void clearCache() {
        // Trimming to size 0 evicts every cached id.
        resourceIdCache.trimToSize(0);
    }
}
