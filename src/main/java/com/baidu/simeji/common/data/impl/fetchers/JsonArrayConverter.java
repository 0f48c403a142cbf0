/*
 * Second stage of a fetcher chain: turns the string from a wrapped DataFetcher<String> into a
 * JSONArray.
 */
package com.baidu.simeji.common.data.impl.fetchers;

import android.text.TextUtils;

import com.baidu.simeji.common.data.core.AbstractFetcherConverter;
import com.baidu.simeji.common.data.core.DataFetcher;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parses the fetched string as a JSONArray; null when empty or malformed.
 */
public class JsonArrayConverter extends AbstractFetcherConverter<String, JSONArray> {

    public JsonArrayConverter(DataFetcher<String> fetcher) {
        super(fetcher);
    }

    @Override
    public JSONArray convert(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        // Text that is valid JSON but not an array, such as "{}", also throws and yields null, as
        // does a null or empty input.
        try {
            return new JSONArray(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
