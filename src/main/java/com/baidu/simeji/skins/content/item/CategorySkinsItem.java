package com.baidu.simeji.skins.content.item;

import com.baidu.simeji.skins.content.itemdata.SkinItem;

import java.util.List;

/**
 * The horizontally scrolled skins of one category.
 */
public class CategorySkinsItem {
    public String category;
    public List<SkinItem> skins;
}
