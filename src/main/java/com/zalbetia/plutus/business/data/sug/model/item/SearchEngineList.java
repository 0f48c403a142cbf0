/*
 * Holds the ordered list of search engines and the default engine's name. The list is built either
 * from a JSON object with a searchEngine array or from the two presets in createDefault. getEngine
 * looks an engine up by position, and getSearchUrl uses it, falling back to a fixed Bing template.
 * indexOfEngine looks an engine up by name.
 */
package com.zalbetia.plutus.business.data.sug.model.item;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SearchEngineList {

    public List<SearchEngine> engines;
    public String defaultEngineName;

    /**
     * Each call replaces engines with a new list. If the array key is missing or an element is not
     * an object, the JSONException ends the loop, and the engines added up to that point stay.
     * defaultEngineName is still read afterwards.
     */
    public final SearchEngineList parse(JSONObject object) {
        engines = new ArrayList<>();
        try {
            JSONArray array = object.getJSONArray("searchEngine");
            int size = array.length();
            for (int i = 0; i < size; i++) {
                JSONObject engineJson = array.getJSONObject(i);
                SearchEngine engine = new SearchEngine();
                // Only the name, icons, search URL and color come from JSON; enabled, type, index
                // and isSelected keep their defaults.
                engine.iconUrl = engineJson.optString("imageUrl");
                engine.iconSelectedUrl = engineJson.optString("imageSelectUrl");
                engine.searchUrl = engineJson.optString("searchUrl");
                engine.name = engineJson.optString("engineName");
                engine.color = engineJson.optString("colorString");
                engines.add(engine);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        defaultEngineName = object.optString("defaultEngineName");
        return this;
    }

    public final SearchEngine getEngine(int index) {
        // The index must not be negative; an index equal to or past the size returns null.
        return engines != null && engines.size() > index ? engines.get(index) : null;

    }

    public final String getSearchUrl(int index) {
        SearchEngine engine = getEngine(index);
        // For example, index 5 on a two-engine list returns the fixed Bing template.
        return engine != null ? engine.searchUrl : "http://www.bing.com/search?q=%s&PC=YOUR_PARTNER_CODE";
    }

    public final int indexOfEngine(String engineName) {
        if (engines == null || engines.size() == 0) {
            return -1;
        }
        if (TextUtils.isEmpty(engineName)) {
            return -1;
        }
        for (SearchEngine engine : engines) {
            // Returns the first match. parse fills name through optString, so it is not null
            // there. indexOf finds the same object by identity, because SearchEngine does not
            // override equals.
            if (engine.name.equals(engineName)) {
                return engines.indexOf(engine);
            }
        }
        return -1;
    }

    private void addEngine(SearchEngine engine) {
        if (engines == null) {
            engines = new ArrayList<>();
        }
        engines.add(engine);
    }

    public static SearchEngineList createDefault() {
        SearchEngineList data = new SearchEngineList();
        data.addEngine(SearchEngine.createBing());
        data.addEngine(SearchEngine.createGoogle());
        // The first entry is Bing, so the default name becomes "Bing".
        data.defaultEngineName = data.engines.get(0).name;
        return data;
    }
}
