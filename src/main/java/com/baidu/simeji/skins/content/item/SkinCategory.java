package com.baidu.simeji.skins.content.item;

import com.baidu.alredor.skins.entry.SkinEntry;

/**
 * A custom skin in "my skins", with its column and its edit and selection state.
 */
public class SkinCategory {
    public SkinEntry entry;
    public int columnIndex;
    public boolean editing;
    public boolean selected;
}
