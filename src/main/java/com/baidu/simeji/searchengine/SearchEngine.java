/*
 * Plain record for one web search engine: name, icon resource or image URL, colour, a URL template
 * with a %s placeholder, and identity and query prefixes. builtIn marks hardcoded engines.
 */
package com.baidu.simeji.searchengine;

import com.baidu.facemoji.keyboard.R;

public final class SearchEngine {
    public int iconRes;
    public String imageUrl;
    public String searchUrl;
    public String engineName;
    public String colorHex;
    public String identityPrefix;
    public String queryPrefix;
    public boolean builtIn;
    public boolean selectable;

    /**
     * Builds the first built-in engine; SearchEngineConfig also uses it as the fallback for
     * missing indexes.
     */
    public static SearchEngine createBingEngine() {
        SearchEngine searchEngine = new SearchEngine();
        searchEngine.builtIn = true;
        searchEngine.engineName = "Bing";
        searchEngine.searchUrl = "http://m.ibrowser.io/search?search_term=%s&brand=bk&lat=40.714271545410156&lng=-74.00596618652344";
        searchEngine.iconRes = R.drawable.web_search_engine_bing;
        searchEngine.colorHex = "#0D8484";
        searchEngine.identityPrefix = "bing.com";
        searchEngine.queryPrefix = "q";
        return searchEngine;
    }
}
