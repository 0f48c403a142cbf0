package com.baidu.simeji.skins.content.item;

import com.baidu.alredor.skins.entry.SkinEntry;

/**
 * A downloaded skin in "my skins", with its column and its edit and selection state.
 */
public class DownloadedSkinItem {
    public SkinEntry entry;
    public int columnIndex;
    public boolean editMode;
    public boolean selected;
}
