package com.baidu.simeji.suggest.data;

import android.text.TextUtils;

import com.baidu.simeji.suggest.provider.PresetSugProvider;
import com.baidu.simeji.common.data.core.AbstractFetcherConverter;
import com.baidu.simeji.common.data.core.DataFetcher;
import com.zalbetia.plutus.business.data.sug.model.SugItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SugListConverter extends AbstractFetcherConverter {
    public SugListConverter(DataFetcher dataFetcher) {
        super(dataFetcher);
    }

    /**
     * Returns null for empty input, an empty array or non-array input. Entries whose parse() fails
     * are skipped, so the result can be an empty list.
     */
    private static List<SugItem> parseSugItems(String response) {
        ArrayList arrayList = null;
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONArray jsonArray = new JSONArray(response);
                int length = jsonArray.length();
                if (length > 0) {
                    arrayList = new ArrayList();
                    for (int i = 0; i < length; i++) {
                        SugItem sugItem = new SugItem();
                        if (sugItem.parse(jsonArray.getJSONObject(i))) {
                            arrayList.add(sugItem);
                        }
                    }
                }
                return arrayList;
            } catch (JSONException e) {
                // Not a valid array: the response may be an object carrying "is_abroad"
            }
            try {
                // An object response with "is_abroad" equal to 1 initializes the preset
                // suggestions. The result is still null.
                if (new JSONObject(response).optInt("is_abroad") == 1) {
                    PresetSugProvider.init();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    @Override
    public final Object convert(Object obj) {
        // The fetched value must be a String, or the cast throws. Null yields null.
        return parseSugItems((String) obj);
    }
}
