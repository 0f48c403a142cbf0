package com.baidu.simeji.skins.content.itemdata;

import com.baidu.simeji.annotations.NoProguard;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One category of the store's home page: its tag and its skins.
 */
@NoProguard
public class SkinIndexCategoryItem {

    @SerializedName("tag")
    public String tag;

    @SerializedName("list")
    public List<SkinItem> list;
}
