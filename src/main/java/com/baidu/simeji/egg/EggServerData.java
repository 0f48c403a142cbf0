package com.baidu.simeji.egg;

import com.baidu.simeji.annotations.NoProguard;

import org.json.JSONObject;

/**
 * One easter egg from the egg list of the server: the words that trigger it and the popup it
 * shows.
 */
@NoProguard
public final class EggServerData {

    public String id;
    public String words;
    public String popName;
    public String popupData;

    static EggServerData fromJson(JSONObject json) {
        EggServerData data = new EggServerData();
        data.id = json.optString("id", null);
        data.words = json.optString("words", null);
        data.popName = json.optString("popName", null);
        data.popupData = json.optString("popupData", null);
        return data;
    }
}
