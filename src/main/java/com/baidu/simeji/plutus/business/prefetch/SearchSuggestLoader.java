/*
 * Fetches up to four suggestions for typed text, using the same keyword gating as
 * GoogleSuggestLoader. Blank text reads the cached list on the calling thread through
 * CacheSuggestFetcher. Other text is fetched on a worker thread from the configured template. Both
 * paths parse with SuggestJsonConverter, then check that keyword still matches and that a listener
 * is set.
 */
package com.baidu.simeji.plutus.business.prefetch;

import android.net.Uri;
import android.text.TextUtils;

import com.android.inputmethod.latin.utils.LocaleLayoutUtils;
import com.baidu.simeji.App;
import com.baidu.alredor.ServerConfig;
import com.baidu.simeji.common.data.core.AbstractFetcherConverter;
import com.baidu.simeji.common.data.core.DataFetcher;
import com.baidu.simeji.common.data.impl.fetchers.UrlFetcher;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.plutus.business.suggestion.SearchSug;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SearchSuggestLoader {
    /**
     * Last text accepted by load; worker tasks compare against it to detect newer input.
     */
    public String keyword;
    public long timestamp;
    public SuggestListener listener;

    /**
     * Empty and null match each other; otherwise exact, case-sensitive equality.
     */
    final boolean isSameKeyword(String text) {
        if (TextUtils.isEmpty(keyword)) {
            return TextUtils.isEmpty(text);
        } else {
            return keyword.equals(text);
        }
    }

    /**
     * A fresh cache entry is served without a network call, and items are parsed with an empty
     * prefix.
     */
    private static List<Object> loadCachedSuggestions() {
        StringBuilder sb = new StringBuilder(ServerConfig.ApiUrls.faceTagsUrl);
        CacheSuggestFetcher cacheFetcher = new CacheSuggestFetcher(
                new UrlFetcher(sb.toString()));
        AbstractFetcherConverter<String, List<Object>> c = new SuggestJsonConverter(
                cacheFetcher, "");
        return c.fetch();
    }

    /**
     * Null, empty and whitespace-only text count as blank.
     */
    private static boolean isBlank(String s) {
        if (s != null) {
            s = s.trim();
        }
        return TextUtils.isEmpty(s);
    }

    public void load(final String text) {
        if (text == null) {
            return;
        }
        // Repeating the last text returns at once, and the first call always proceeds because
        // keyword starts null.
        if (text.equals(keyword)) {
            return;
        }
        keyword = text;
        // Blank text uses the cached list, which may be the built-in default while a refresh runs
        // in the background.
        if (isBlank(text)) {
            List<Object> items = loadCachedSuggestions();
            if (isSameKeyword(text)) {
                if (listener != null) {
                    if (items != null) {
                        items.size();
                    }
                }
            }
            return;
        }
        final Runnable runnable = new Runnable() {
            public void run() {
                String source = Uri.encode(text);
                String urlTemplate = ServerConfig.ApiUrls.hashtagUrl;
                App.getInstance();
                // The arguments fill the template in order: the encoded text, the count 10, then
                // the dictionary language.
                String url = String.format(urlTemplate, source, 10,
                        LocaleLayoutUtils.getDictionaryLanguage());
                UrlFetcher urlFetcher = new UrlFetcher(
                        url);
                AbstractFetcherConverter<String, List<Object>> c = new SuggestJsonConverter(
                        urlFetcher, text);
                List<Object> items = c.fetch();
                // Results are considered only if no newer text was loaded meanwhile.
                if (isSameKeyword(text) && listener != null) {
                    if (items != null) {
                        items.size();
                    }
                }
            }
        };
        WorkerThreadPool.getInstance().execute(runnable, true);
    }

    public interface SuggestListener {
    }

    /**
     * Parses an errno/data reply into at most COUNT SearchSug items tagged with the keyword.
     */
    final static class SuggestJsonConverter extends
            AbstractFetcherConverter<String, List<Object>> {

        private String keyword;

        public SuggestJsonConverter(DataFetcher<String> f, String keyword) {
            super(f);
            this.keyword = keyword;
        }

        @Override
        public List<Object> convert(String rawData) {
            return parseSuggestions(rawData);
        }

        private List<Object> parseSuggestions(String jsonStr) {
            if (jsonStr == null) {
                return null;
            }
            try {
                JSONObject response = new JSONObject(jsonStr);
                // A missing errno reads as -1, so only an explicit 0 is accepted.
                int error = response.optInt("errno", -1);
                if (error != 0) {
                    return null;
                }
                JSONArray items = response.optJSONArray("data");
                if (items == null) {
                    return null;
                }
                int total = items.length();
                if (total <= 0) {
                    return null;
                }
                // A data array of 7 strings yields 4 items; a data array of 2 yields 2.
                int count = total > COUNT ? COUNT : total;
                List<Object> list = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    SearchSug item = new SearchSug();
                    // optString gives "" for a missing index and the string form of other values,
                    // so no position is skipped.
                    item.word = items.optString(i);
                    item.prefix = keyword;
                    list.add(item);
                }
                return list;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Cap on parsed items, the same four used by CacheSuggestFetcher and WebSearchPresenter.
         */
        final static int COUNT = 4;
    }

}
