/*
 * Holds one sticker listing parsed from JSON. fromJson reads each field with org.json's opt
 * getters, so a missing key gives an empty string or 0 rather than an error. It returns null only
 * when the text does not parse as a JSON object, and logs the exception.
 */
package com.baidu.simeji.sticker;

import com.baidu.alredor.util.DebugLog;

import org.json.JSONObject;

public final class StickerItemBean {
    public String packageName;
    public String title;
    public String apkUrl;
    public String containerZipUrl;
    public String previewImage;
    public int downloadType;
    public String apkMd5;
    public String containerZipMd5;
    public String source;
    public String gpParam;

    public static StickerItemBean fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            StickerItemBean bean = new StickerItemBean();
            bean.apkUrl = jsonObject.optString("apk");
            bean.containerZipUrl = jsonObject.optString("container_zip");
            // The listing's JSON key names differ from the field names, for example "package" and
            // "md5_apk".
            bean.packageName = jsonObject.optString("package");
            bean.title = jsonObject.optString("title");
            bean.gpParam = jsonObject.optString("gp_param");
            bean.previewImage = jsonObject.optString("preview_img");
            bean.downloadType = jsonObject.optInt("download_type");
            bean.containerZipMd5 = jsonObject.optString("md5_container_zip");
            bean.apkMd5 = jsonObject.optString("md5_apk");
            bean.source = jsonObject.optString("source");
            return bean;
        } catch (Exception e) {
            DebugLog.e("StickerItemBean", e.toString());
        }
        return null;
    }
}
