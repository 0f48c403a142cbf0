package com.baidu.simeji.common.data.impl.fetchers;

import android.text.TextUtils;

import com.baidu.simeji.common.data.core.AbstractFetcherConverter;
import com.baidu.simeji.common.data.core.DataFetcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's {errno, errmsg, data} reply and returns "data" as parsed JSON (a JSONObject
 * or JSONArray) when errno is 0, else null.
 */
public class ResponseFetcher extends AbstractFetcherConverter<String, Object> {

    public ResponseFetcher(DataFetcher<String> fetcher) {
        super(fetcher);
    }

    @Override
    public Object convert(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(data);
            if (json.optInt("errno", -1) == 0) {
                return json.opt("data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
