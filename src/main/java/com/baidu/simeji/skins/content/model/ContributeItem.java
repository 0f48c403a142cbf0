package com.baidu.simeji.skins.content.model;

import com.baidu.simeji.skins.content.itemdata.CustomDownloadItem;

/**
 * A custom skin the user contributed.
 */
public class ContributeItem {
    public CustomDownloadItem.CustomDownloadSkin skin;
}
