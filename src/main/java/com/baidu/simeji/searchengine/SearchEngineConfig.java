/*
 * Holds an ordered list of search engines and the name of the default one, filled either from a
 * JSON object or from three hardcoded engines. Lookups go by list index; an index past the end, or
 * a list never filled, falls back to the first built-in engine's URL and prefixes. indexOfEngine
 * maps a name back to its index, returning -1 when nothing matches.
 */
package com.baidu.simeji.searchengine;

import android.text.TextUtils;

import com.baidu.facemoji.keyboard.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SearchEngineConfig {
    /**
     * Null until parseEngines or addEngine creates it; lookups treat null like an empty list.
     */
    public List<SearchEngine> engines;
    public String defaultEngineName;

    public final SearchEngineConfig parseEngines(JSONObject object) {
        // Starts a new list on each call. Each array entry becomes an engine whose fields come
        // from optString, so a missing key does not throw; parsed engines keep builtIn false and
        // iconRes 0. A JSONException, from a missing array or a non-object entry, ends the loop
        // but keeps the engines parsed so far. Example: three entries with the second not an
        // object leave one engine.
        this.engines = new ArrayList();
        try {
            JSONArray jsonArray = object.getJSONArray("searchEngine");
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject engineObject = jsonArray.getJSONObject(i);
                List<SearchEngine> list = this.engines;
                final SearchEngine searchEngine = new SearchEngine();
                searchEngine.imageUrl = engineObject.optString("imageUrl");
                searchEngine.searchUrl = engineObject.optString("searchUrl");
                searchEngine.engineName = engineObject.optString("engineName");
                searchEngine.colorHex = engineObject.optString("colorString");
                searchEngine.identityPrefix = engineObject.optString("searchIdentityPrefix");
                searchEngine.queryPrefix = engineObject.optString("searchQueryPrefix");
                list.add(searchEngine);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Read even after a parse failure, and not checked against the parsed names; returning
        // this allows chaining after construction.
        this.defaultEngineName = object.optString("defaultEngineName");
        return this;
    }

    public final SearchEngine getEngine(int index) {
        // Returns null when there is no list or the index is at or past its end; with three
        // engines, index 3 gives null.
        if (this.engines == null || this.engines.size() <= index) {
            return null;
        }
        return this.engines.get(index);
    }

    public final String getSearchUrl(int index) {
        SearchEngine searchEngine = getEngine(index);
        // Falls back to the same URL template the first built-in engine uses.
        return searchEngine != null ? searchEngine.searchUrl : "http://m.ibrowser.io/search?search_term=%s&brand=bk&lat=40.714271545410156&lng=-74.00596618652344";
    }

    public final String getIdentityPrefix(int index) {
        SearchEngine searchEngine = getEngine(index);
        if (searchEngine == null) {
            // A fresh built-in default engine is built on each miss, and its prefix is returned.
            searchEngine = SearchEngine.createBingEngine();
        }
        return searchEngine.identityPrefix;
    }

    public final String getQueryPrefix(int index) {
        SearchEngine searchEngine = getEngine(index);
        if (searchEngine == null) {
            searchEngine = SearchEngine.createBingEngine();
        }
        return searchEngine.queryPrefix;
    }

    public final int indexOfEngine(String string) {
        // Returns -1 for an absent or empty list or an empty name; otherwise the position of the
        // first engine whose name matches exactly, case included.
        if (this.engines == null || this.engines.size() == 0) {
            return -1;
        }
        if (TextUtils.isEmpty(string)) {
            return -1;
        }
        for (SearchEngine searchEngine : this.engines) {
            if (searchEngine.engineName.equals(string)) {
                return this.engines.indexOf(searchEngine);
            }
        }
        return -1;
    }

    private void addEngine(SearchEngine searchEngine) {
        // Creates the list on first use.
        if (this.engines == null) {
            this.engines = new ArrayList();
        }
        this.engines.add(searchEngine);
    }

    public static SearchEngineConfig createDefault() {
        // Adds three built-in engines in a fixed order and names the first as default, so
        // indexOfEngine(defaultEngineName) returns 0.
        SearchEngineConfig searchEngineConfig = new SearchEngineConfig();
        searchEngineConfig.addEngine(SearchEngine.createBingEngine());
        final SearchEngine googleEngine = new SearchEngine();
        googleEngine.builtIn = true;
        googleEngine.engineName = "Google";
        googleEngine.searchUrl = "http://m.web-search.co/search?search_term=%s&brand=uc-gcse-10102018";
        googleEngine.iconRes = R.drawable.web_search_engine_google;
        googleEngine.colorHex = "#2B84FD";
        googleEngine.identityPrefix = "web-search.co";
        googleEngine.queryPrefix = "search_term";
        searchEngineConfig.addEngine(googleEngine);
        final SearchEngine yahooEngine = new SearchEngine();
        yahooEngine.builtIn = true;
        yahooEngine.engineName = "Yahoo";
        yahooEngine.searchUrl = "http://m.mysrch.co/search?provider=yahoodirect&search_term=%s&brand=bk";
        yahooEngine.iconRes = R.drawable.web_search_engine_yahoo;
        yahooEngine.colorHex = "#490096";
        yahooEngine.identityPrefix = "yahoo.com";
        yahooEngine.queryPrefix = "p";
        searchEngineConfig.addEngine(yahooEngine);
        searchEngineConfig.defaultEngineName = searchEngineConfig.engines.get(0).engineName;
        return searchEngineConfig;
    }
}
