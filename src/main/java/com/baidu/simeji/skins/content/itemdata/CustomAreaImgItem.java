package com.baidu.simeji.skins.content.itemdata;

import com.baidu.simeji.annotations.NoProguard;
import com.google.gson.annotations.SerializedName;

/**
 * The images of the custom skin area: its entrance on the home page and its banner.
 */
@NoProguard
public class CustomAreaImgItem {

    @SerializedName("entrance")
    public String entrance;

    @SerializedName("banner")
    public String banner;
}
