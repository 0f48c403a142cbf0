package com.baidu.simeji.sticker;

import android.content.Context;

import com.baidu.simeji.sticker.item.StickerItem2;

/**
 * Ties a sticker to its context for the remove-click handler.
 */
public final class StickerItemHolder
{
    public Context context;
    public StickerItem2 sticker;

    public StickerItemHolder(Context context, StickerItem2 sticker) {
        super();
        this.context = context;
        this.sticker = sticker;
    }
}
