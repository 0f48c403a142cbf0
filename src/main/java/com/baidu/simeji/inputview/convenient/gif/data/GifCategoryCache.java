/*
 * Caches the GIF category list twice, as a JSON array in a text file under the GIF directory and
 * as an in-memory copy, and tracks freshness with a timestamp preference. The data framework asks
 * isCacheValid, reads through getCacheData, stores fresh results through saveCacheData and builds
 * the network chain from createFetcher. The instance lock guards the file and array, and a static
 * lock guards the timestamp.
 */
package com.baidu.simeji.inputview.convenient.gif.data;

import com.baidu.simeji.App;
import com.baidu.alredor.ServerConfig;
import com.baidu.simeji.common.data.core.DataFetcher;
import com.baidu.simeji.common.data.impl.cache.AbstractCacheDataItem;
import com.baidu.simeji.common.data.impl.fetchers.JsonArrayConverter;
import com.baidu.simeji.common.data.impl.fetchers.JsonObjectConverter;
import com.baidu.simeji.common.data.impl.fetchers.UrlFetcher;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.simeji.preferences.AlredorPreference;

import java.io.File;

import org.json.JSONArray;

/**
 * 缓存标签
 */
public class GifCategoryCache extends AbstractCacheDataItem {

    public static final String TAG = "com.baidu.simeji.inputview.convenient.gif.data.b";

    /**
     * Static, so every instance reads and writes the shared timestamp preference through this one
     * lock.
     */
    private static byte[] cacheLock = new byte[0];

    private String cachePath = null;

    private JSONArray cachedArray = null;

    public GifCategoryCache() {
        cachePath = GifDataManager.getGifDir() + File.separator + "gif_category.txt";
    }

    @Override
    public final boolean isCacheValid() {
        long cacheTime = -1L;
        synchronized (cacheLock) {
            cacheTime = AlredorPreference
                    .getLongPreference(App.getInstance(), "key_cache_gif_category", -1L);
        }
        // Valid for six hours, 21,600,000 ms; a stored -1 makes the difference larger than that,
        // so the cache counts as stale.
        return System.currentTimeMillis() - cacheTime < 1000 * 60 * 60 * 6;
    }

    @Override
    public final Object getCacheData() {
        return loadCache();
    }

    private JSONArray loadCache() {
        synchronized (this) {
            // The file is read at most once per instance while parsing succeeds; a read or parse
            // failure leaves the array null.
            if (cachedArray == null) {
                try {
                    cachedArray = new JSONArray(FileUtils.readFileContent(cachePath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (cachedArray == null || cachedArray.length() == 0) {
                synchronized (cacheLock) {
                    //如果是空数据，缓存为无效
                    AlredorPreference.saveLongPreference(App.getInstance(), "key_cache_gif_category", -1L);
                }
            }
            return cachedArray;
        }
    }

    @Override
    public final void saveCacheData(Object object) {
        JSONArray array = (JSONArray) object;
        synchronized (this) {
            // Null or empty results are ignored, leaving file, memory and timestamp untouched;
            // otherwise the timestamp is renewed even when the write was skipped or threw.
            if (array != null && array.length() > 0) {
                //先比较内容，如果相同则不进行写操作
                if (!array.equals(cachedArray)) {
                    try {
                        FileUtils.saveTextToStorage(cachePath, array.toString());
                        cachedArray = array;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                synchronized (cacheLock) {
                    AlredorPreference.saveLongPreference(App.getInstance(), "key_cache_gif_category", System.currentTimeMillis());
                }
            }
        }
    }

    @Override
    public final DataFetcher createFetcher() {
        // Chain from inner to outer: UrlFetcher on faceTagsUrl, JsonObjectConverter,
        // GifResponseConverter, then JsonArrayConverter.
        DataFetcher fetcher = new JsonObjectConverter(new UrlFetcher(ServerConfig.ApiUrls.faceTagsUrl));
        return new JsonArrayConverter(new GifResponseConverter(fetcher));
    }
}
