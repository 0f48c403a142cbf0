/*
 * Parses a suggestion response object into a list of SearchSug items read from its "data" array.
 */
package com.baidu.simeji.plutus.business.suggestion;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SearchSugResponse extends BaseSearchSug {

    public List<Object> items;

    private String baseUrl;

    /**
     * Returns false only for an empty object. Otherwise it returns true and, when "data" has
     * entries, replaces items with those whose word is non-empty; for example, entries with words
     * "a" and "" give one item. A missing or empty array leaves items as it was, and a non-object
     * element throws JSONException.
     */
    public final boolean parseResponse(JSONObject jsonObject) throws JSONException {
        int len = jsonObject.length();
        if (len > 0) {
            //base url
            baseUrl = jsonObject.optString("base_url");
            //items
            JSONArray jsonItems = jsonObject.optJSONArray("data");
            len = jsonItems != null ? jsonItems.length() : 0;
            if (len > 0) {
                List<Object> items = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    SearchSug searchSug = new SearchSug();
                    JSONObject objItem = jsonItems.getJSONObject(i);
                    searchSug.id = objItem.optString("id");
                    searchSug.word = objItem.optString("word");
                    searchSug.prefix = objItem.optString("prefix");

                    if (!TextUtils.isEmpty(searchSug.word)) {
                        items.add(searchSug);
                    }
                }
                this.items = items;
            }
            return true;
        }
        return false;
    }
}
