package com.baidu.simeji.skins.content.model;

import com.baidu.simeji.skins.content.itemdata.SkinItem;

/**
 * The head of a page: on a skin's detail the skin itself, on the home page the banner (no skin).
 */
public class SkinHeaderItem {
    public SkinItem skinItem;
}
