/*
 * Supplies a suggestion JSON string from a multi-process preference cache and refreshes it in the
 * background when it is missing or at least a day old. On a miss, fetch returns a built-in default
 * at once and queues a worker task that pulls from the wrapped source and rewrites the cache
 * through saveCache. Fresh data therefore appears only on a later call. saveCache reduces the
 * server reply to at most four keyword strings, in the same errno/errmsg/data shape the default
 * uses.
 */
package com.baidu.simeji.plutus.business.prefetch;

import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.simeji.common.data.core.DataFetcher;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//提供本地缓存的搜索提示访问接口
public final class CacheSuggestFetcher implements DataFetcher<String> {

    DataFetcher<String> source;

    public CacheSuggestFetcher(DataFetcher<String> source) {
        this.source = source;
    }

    /**
     * Keeps the first four "keyword" values; a data array of six objects stores four, and an
     * object without the key stores "". A reply without a data array writes nothing.
     */
    public static void saveCache(String json) {
        try {
            JSONObject response = new JSONObject(json);
            JSONArray items = response.optJSONArray("data");
            if (items != null) {
                final int COUNT = 4;
                int total = items.length();
                int count = total > COUNT ? COUNT : total;
                JSONArray keywords = new JSONArray();
                for (int i = 0; i < count; i++) {
                    // A non-object element throws here, and the catch skips both preference
                    // writes.
                    JSONObject item = items.getJSONObject(i);
                    keywords.put(item.optString("keyword"));
                }
                JSONObject jobj = new JSONObject();
                jobj.put("errno", 0);
                jobj.put("errmsg", "success");
                jobj.put("data", keywords);
                AlredorMultiProcessPreference.saveStringPreference(App.getInstance(),
                        "sug_cfg_gif_search_pre_json",
                        jobj.toString());
                // The timestamp is written after the JSON, so fetch judges age from the moment of
                // the last successful save.
                AlredorMultiProcessPreference.saveLongPreference(App.getInstance(),
                        "sug_cfg_gif_search_pre_cache_time",
                        System.currentTimeMillis());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String fetch() {
        String cache = AlredorMultiProcessPreference.getStringPreference(App.getInstance(),
                "sug_cfg_gif_search_pre_json",
                "");
        long lastCacheTime = AlredorMultiProcessPreference.getLongPreference(App.getInstance(),
                "sug_cfg_gif_search_pre_cache_time",
                0);
        long diff = System.currentTimeMillis() - lastCacheTime;
        // The cache is stale once 24 hours have passed; a missing time reads as 0, which makes any
        // stored entry stale.
        if (TextUtils.isEmpty(cache) || diff >= AGING_TIME) {
            cache = null;
        }
        if (!TextUtils.isEmpty(cache)) {
            return cache;
        }
        final Runnable runnable = new Runnable() {
            public void run() {
                if (source != null) {
                    String rawData = source.fetch();
                    if (!TextUtils.isEmpty(rawData)) {
                        saveCache(rawData);
                    }
                }
            }
        };
        // The refresh runs on the pool, so fetch does not wait for the network.
        WorkerThreadPool.getInstance().execute(runnable);

        return SUG_CFG_GIF_SEARCH_PRELOADED_DATA;
    }

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds, one day.
     */
    private final static long AGING_TIME = 24 * 60 * 60
            * 1000L;
    private final static String SUG_CFG_GIF_SEARCH_PRELOADED_DATA =
            "{\"errno\":0,\"errmsg\":\"success\",\"data\":[\"hello\",\"omg\",\"yes\"]}";
}
