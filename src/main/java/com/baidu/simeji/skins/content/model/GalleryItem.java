package com.baidu.simeji.skins.content.model;

import com.baidu.simeji.skins.content.itemdata.SkinItem;

/**
 * A skin of the category detail grid with its placeholder colour.
 */
public class GalleryItem {
    public SkinItem skinItem;
    public int color;
}
