package com.baidu.simeji.skins.content.model;

import com.baidu.simeji.skins.content.itemdata.CustomDownloadItem;

/**
 * The head of a custom skin's detail: the skin, whether the user uploaded it and whether it is
 * on this device.
 */
public class SkinInfoItem {
    public CustomDownloadItem.CustomDownloadSkin skin;
    public boolean ownedByUser;
    public boolean isLocalSkin;
}
