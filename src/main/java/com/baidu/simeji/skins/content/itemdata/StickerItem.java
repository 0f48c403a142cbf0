package com.baidu.simeji.skins.content.itemdata;

import android.net.Uri;
import android.text.TextUtils;

import com.baidu.simeji.annotations.NoProguard;
import com.google.gson.annotations.SerializedName;

/**
 * A sticker pack of the store, as the server lists it. source is set by the page that shows it.
 */
@NoProguard
public class StickerItem {

    @SerializedName("id")
    public String id;

    @SerializedName("title")
    public String title;

    @SerializedName("package")
    public String packageName;

    @SerializedName("type")
    public String type;

    @SerializedName("preview_img")
    public String previewImg;

    @SerializedName("preview_img_new")
    public String previewImgNew;

    @SerializedName("source")
    public String source;

    /**
     * The source as it goes into a referrer or a statistic: "" when unknown, else URL-encoded.
     */
    public static String createSource(String source) {
        return TextUtils.isEmpty(source) ? "" : Uri.encode(source);
    }
}
