package com.baidu.simeji.skins.content.item;

/**
 * A section title row; color is the title's colour as "#rrggbb", or null for the default.
 */
public class CategoryItem {
    public String title;
    public String color;
}
