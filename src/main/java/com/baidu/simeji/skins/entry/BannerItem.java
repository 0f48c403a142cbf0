/*
 * Plain data holder for a banner, mapped by Gson; jump_url maps to jumpUrl.
 */
package com.baidu.simeji.skins.entry;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class BannerItem {

    public int id;
    public String title;
    @SerializedName("jump_url")
    public String jumpUrl;
    public String banner;
}
