/*
 * Pulls ad markup from a raw JSON response by reading "adm_ad" inside its "data" object, giving
 * null for malformed JSON or a missing "data" object.
 */
package com.zalbetia.plutus.ad;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdParser {

    public static String parseAdMarkup(String rawAdObject) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(rawAdObject);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }

        if (jsonObject == null) {
            return null;
        }

        JSONObject ad = jsonObject.optJSONObject("data");
        if (ad == null) {
            return null;
        }

        // A missing "adm_ad" key yields an empty string here, not null.
        return ad.optString("adm_ad");
    }

}
