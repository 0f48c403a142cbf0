package com.baidu.simeji.egg;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The egg list last received from the server, keyed by egg id, with how often an egg may show.
 */
public final class EggsDataManager {

    private static volatile EggsDataManager instance;

    public final Map<String, EggServerData> eggs = new LinkedHashMap<>();
    public int maxCount;
    public int minCount;

    private EggsDataManager() {
    }

    public static EggsDataManager getInstance() {
        if (instance == null) {
            synchronized (EggsDataManager.class) {
                if (instance == null) {
                    instance = new EggsDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the list with the one in the json. Returns false, keeping the old list, when the
     * json cannot be read.
     */
    synchronized boolean update(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            JSONObject root = new JSONObject(json);
            JSONObject data = root.optJSONObject("data");
            if (data == null) {
                data = root;
            }
            JSONArray list = data.optJSONArray("list");
            eggs.clear();
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item != null) {
                        EggServerData egg = EggServerData.fromJson(item);
                        if (!TextUtils.isEmpty(egg.id)) {
                            eggs.put(egg.id, egg);
                        }
                    }
                }
            }
            maxCount = data.optInt("maxCount", 0);
            minCount = data.optInt("minCount", 0);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
