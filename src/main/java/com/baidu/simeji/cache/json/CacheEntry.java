/*
 * Holds a cached value under "data" and its timestamp under "time" in one JSONObject, whose text
 * toString returns.
 */
package com.baidu.simeji.cache.json;

import org.json.JSONException;
import org.json.JSONObject;

public final class CacheEntry {
    public JSONObject json;

    public CacheEntry(String json) {
        try {
            this.json = new JSONObject(json);
        } catch (Exception ignored) {
            // A parse failure leaves an empty object, so json is not null after this constructor.
            this.json = new JSONObject();
        }
    }

    public CacheEntry(Object data, long millis) throws JSONException {
        json = new JSONObject();
        json.put("time", millis);
        json.put("data", data);
    }

    @Override
    public final String toString() {
        return json.toString();
    }
}
