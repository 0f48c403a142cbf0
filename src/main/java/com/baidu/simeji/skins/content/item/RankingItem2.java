package com.baidu.simeji.skins.content.item;

import com.baidu.simeji.skins.content.itemdata.SkinItem;

/**
 * A skin of the ranking page, with its rank from 1 and its placeholder colour.
 */
public class RankingItem2 {
    public SkinItem skinItem;
    public int rank;
    public int colorRes;
}
