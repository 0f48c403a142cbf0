package com.baidu.simeji.common.data.impl.fetchers;

import android.text.TextUtils;

import com.baidu.simeji.common.data.core.AbstractFetcherConverter;
import com.baidu.simeji.common.data.core.DataFetcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's {errno, errmsg, data} reply and returns "data" as a string when errno is 0,
 * else null.
 */
public class ServerJsonConverter extends AbstractFetcherConverter<String, String> {

    public ServerJsonConverter(DataFetcher<String> fetcher) {
        super(fetcher);
    }

    @Override
    public String convert(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(data);
            if (json.optInt("errno", -1) == 0) {
                return json.optString("data", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
