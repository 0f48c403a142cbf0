package com.baidu.simeji.skins.content.item;

import com.baidu.simeji.skins.content.itemdata.SkinItem;

/**
 * A tile of a category row: a skin with its placeholder colour, or the "view more" tile at the
 * end, which opens the whole category.
 */
public class SkinCategoryItem3 {
    public SkinItem skinItem;
    public int colorRes;
    public boolean viewMore;
    public String category;
    public String subCategory;
}
