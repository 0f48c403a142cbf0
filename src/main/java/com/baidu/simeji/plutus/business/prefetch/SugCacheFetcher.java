/*
 * Serves prefetched web-search suggestion JSON from a preference cache, falling back to built-in
 * defaults. fetch() returns the cached string only if it is non-empty, younger than 24 hours and
 * holds a non-empty data array. Otherwise it schedules a background call to the wrapped fetcher
 * and returns the defaults at once. A non-empty result from that call is saved with the current
 * time, so a refresh only shows up on a later fetch.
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

public final class SugCacheFetcher implements DataFetcher {
    /**
     * Source of fresh JSON for the background refresh; when null, no refresh happens and the
     * defaults keep being returned.
     */
    private DataFetcher<String> fetcher;

    @Override
    public final Object fetch() {
        return getCachedSuggestions();
    }

    public SugCacheFetcher(DataFetcher<String> fetcher) {
        this.fetcher = fetcher;
    }

    //获取缓存的sug数据；缓存为空或过期时在后台更新缓存，并返回默认数据
    private String getCachedSuggestions() {
        //get prefetch cache
        String cached = AlredorMultiProcessPreference.getStringPreference(App.getInstance(),
                "sug_cfg_websearch_pre_json", "");
        //check cache expired
        long currentTime = System.currentTimeMillis();
        long cacheTime = AlredorMultiProcessPreference.getLongPreference(App.getInstance(),
                "sug_cfg_websearch_pre_cache_time", 0);
        // 24 * 3600_000 is 86,400,000 ms, one day. With no stored time, the default 0 makes the
        // cache count as expired.
        boolean cacheExpired = currentTime - cacheTime >= 24 * 3600_000;
        if (TextUtils.isEmpty(cached) || cacheExpired) {
            cached = null;
        }
        if (!TextUtils.isEmpty(cached)) {
            try {
                JSONObject jsonObject = new JSONObject(cached);
                // sug数据, as the fallback below holds it: {errno, data:{data:[...]}}
                JSONObject sugData = jsonObject.optJSONObject("data");
                JSONArray data = sugData != null ? sugData.optJSONArray("data") : null;
                // Parsed JSON without a non-empty "data" array in its "data" counts as no cache. A
                // refresh is then scheduled and the default data is returned.
                if (null != data && data.length() > 0) {
                    return cached;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //refresh cache in background
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (fetcher != null) {
                    String cachedFetched = fetcher.fetch();
                    if (!TextUtils.isEmpty(cachedFetched)) {
                        saveCache(cachedFetched);
                    }
                }
            }
        });
        //if no valid cache, return fallback content
        String fallbackJson = "{\"errno\":0,\"errmsg\":\"success\",\"data\":{\"data\":[{\"word\":\"Weather\",\"prefix\":\"\"},{\"word\":\"News\",\"prefix\":\"\"},{\"word\":\"Facebook Login\",\"prefix\":\"\"},{\"word\":\"Google\",\"prefix\":\"\"}]}}";
        return fallbackJson;
    }

    /**
     * Stores the JSON together with the current time, which starts its 24-hour validity.
     */
    public static void saveCache(String jsonString) {
        AlredorMultiProcessPreference.saveStringPreference(App.getInstance(),
                "sug_cfg_websearch_pre_json", jsonString);
        AlredorMultiProcessPreference.saveLongPreference(App.getInstance(),
                "sug_cfg_websearch_pre_cache_time", System.currentTimeMillis());
    }
}
