package com.baidu.simeji.skins.content.model;

import com.baidu.simeji.skins.content.itemdata.StickerItem;

/**
 * A row of two sticker packs with their placeholder colours; the second may be missing.
 */
public class StickerPair {
    public StickerItem firstItem;
    public int firstColorRes;
    public StickerItem secondItem;
    public int secondColorRes;
}
