/*
 * Maps a layout type number to a StickerConfig that holds edge margins, side margins, row spacing,
 * column counts and item size for portrait and landscape. Margins and sizes are in dp, and
 * BaseStickerAdapter converts them to pixels. forLayoutType adds 20000 to its argument, so 0 to 2
 * reach the shared 20000 to 20002 group and 3 reaches 20003, which shares type 3's values.
 */
package com.baidu.simeji.sticker;

public final class StickerLayoutFactory {
    public static StickerConfig createConfig(int layoutType) {
        StickerConfig config = new StickerConfig();
        // Each known case sets every field, including layoutType, so no value carries over from
        // another layout.
        switch (layoutType) {
            case 0:
                config.portraitEdgeMargin = 18;
                config.landscapeEdgeMargin = 18;
                config.layoutType = layoutType;
                config.portraitColumns = 4;
                config.landscapeColumns = 4;
                config.portraitSideMargin = 0;
                config.landscapeSideMargin = 0;
                config.landscapeRowSpacing = 28;
                config.portraitRowSpacing = 28;
                config.itemHeight = 64;
                config.itemWidth = 64;
                break;
            case 1:
                // Type 1 is a dense six-column grid with fractional dp sizes.
                config.portraitEdgeMargin = 12.33f;
                config.landscapeEdgeMargin = 12.33f;
                config.layoutType = layoutType;
                config.portraitColumns = 6;
                config.landscapeColumns = 6;
                config.portraitSideMargin = 0;
                config.landscapeSideMargin = 0;
                config.landscapeRowSpacing = 15;
                config.portraitRowSpacing = 15;
                config.itemHeight = 38.67f;
                config.itemWidth = 38.67f;
                break;
            case 2:
                // Type 2 differs by orientation: 4 columns in portrait and 7 in landscape, with
                // slightly different spacing.
                config.portraitEdgeMargin = 8;
                config.landscapeEdgeMargin = 10;
                config.layoutType = layoutType;
                config.portraitColumns = 4;
                config.landscapeColumns = 7;
                config.portraitSideMargin = 0;
                config.landscapeSideMargin = 0;
                config.landscapeRowSpacing = 10;
                config.portraitRowSpacing = 8;
                config.itemHeight = 80;
                config.itemWidth = 80;
                break;
            case 3:
            // Type 3 and 20003 give wide, short cells (146 by 34 dp) in 2 or 3 columns, with side
            // margins of 18 dp.
            case 20003:
                config.portraitEdgeMargin = 18;
                config.landscapeEdgeMargin = 18;
                config.layoutType = layoutType;
                config.portraitColumns = 2;
                config.landscapeColumns = 3;
                config.portraitSideMargin = 18;
                config.landscapeSideMargin = 18;
                config.landscapeRowSpacing = 34;
                config.portraitRowSpacing = 26;
                config.itemHeight = 34;
                config.itemWidth = 146;
                break;
            case 20000:
            case 20001:
            case 20002:
                config.portraitEdgeMargin = 20;
                config.landscapeEdgeMargin = 20;
                config.layoutType = layoutType;
                config.portraitColumns = 4;
                config.landscapeColumns = 4;
                config.portraitSideMargin = 0;
                config.landscapeSideMargin = 0;
                config.landscapeRowSpacing = 27;
                config.portraitRowSpacing = 27;
                config.itemHeight = 60;
                config.itemWidth = 60;
                break;
            // Unknown types return a config with StickerConfig's default values. layoutType is not
            // set, and the column counts are whatever those defaults are.
            default:
                break;
        }
        return config;
    }

    public static StickerConfig forLayoutType(int layoutType) {
        return StickerLayoutFactory.createConfig(layoutType + 20000);
    }
}
