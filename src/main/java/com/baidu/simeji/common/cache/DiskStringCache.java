/*
 * Process-wide StringCache built on StringCache2. put stores the decoded text in the memory cache
 * and the raw value in the DiskLruCache under an md5 of the key. get delegates to
 * StringCache2.getString.
 */
package com.baidu.simeji.common.cache;

import android.util.Base64;

import com.baidu.alredor.util.DebugLog;

import java.io.IOException;
import java.io.OutputStream;
import com.baidu.alredor.common.cache.DiskLruCache;
import com.baidu.alredor.common.cache.StringCache2;

public final class DiskStringCache implements StringCache {

    private static DiskStringCache instance;
    private static Object lock = new Object();
    private StringCache2 cache;

    private DiskStringCache(StringCache2.CacheConfig cacheParams) {
        if (cacheParams == null) {
            throw new IllegalArgumentException("StringCacheParams is null!!!");
        }
        cache = new StringCache2(cacheParams);
    }

    /**
     * The config is used only by the call that creates the instance; later calls return the
     * existing cache and ignore their argument.
     */
    public static DiskStringCache getInstance(StringCache2.CacheConfig cacheParams) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DiskStringCache(cacheParams);
                }
            }
        }
        return instance;
    }

    @Override
    public final void put(String key, Object value) {
        String data = (String) value;
        StringCache2 stringCache = cache;
        if (key == null || data == null) {
            return;
        }
        // the memory cache holds the decoded text, the disk cache the stored value as given
        String decoded;
        // A space at index 0 does not count as a separator. For example, "1500 QUJD" splits into
        // two parts, and only "QUJD" is decoded. A value with more than one separator is not
        // stored in either cache.
        if (data.indexOf(" ") > 0) {
            String[] parts = data.split(" ");
            if (parts.length != 2) {
                return;
            }
            decoded = new String(Base64.decode(parts[1], Base64.DEFAULT));
        } else {
            decoded = new String(Base64.decode(data, Base64.DEFAULT));
        }
        if (stringCache.memoryCache != null) {
            stringCache.memoryCache.put(key, decoded);
            if (DebugLog.DEBUG) {
                DebugLog.d("addStringToCache memory cache size = " + stringCache.memoryCache.size());
            }
        }
        // Only the disk write is serialised on StringCache2's lock; the memory put above happens
        // outside it.
        synchronized (stringCache.lock) {
            if (stringCache.diskCache != null) {
                String hashedKey = StringCache2.md5(key);
                OutputStream out = null;
                try {
                    byte[] bytes = data.getBytes();
                    DiskLruCache.Editor editor = stringCache.diskCache.edit(hashedKey);
                    // If edit returns null, the disk write is skipped and only the memory copy
                    // holds the value.
                    if (editor != null) {
                        out = editor.newOutputStream();
                        out.write(bytes);
                        // The entry is committed before the stream is closed, and flush then
                        // persists the cache's record of the write.
                        editor.commit();
                        out.close();
                        stringCache.diskCache.flush();
                    }
                } catch (IOException e) {
                    DebugLog.e("addStringToCache - " + e.toString());
                } catch (Exception e) {
                    DebugLog.e("addStringToCache - " + e.toString());
                } finally {
                    // Closes the stream if an exception was thrown after it was opened.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception e) {
                            DebugLog.e(e.toString());
                        }
                    }
                }
            }
        }
    }

    @Override
    public final Object get(String key) {
        return cache.getString(key);
    }
}
