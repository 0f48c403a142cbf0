package com.baidu.simeji.skins.content.item;

import com.baidu.simeji.skins.content.itemdata.SkinItem;

/**
 * A skin of a category grid with its placeholder colour.
 */
public class SkinCategoryItem2 {
    public SkinItem skin;
    public int colorRes;
}
