package com.baidu.simeji.skins.content.item;

/**
 * The title row of a category on the category page.
 */
public class CategoryTitleItem {
    public String category;
    public String title;
}
