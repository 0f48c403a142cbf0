package com.zalbetia.plutus.business.data.sug.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One search suggestion: a text to search or an app to open (packageName), with the url to open
 * it by (a deeplink when deeplink is set).
 */
public final class SugItem {
    public String id;
    public String text;
    public String query;
    public String keyword;
    public String url;
    public String packageName;
    public String tag;
    public boolean deeplink;
    /** The item counts toward the limit of such items in one list. */
    public boolean limited;
    public int type;

    /**
     * Reads the item from the server's JSON; false when it has no text.
     */
    public boolean parse(JSONObject object) {
        if (object == null) {
            return false;
        }
        id = object.optString("id");
        text = object.optString("text");
        keyword = object.optString("keyword");
        url = object.optString("url");
        packageName = object.optString("package_name");
        tag = object.optString("tag");
        deeplink = object.optInt("deeplink", 0) == 1;
        limited = object.optInt("limited", 0) == 1;
        type = object.optInt("type", 0);
        return !TextUtils.isEmpty(text);
    }

    public void set(String query, String text, int type) {
        this.query = query;
        this.text = text;
        this.type = type;
    }

    public void setClickInfo(String keyword, String text, int type) {
        this.keyword = keyword;
        this.text = text;
        this.type = type;
    }

    public boolean isApp() {
        return !TextUtils.isEmpty(packageName);
    }

    /**
     * The item as the JSON parse reads, plus its query.
     */
    public static String toJson(SugItem item) {
        JSONObject object = new JSONObject();
        try {
            object.put("id", item.id);
            object.put("text", item.text);
            object.put("query", item.query);
            object.put("keyword", item.keyword);
            object.put("url", item.url);
            object.put("package_name", item.packageName);
            object.put("tag", item.tag);
            object.put("deeplink", item.deeplink ? 1 : 0);
            object.put("limited", item.limited ? 1 : 0);
            object.put("type", item.type);
        } catch (JSONException e) {
            // put fails only for a null name or a non-finite number
        }
        return object.toString();
    }

    public static SugItem fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        SugItem item = new SugItem();
        item.parse(object);
        item.query = object.optString("query");
        return item;
    }
}
