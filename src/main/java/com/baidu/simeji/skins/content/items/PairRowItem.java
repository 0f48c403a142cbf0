package com.baidu.simeji.skins.content.items;

import com.baidu.simeji.skins.content.itemdata.SkinItem;

/**
 * A row of two skins with their placeholder colours; the right one may be missing.
 */
public class PairRowItem {
    public SkinItem leftItem;
    public int leftColor;
    public SkinItem rightItem;
    public int rightColor;
}
