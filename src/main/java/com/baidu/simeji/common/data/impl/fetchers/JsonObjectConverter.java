/*
 * Second stage of a fetcher chain: turns the string from a wrapped DataFetcher<String> into a
 * JSONObject.
 */
package com.baidu.simeji.common.data.impl.fetchers;

import android.text.TextUtils;

import com.baidu.simeji.common.data.core.AbstractFetcherConverter;
import com.baidu.simeji.common.data.core.DataFetcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the fetched string as a JSONObject; null when empty or malformed.
 */
public class JsonObjectConverter extends AbstractFetcherConverter<String, JSONObject> {

    public JsonObjectConverter(DataFetcher<String> fetcher) {
        super(fetcher);
    }

    @Override
    public JSONObject convert(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        // A top-level array such as "[1]" throws JSONException and yields null, so callers cannot
        // tell a bad reply from no reply.
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
