package com.baidu.simeji.sticker;

/**
 * The grid of a sticker page, per orientation: columns, and margins and sizes in dp.
 */
public final class StickerConfig {
    public int layoutType;
    public int portraitColumns;
    public int landscapeColumns;
    public float portraitEdgeMargin;
    public float landscapeEdgeMargin;
    public float portraitSideMargin;
    public float landscapeSideMargin;
    public float portraitRowSpacing;
    public float landscapeRowSpacing;
    public float itemWidth;
    public float itemHeight;
}
