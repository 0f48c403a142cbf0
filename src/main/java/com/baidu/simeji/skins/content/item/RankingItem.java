package com.baidu.simeji.skins.content.item;

import com.baidu.simeji.skins.content.itemdata.CustomDownloadItem;

/**
 * A custom skin of the custom area ranking, with its rank from 1.
 */
public class RankingItem {
    public CustomDownloadItem.CustomDownloadSkin skin;
    public int rank;
}
