/*
 * Serves suggestion items from a JSON array cached under a key given by the caller. The
 * constructor loads it once into a map from each entry's keyword list text to that entry's JSON
 * text. findSuggestions then picks the entries with any keyword starting with the query and turns
 * each into a SugBase through a TypedSugParser routed by the supplied converter. Later changes to
 * the cache are not seen by an existing instance.
 */
package com.zalbetia.plutus.suggest;

import android.text.TextUtils;

import com.baidu.simeji.common.cache.AlredorMultiCache;
import com.zalbetia.plutus.business.BusinessGlobals;
import com.zalbetia.plutus.business.data.sug.model.item.SugBase;
import com.zalbetia.plutus.business.data.sug.model.item.parser.SugParser;
import com.zalbetia.plutus.business.data.sug.model.item.parser.TypedSugParser;
import com.zalbetia.plutus.business.data.sug.model.item.parser.type.Converter;
import com.zalbetia.plutus.business.data.sug.model.item.parser.type.SugTypeRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CachedSuggestSource implements SuggestSource {

    private Converter converter;
    /**
     * Keyed by the raw keywords text and left null when nothing usable is cached.
     */
    private Map<String, String> cacheMap;

    /**
     * If the cached text is not valid JSON, converter stays null and every lookup returns null.
     */
    public CachedSuggestSource(String prefKey, Converter converter) {
        try {
            loadCache(prefKey);
            this.converter = converter;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries that are not JSON objects are skipped. Because the raw keywords text is the key, two
     * entries with identical keywords text keep only the later one, and entries without keywords
     * end up under a key that matchKeywords skips.
     */
    private void loadCache(String prefKey) throws JSONException {
        String cached = AlredorMultiCache.getString(prefKey, "");

        if (TextUtils.isEmpty(cached)) {
            return;
        }

        JSONArray data = new JSONArray(cached);
        int length = data.length();

        if (length <= 0) {
            return;
        }

        // The map is created only for a non-empty array, so an empty cache leaves cacheMap null
        // and lookups return null.
        cacheMap = new HashMap<>(length);
        for (int i = 0; i < length; i++) {
            JSONObject sugBase = data.optJSONObject(i);
            if (sugBase != null) {
                String keywords = sugBase.optString("direct_nav_keywords");
                // 这里只作为缓存使用，不需要再保存关键词
                sugBase.put("direct_nav_keywords", "");
                cacheMap.put(keywords, sugBase.toString());
            }
        }
    }

    @Override
    public List<SugBase> findSuggestions(String query) {
        if (cacheMap == null || cacheMap.size() == 0 || converter == null) {
            return null;
        }

        List<String> candidates = matchKeywords(query);
        if (candidates == null || candidates.size() == 0) {
            return null;
        }

        List<SugBase> result = new ArrayList<>();
        try {
            // A new router and parser are built for each call from the stored converter.
            SugTypeRouter router = new SugTypeRouter(converter);
            SugParser parser = new TypedSugParser();
            int size = candidates.size();
            for (int i = 0; i < size; i++) {
                SugBase sugBase = parser.parseSug(new JSONObject(candidates.get(i)), router);
                if (sugBase != null) {
                    result.add(sugBase);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (BusinessGlobals.enabled) {
        }

        return result;
    }

    /**
     * Each key is parsed as a JSON array of keywords, and a key that is not one is skipped.
     * Matching is a case-sensitive prefix test, so keywords news and weather match the query "we",
     * and an empty query matches every entry with at least one keyword. Returns null rather than
     * an empty list when nothing matches.
     */
    private List<String> matchKeywords(String query) {
        List<String> results = null;
        for (Map.Entry<String, String> entry : cacheMap.entrySet()) {
            String keywordsText = entry.getKey();
            if (!TextUtils.isEmpty(keywordsText)) {
                try {
                    JSONArray keywords = new JSONArray(keywordsText);
                    int length = keywords.length();
                    boolean match = false;
                    for (int i = 0; i < length; i++) {
                        if (keywords.optString(i) != null && keywords.optString(i).startsWith(query)) {
                            match = true;
                            break;
                        }
                    }
                    if (match) {
                        if (results == null) {
                            results = new ArrayList<>();
                        }
                        results.add(entry.getValue());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return results;
    }
}
