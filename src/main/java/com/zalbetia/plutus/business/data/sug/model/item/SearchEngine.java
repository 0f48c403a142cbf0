/*
 * Plain data holder for one search engine's name, search URL template, icon URLs, color and flags,
 * with two factories that each build a preset enabled entry.
 */
package com.zalbetia.plutus.business.data.sug.model.item;

public final class SearchEngine {

    public String iconUrl;
    public int type;
    public int index;
    /**
     * Both preset templates hold a %s placeholder where the query goes.
     */
    public String searchUrl;
    public String name;
    public String color;
    public String iconSelectedUrl;
    public boolean enabled;
    public boolean isSelected;

    /**
     * Builds a new object on every call; type, index and isSelected keep their defaults of 0, 0
     * and false.
     */
    public static SearchEngine createGoogle() {
        SearchEngine google = new SearchEngine();
        google.enabled = true;
        google.name = "Google";
        google.searchUrl = "http://search.example/search?search_term=%s&brand=YOUR_BRAND_ID";
        google.iconUrl = "http://cdn.example/ad/upload/icon_google_normal.png";
        google.iconSelectedUrl = "http://cdn.example/ad/upload/icon_google_selected.png";
        google.color = "#2B84FD";
        return google;
    }

    /**
     * Built the same way as createGoogle; SearchEngineList.createDefault puts this entry first,
     * which makes it the default.
     */
    public static SearchEngine createBing() {
        SearchEngine bing = new SearchEngine();
        bing.enabled = true;
        bing.name = "Bing";
        bing.searchUrl = "http://www.bing.com/search?q=%s&PC=YOUR_PARTNER_CODE";
        bing.iconUrl = "http://cdn.example/ad/upload/icon_bing_normal.png";
        bing.iconSelectedUrl = "http://cdn.example/ad/upload/icon_bing_selected.png";
        bing.color = "#0D8484";
        return bing;
    }
}
