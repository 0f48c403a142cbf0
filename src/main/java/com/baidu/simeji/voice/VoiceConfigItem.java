/*
 * Holds one voice model entry, parsed from server JSON and written back to the cache with Gson.
 * Both parse methods read the same five fields, while equals compares only model, pid and url.
 */
package com.baidu.simeji.voice;

import android.support.annotation.NonNull;

import com.baidu.simeji.annotations.NoProguard;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

@NoProguard
public class VoiceConfigItem {

    @SerializedName("model")
    public String model;

    public String kbdLang;

    public String dictLang;

    @SerializedName("pid")
    public String pid;

    @SerializedName("url")
    public String url;

    /**
     * Returns null when the string is not a JSON object.
     */
    public static VoiceConfigItem parse(@NonNull String json) {
        try {
            final JSONObject jsonObject = new JSONObject(json);
            return parse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * optString gives an empty string for missing keys, so every field is non-null after parsing.
     */
    public static VoiceConfigItem parse(JSONObject json) {
        VoiceConfigItem item = new VoiceConfigItem();
        item.model = json.optString("model");
        item.kbdLang = json.optString("kbdLang");
        item.dictLang = json.optString("dictLang");
        item.pid = json.optString("pid");
        item.url = json.optString("url");
        return item;
    }

    /**
     * kbdLang and dictLang are ignored, so the same model saved under different languages compares
     * equal. model, pid and url on this object must be non-null, which parse ensures.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof VoiceConfigItem) {
            VoiceConfigItem item = (VoiceConfigItem) obj;
            return model.equals(item.model) && pid.equals(item.pid) && url.equals(item.url);
        }
        return false;
    }
}
