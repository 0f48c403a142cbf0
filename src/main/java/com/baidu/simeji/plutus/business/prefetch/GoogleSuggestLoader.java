/*
 * Loads search suggestions for typed text and delivers them to a listener. Blank text is answered
 * on the calling thread from the recommendation endpoint through SugCacheFetcher and
 * ServerJsonConverter. Other text is fetched from a completion endpoint on a worker thread, parsed
 * by GoogleSuggestConverter, optionally stored in SuggestCache, and delivered only if keyword
 * still equals that text. keyword serves both as the repeat check, so loading the same text twice
 * does nothing, and as the staleness check for late results. Listeners may therefore be called
 * from a worker thread.
 */
package com.baidu.simeji.plutus.business.prefetch;

import android.net.Uri;
import android.text.TextUtils;

import com.android.inputmethod.latin.utils.LocaleLayoutUtils;
import com.baidu.simeji.App;
import com.baidu.alredor.ServerConfig;
import com.baidu.simeji.common.data.core.AbstractFetcherConverter;
import com.baidu.simeji.common.data.core.DataFetcher;
import com.baidu.simeji.common.data.impl.fetchers.ServerJsonConverter;
import com.baidu.simeji.common.data.impl.fetchers.UrlFetcher;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.plutus.PlutusProxy;
import com.baidu.simeji.plutus.business.search.cache.SuggestCache;
import com.baidu.simeji.plutus.business.suggestion.SearchSug;
import com.baidu.simeji.plutus.business.suggestion.SearchSugResponse;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleSuggestLoader {
    /**
     * Last text accepted by load; worker tasks compare it with their own text to drop outdated
     * results.
     */
    public String keyword;
    public long timestamp;
    public SearchResultListener listener;

    public GoogleSuggestLoader() {
        this(false);
    }

    /**
     * Decides whether non-blank results are copied into SuggestCache; the no-argument constructor
     * passes false.
     */
    public GoogleSuggestLoader(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    /**
     * Treats null and "" alike when keyword is empty; otherwise uses exact, case-sensitive
     * equality.
     */
    final boolean isSameKeyword(String text) {
        if (TextUtils.isEmpty(keyword)) {
            return TextUtils.isEmpty(text);
        } else {
            return keyword.equals(text);
        }
    }

    /**
     * Returns null when the text is not JSON, is an empty object, or parseResponse rejects it.
     */
    private static SearchSugResponse parseResult(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.length() > 0) {
                SearchSugResponse res = new SearchSugResponse();
                if (res.parseResponse(json)) {
                    return res;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String buildRequestAndFetch() {
        // Every appended parameter starts with "&", so the configured base URL must already carry
        // its own query part.
        StringBuilder sb = new StringBuilder(ServerConfig.ApiUrls.webSugRecommendUrl);
        sb.append("&device=android").append("&system_version=")
                .append(android.os.Build.VERSION.SDK_INT)
                .append("&app_version=449")
                .append("&uid=" + PlutusProxy.getInstance().params.getUid(App.getInstance())).
                append("&sid=" + System.nanoTime())
                .append(
                        "&production="
                                + AlredorMultiProcessPreference.getStringPreference
                                (App.getInstance(),
                                        "key_product", ""))
                .append(
                        "&channel="
                                + AlredorMultiProcessPreference.getStringPreference
                                (App.getInstance(),
                                        "key_channel", ""));
        SugCacheFetcher cacheFetcher = new SugCacheFetcher(
                new UrlFetcher(sb.toString()));
        AbstractFetcherConverter<String, String> c = new ServerJsonConverter(cacheFetcher);
        // Runs on the caller's thread, so a blank load blocks until this fetch chain returns.
        return c.fetch();
    }

    /**
     * Null, empty and whitespace-only strings such as "  " all count as blank.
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
        // Repeating the last text returns at once; keyword starts null, so the first non-null call
        // always proceeds.
        if (text.equals(keyword)) {
            return;
        }
        // keyword is updated before any fetch, so a worker still running for earlier text sees the
        // change and drops its result.
        keyword = text;
        if (isBlank(text)) {
            String jsonStr = buildRequestAndFetch();
            if (isSameKeyword(text)) {
                if (listener != null) {
                    if (!TextUtils.isEmpty(jsonStr)) {
                        // parseResult may return null, so for blank text the listener can receive
                        // a null response.
                        listener.onResult(parseResult(jsonStr), text);
                    }
                }
            }
            return;

        }
        final Runnable runnable = new Runnable() {
            public void run() {
                App.getInstance();
                String lang = LocaleLayoutUtils.getDictionaryLanguage();
                String urlTemplate = "https://www.google.com/complete/search?client" +
                        "=mobile-gws-hp&hl=%s&gs_rn=64&gs_ri=mobile-gws-hp&tok=ZXSIAmlSh2ZIAs0RXGTJkw&cp" +
                        "=1&gs_id=115&xhr=t&q=%s&tch=1&ech=2&psi=BmAyWtu1MIqH8wWoobe4BA" +
                        ".1516152954488.1";
                // The language fills the first %s and the keyword the second. The keyword is
                // percent-encoded before insertion.
                String url = String.format(urlTemplate, lang, Uri.encode(text));
                UrlFetcher urlFetcher = new UrlFetcher(
                        url);
                // Fetches and parses in one call, tagging each suggestion with text as its prefix.
                GoogleSuggestConverter c = new GoogleSuggestConverter(urlFetcher, text);
                SearchSugResponse res = c.fetch();
                // Results are cached only when non-empty and while SuggestCache is enabled; an
                // existing entry for the same text is never replaced.
                if (cacheEnabled) {
                    SuggestCache cache = SuggestCache.getInstance();
                    List<Object> items = res == null ? null : res.items;
                    if (!TextUtils.isEmpty(text) && items != null && items.size() > 0
                            && SuggestCache.isEnabled()) {
                        if (cache.suggestions == null) {
                            // LinkedHashMap keeps entries in the order their texts were first
                            // cached.
                            cache.suggestions = new LinkedHashMap<>();
                        }
                        if (!cache.suggestions.containsKey(text)) {
                            int size = items.size();
                            List<String> words = new ArrayList<>(size);
                            for (int i = 0; i < size; i++) {
                                // Each item is cast to SearchSug, the only type the converter
                                // creates.
                                words.add(((SearchSug) items.get(i)).word);
                            }
                            cache.suggestions.put(text, words);
                        }
                    }
                }

                // Results for text that has since been replaced are dropped, and empty or failed
                // results are not delivered.
                if (isSameKeyword(text)) {
                    if (listener != null) {
                        if (res != null) {
                            if (res.items != null) {
                                if (res.items.size() > 0) {
                                    listener.onResult(res, text);
                                }
                            }
                        }
                    }
                }
            }
        };
        WorkerThreadPool.getInstance().execute(runnable, true);
    }

    boolean cacheEnabled;

    public interface SearchResultListener {
        void onResult(SearchSugResponse response, String keyword);
    }

    /**
     * Turns a completion reply into SearchSug items that carry the requested keyword as their
     * prefix.
     */
    final static class GoogleSuggestConverter extends
            AbstractFetcherConverter<String, SearchSugResponse> {

        private String keyword;

        public GoogleSuggestConverter(DataFetcher<String> f, String keyword) {
            super(f);
            this.keyword = keyword;
        }

        @Override
        public SearchSugResponse convert(String rawData) {
            return parseGoogleResponse(rawData);
        }

        private SearchSugResponse parseGoogleResponse(String jsonStr) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // The payload is a JSON string under "d" that is parsed again as an array; a
                // missing "d" gives "", which throws and ends in null.
                String d = jsonObject.optString("d");
                JSONArray a = new JSONArray(d);
                JSONArray array = null;
                int count = a.length();
                // The first nested array in the payload holds the entries; for
                // ["ca",[["cat",0],["car",0]]] it is [["cat",0],["car",0]].
                for (int i = 0; i < count; i++) {
                    Object element = a.opt(i);
                    if (element != null) {
                        if (element instanceof JSONArray) {
                            array = (JSONArray) element;
                            break;
                        }
                    }
                }
                if (array == null)
                    return null;
                int size = array.length();
                if (size <= 0) {
                    return null;
                }
                SearchSugResponse response = new SearchSugResponse();
                response.items = new ArrayList<>(size);
                // Every string member of each entry becomes a suggestion and other members are
                // skipped, so ["cat",0,"x"] yields "cat" and "x".
                for (int i = 0; i < size; i++) {
                    JSONArray wordsArray = array.optJSONArray(i);
                    if (wordsArray == null) {
                        continue;
                    }
                    int total = wordsArray.length();
                    for (int k = 0; k < total; k++) {
                        Object member = wordsArray.opt(k);
                        if (member != null) {
                            if (member instanceof String) {
                                String word = (String) member;
                                SearchSug sug = new SearchSug();
                                sug.word = word;
                                sug.prefix = keyword;
                                // Duplicates are skipped as judged by SearchSug's equals.
                                if (!response.items.contains(sug)) {
                                    response.items.add(sug);
                                }
                            }
                        }
                    }
                }
                // The item list may be empty when no entry held a string, and the loader then does
                // not deliver it.
                return response;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }


    }
}
