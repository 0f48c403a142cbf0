/*
 * Remembers whether files exist, keyed by absolute path, so repeated checks skip the filesystem.
 * Only largeCache is read or written here. The first answer for a path is kept until that entry is
 * evicted, so a file created or deleted afterwards is not noticed.
 */
package com.baidu.alredor.common.util;

import android.text.TextUtils;

import com.baidu.alredor.util.DebugLog;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * FileExistsCache
 * <pre>
 *     desc   : 缓存文件存在不存在的判断
 * </pre>
 */
public final class FileExistsCache {
    private final static String TAG = "DrawableCacheManager";

    private static Map smallCache = Collections.synchronizedMap(new LinkedHashMap<String, Integer>() {
        protected boolean removeEldestEntry(Map.Entry<String, Integer> eldest) {
            return size() > 12;
        }
    });

    /**
     * Insertion-ordered and capped at 512 entries by dropping the eldest when the 513th key
     * arrives. get does not reorder, so eviction follows the age of the first check, not recent
     * use.
     */
    private static Map largeCache = Collections.synchronizedMap(new LinkedHashMap<String, Integer>() {
        protected boolean removeEldestEntry(Map.Entry<String, Integer> eldest) {
            return size() > 512;
        }
    });

    /**
     * 检查文件是否存在，有缓存
     *
     * @param file 文件
     * @return 是否存在
     */
    public static boolean checkFileExists(File file) {
        // file must be non-null, since its absolute path is taken before any check.
        String filePath = file.getAbsolutePath();
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        if (!largeCache.containsKey(filePath)) {
            largeCache.put(filePath, FileUtils.checkFileExist(filePath));
        } else {
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "命中缓存filePath:" + filePath);
            }
        }
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "图片缓存个数:" + largeCache.size());
        }
        return (Boolean) largeCache.get(filePath);
    }
}
