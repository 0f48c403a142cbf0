package com.baidu.simeji.skins.content.items;

/**
 * The header of a category on the store's home page.
 */
public class CategoryHeaderItem {
    public String title;
}
