/*
 * Keeps a notification list of ranking entries as one JSON array string under key_notify. Adding
 * an entry reads the whole list, appends the entry to the end and writes the whole list back.
 */
package com.baidu.simeji.ranking.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.baidu.alredor.util.DebugLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NotifyStorage {

    public static void addNotifyData(@NonNull Context context, @NonNull DicRankingData data) {

        // Duplicates are not checked, so the same entry can be appended more than once.
        List<DicRankingData> list = loadNotifyData(context);
        list.add(data);
        saveNotifyData(context, list);
    }

    private static @NonNull List<DicRankingData> loadNotifyData(@NonNull Context context) {
        List<DicRankingData> list = new ArrayList<>();
        // Reads the same preferences file that RankingStorage.savePreferenceString writes to, so
        // the key saved there can be read back here.
        String json = context.getSharedPreferences("ranking_emoji_local_word_newver_pref", Context
                .MODE_MULTI_PROCESS)
                .getString("key_notify", "");
        if (null == json || json.equals("")) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            int length = array.length();
            list = new ArrayList<>();
            Gson gson = new Gson();
            for (int i = 0; i < length; i++) {
                // A non-object element or a bad entry throws, and the catch below then drops the
                // whole list rather than only that element.
                JSONObject object = (JSONObject) array.get(i);
                list.add(gson.fromJson(object.toString(), DicRankingData.class));
            }
        } catch (Throwable e) {
            return new ArrayList<>();
        }
        return list;
    }

    private static void saveNotifyData(@NonNull Context context, List<DicRankingData> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            Gson gson = new Gson();
            for (DicRankingData candidate : list) {
                try {
                    String json = gson.toJson(candidate);
                    array.put(new JSONObject(json));
                } catch (Exception e) {
                    DebugLog.e(e.toString());
                }
            }
        }

        // An empty list is stored as an empty string, which the loader treats as no data.
        String json = (array.length() == 0) ? "" : array.toString();
        RankingStorage.savePreferenceString(context, "key_notify", json);
    }

}
