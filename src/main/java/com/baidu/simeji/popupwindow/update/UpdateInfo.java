/*
 * Parses the emoji-list response and keeps only the entry titled "ios". Its link, md5 and package
 * fields are package-private so UpdateManager can read them directly.
 */
package com.baidu.simeji.popupwindow.update;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateInfo {
    String link;
    String packageName;
    String md5;
    private String id;
    private String title;
    private String previewImage;
    private String emojiType;
    private String appVersion;
    private String gpParam;

    /**
     * Returns null on a null response, an absent or empty "list", no "ios" entry, or malformed
     * JSON. Other fields use optString, so a missing key yields an empty string.
     */
    public static UpdateInfo parse(String response) {
        if (response == null) {
            return null;
        }
        try {
            JSONArray optJSONArray = new JSONObject(response).optJSONArray("list");
            if (optJSONArray == null || optJSONArray.length() == 0) {
                return null;
            }

            // Only the "ios" entry is used
            for (int i = 0; i < optJSONArray.length(); i++) {
                JSONObject jsonObject = optJSONArray.getJSONObject(i);
                // The first matching entry wins. Later "ios" entries are ignored.
                if (jsonObject.optString("title").equals("ios")) {
                    UpdateInfo updateInfo = new UpdateInfo();
                    updateInfo.id = jsonObject.optString("id");
                    updateInfo.appVersion = jsonObject.optString("app_version");
                    updateInfo.emojiType = jsonObject.optString("emoji_type");
                    // link holds the zip URL and md5 holds that zip's checksum. The download step
                    // uses both.
                    updateInfo.link = jsonObject.optString("emoji_zip");
                    updateInfo.md5 = jsonObject.optString("emoji_zip_md5");
                    updateInfo.gpParam = jsonObject.optString("gp_param");
                    updateInfo.previewImage = jsonObject.optString("preview_img");
                    updateInfo.title = jsonObject.optString("title");
                    updateInfo.packageName = jsonObject.optString("package");
                    return updateInfo;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
