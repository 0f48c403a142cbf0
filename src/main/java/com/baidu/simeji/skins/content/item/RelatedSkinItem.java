package com.baidu.simeji.skins.content.item;

import com.baidu.simeji.skins.content.itemdata.SkinItem;

/**
 * A skin shown under a skin's detail as related, with its placeholder colour.
 */
public class RelatedSkinItem {
    public SkinItem skinItem;
    public int colorRes;
}
