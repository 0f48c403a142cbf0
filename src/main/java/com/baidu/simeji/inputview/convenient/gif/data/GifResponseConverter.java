/*
 * Unwraps a server JSON envelope inside the fetch chain and passes on its data field as a string.
 */
package com.baidu.simeji.inputview.convenient.gif.data;

import com.baidu.simeji.common.data.core.AbstractFetcherConverter;
import com.baidu.simeji.common.data.core.DataFetcher;

import org.json.JSONObject;

/**
 * GIF接口数据详细接口
 */
public final class GifResponseConverter extends AbstractFetcherConverter {

    public GifResponseConverter(DataFetcher fetcher) {
        super(fetcher);
    }

    @Override
    public final Object convert(Object object) {
        JSONObject json = (JSONObject) object;
        // A missing errno reads as -1, so only an explicit 0 passes; null input or any other code
        // yields null.
        if (json != null && json.optInt("errno", -1) == 0) {
            return json.optString("data");
        }
        return null;
    }
}
