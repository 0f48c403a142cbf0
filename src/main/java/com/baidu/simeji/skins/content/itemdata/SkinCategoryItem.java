package com.baidu.simeji.skins.content.itemdata;

import com.baidu.simeji.annotations.NoProguard;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One category of the category page: its name and its skins.
 */
@NoProguard
public class SkinCategoryItem {

    @SerializedName("category")
    public String category;

    @SerializedName("list")
    public List<SkinItem> list;
}
