/*
 * Keeps suggestion lists keyed by query inside one JSON cache entry stamped with its save time.
 * They are returned only while that entry is younger than a validity period stored in preferences.
 * saveSugList builds an entry whose JSON holds just the query passed in. loadSugList first moves
 * any value left in an older preference file into the multi-process cache. It then asks the sizer
 * set by the constructor whether the entry has expired, and returns null if any step fails.
 */
package com.baidu.alredor.sugcache;

import android.app.Application;
import android.text.TextUtils;

import com.baidu.simeji.common.cache.AlredorMultiCache;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.cache.json.CacheEntry;
import com.baidu.simeji.cache.json.CacheHelper;
import com.baidu.simeji.cache.json.CacheSizing;
import com.zalbetia.plutus.business.BusinessGlobals;
import com.zalbetia.plutus.business.data.sug.model.SugItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SugCacheManager {
    private CacheHelper cache = new CacheHelper();

    public SugCacheManager() {
        cache.sizer = new CacheSizing.Sizer() {
            // 2 marks an expired (or unreadable) entry, 0 a still valid one
            @Override
            public final int weigh(final Object param) {
                final CacheEntry entry = (CacheEntry) param;
                boolean overdue = true;
                final long now = System.currentTimeMillis();
                try {
                    // The default is 1000·60·60·8 = 28,800,000 ms. For example, an entry stamped
                    // at t and read at t plus nine hours gives 32,400,000 > 28,800,000, so it
                    // weighs 2.
                    final long validPeriod = AlredorMultiProcessPreference.getLongPreference(
                            BusinessGlobals.application,
                            "key_sug_valid_period",
                            1000 * 60 * 60 * 8
                    );
                    final long timestamp = entry.json.getLong("time");
                    // The comparison is strict, so an entry read exactly one period after its
                    // stamp still counts as valid.
                    overdue = now - timestamp > validPeriod;
                } catch (final JSONException ignored) {

                }
                return overdue ? 2 : 0;
            }
        };
    }

    /**
     * Each item goes through SugItem.toJson. Any exception, including the NullPointerException
     * from a null list, is swallowed, so a failed save is not reported.
     */
    public static void saveSugList(String query, List<SugItem> sugItems) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (SugItem item : sugItems) {
                jsonArray.put(SugItem.toJson(item));
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(query, jsonArray);
            CacheHelper.save("pre_sug_cache", new CacheEntry(
                            jsonObject,
                            System.currentTimeMillis()
                    )
            );
        } catch (Exception ignored) {
        }
    }

    /**
     * The result is null, not an empty list, whenever any step throws, so callers must check for
     * null. A query that has an empty array yields an empty list.
     */
    public final List<SugItem> loadSugList(String query) {
        List<SugItem> items = new ArrayList<>();
        try {
            Application application = BusinessGlobals.application;
            String raw = AlredorMultiCache.getString("pre_sug_cache", null);
            if (raw == null) {
                // move a value still kept in the old preference file over to the multi-process cache
                raw = AlredorMultiProcessPreference.getStringPreferenceByName(application,
                        "sug_big_data_preference", "pre_sug_cache", null);
                // Only a non-empty old value is copied. The old entry is then written with null,
                // leaving the multi-process cache as the place read first.
                if (!TextUtils.isEmpty(raw)) {
                    AlredorMultiCache.saveString("pre_sug_cache", raw);
                    AlredorMultiProcessPreference.saveStringPreferenceByName(application,
                            "sug_big_data_preference", "pre_sug_cache", null);
                }
            }
            CacheEntry saved;
            if (!TextUtils.isEmpty(raw)) {
                saved = new CacheEntry(raw);
                // Without a sizer the entry is treated as unusable. Weight 2 also erases the
                // stored entry. Any other weight, which this sizer never returns, only ignores the
                // entry.
                if (cache.sizer != null) {
                    switch (cache.sizer.weigh(saved)) {
                        case 0:
                            break;
                        case 2:
                            CacheHelper.save("pre_sug_cache", null);
                            saved = null;
                            break;
                        default:
                            saved = null;
                            break;
                    }
                } else {
                    saved = null;
                }
            } else {
                saved = null;
            }
            // A query missing from the entry makes getJSONArray throw JSONException, which ends in
            // a null return.
            JSONArray data = ((JSONObject) CacheHelper.load(saved)).getJSONArray(query);
            for (int i = 0; i < data.length(); i++) {
                items.add(SugItem.fromJson(data.getString(i)));
            }
        } catch (Exception ignored) {
            return null;
        }
        return items;
    }
}
