package com.baidu.simeji.skins.content.item;

/**
 * A title row: a category's name on the category page, or a section title.
 */
public class CategoryTitleItem {
    public String title;
}
