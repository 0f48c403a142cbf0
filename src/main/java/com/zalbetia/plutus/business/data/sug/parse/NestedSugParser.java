/*
 * Parses a JSON string whose "d" field holds a JSON array, and flattens its nested string lists
 * into type-2 SugItem entries. It takes the first JSONArray among the first five elements of "d",
 * walks each of that array's sub-arrays and adds every string element it has not already added. At
 * each step where the input is empty, unparseable or lacks the expected array, null is returned;
 * an empty chosen array also yields null.
 */
package com.zalbetia.plutus.business.data.sug.parse;

import android.text.TextUtils;

import com.zalbetia.plutus.business.data.sug.model.item.SugItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NestedSugParser implements Converter<String, List<SugItem>> {
    
    @Override
    public List<SugItem> convert(String input) {
        return parseNested(input);
    }
    
    /**
     * 转换二级数据
     * <p>
     * d：数组，在{d}的前五个元素中取第一个JSONArray，对其各子数组中string类型的数据封装到sugItems中
     *
     * @param resultString 需要转换的JSON数据
     * @return sugItems 返回二级建议集合
     */
    private static List<SugItem> parseNested(String resultString) {
        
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
        
        JSONArray rootJsonArray = null;
        try {
            // optString returns the field's text whether "d" is stored as a string or as an array,
            // so both forms parse here. A missing "d" gives "", which makes the JSONArray
            // constructor throw and leaves rootJsonArray null.
            rootJsonArray = new JSONArray(rootObj.optString("d"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        if (null == rootJsonArray) {
            return null;
        }
        // 获取有效数据
        JSONArray arrayData = null;
        // 遍历JSONArray
        for (int i = 0, length = rootJsonArray.length(); i < length; i++) {
            Object entry = rootJsonArray.opt(i);
            if (null != entry && entry instanceof JSONArray) {
                // 只在前五个元素中查找JSONArray
                if (i < 5) {
                    arrayData = (JSONArray) entry;
                    break;
                }
            }
        }
        
        if (null == arrayData) {
            return null;
        }
        
        int arrayLength = arrayData.length();
        if (arrayLength > 0) {
            List<SugItem> sugItems = new ArrayList<>(arrayLength);
            
            for (int count = 0; count < arrayLength; count++) {
                // 遍历每个子数组
                JSONArray secondSugArray = arrayData.optJSONArray(count);
                // Elements of the chosen array that are not arrays are skipped, and so are
                // non-string words inside sub-arrays.
                if (null != secondSugArray) {
                    for (int j = 0, innerLength = secondSugArray.length(); j < innerLength; j++) {
                        Object word = secondSugArray.opt(j);
                        if (null != word && word instanceof String) {
                            SugItem sugItem = new SugItem(2);
                            sugItem.word = (String) word;
                            // contains compares each new item through SugItem.equals against every
                            // item already added. The cost therefore grows quadratically with the
                            // number of words.
                            if (!sugItems.contains(sugItem)) {
                                sugItems.add(sugItem);
                            }
                        }
                    }
                }
            }
            
            return sugItems;
        }
        
        return null;
    }
    
    
}
