/*
 * Parses a JSON object string into first-level suggestion items. It reads the "data" array and
 * builds a type-1 SugItem from the word, url and isAd fields of object entries. Empty input,
 * unparseable JSON, a missing "data" array or an empty one all yield null rather than an empty
 * list.
 */
package com.zalbetia.plutus.business.data.sug.parse;

import android.text.TextUtils;

import com.zalbetia.plutus.business.data.sug.model.item.SugItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DataSugParser implements Converter<String, List<SugItem>> {
    
    @Override
    public List<SugItem> convert(String input) {
        return parseData(input);
    }
    
    /**
     * 将返回的数据转换为 [sug] 数据
     *
     * @param resultString 需要转换的JSON数据
     * @return sugItems [sug] 集合
     */
    private static List<SugItem> parseData(String resultString) {
        
        if (TextUtils.isEmpty(resultString)) {
            return null;
        }
        
        JSONObject rootObj = null;
        try {
            rootObj = new JSONObject(resultString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null == rootObj) {
            return null;
        }
        
        JSONArray arrayData = rootObj.optJSONArray("data");
        if (null == arrayData) {
            return null;
        }
        
        int arrayLength = arrayData.length();
        if (arrayLength > 0) {
            // Capacity is the full array length, even though at most five items are added.
            List<SugItem> items = new ArrayList<>(arrayLength);
            JSONObject itemObj;
            for (int count = 0; count < arrayLength; count++) {
                itemObj = arrayData.optJSONObject(count);
                // 我们只截取前五位，取得前五个JSON数据
                if (null != itemObj && count < 5) {
                    SugItem sugItem = new SugItem(1);
                    // optString gives "" for a missing key, and optBoolean gives false, so absent
                    // fields never produce nulls here.
                    sugItem.word = itemObj.optString("word");
                    sugItem.url = itemObj.optString("url");
                    sugItem.ad = itemObj.optBoolean("isAd");
                    items.add(sugItem);
                }
            }
            
            return items;
        }
        
        return null;
    }
}
