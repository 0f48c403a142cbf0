package com.baidu.simeji.skins.content.itemdata;

import com.baidu.simeji.annotations.NoProguard;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a paged skin list (ranking, category detail, related skins).
 */
@NoProguard
public class SkinRankingItem {

    @SerializedName("total_page")
    public int totalPage;

    @SerializedName("list")
    public List<SkinItem> list;
}
