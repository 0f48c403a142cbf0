package com.baidu.simeji.skins.content.itemdata;

import android.net.Uri;
import android.text.TextUtils;

import com.baidu.simeji.annotations.NoProguard;
import com.google.gson.annotations.SerializedName;

/**
 * A skin of the store, as the server lists it. source is set by the page that shows it.
 */
@NoProguard
public class SkinItem {

    @SerializedName("id")
    public String id;

    @SerializedName("title")
    public String title;

    @SerializedName("package")
    public String packageName;

    @SerializedName("category")
    public String category;

    @SerializedName("preview_img")
    public String previewImg;

    @SerializedName("detail_preview_img")
    public String detailPreviewImg;

    @SerializedName("banner_img")
    public String bannerUrl;

    @SerializedName("apk")
    public String apk;

    @SerializedName("md5_apk")
    public String md5Apk;

    @SerializedName("download_type")
    public String downloadType;

    @SerializedName("source")
    public String source;

    /**
     * The source as it goes into a referrer or a statistic: "" when unknown, else URL-encoded.
     */
    public static String createSource(String source) {
        return TextUtils.isEmpty(source) ? "" : Uri.encode(source);
    }
}
