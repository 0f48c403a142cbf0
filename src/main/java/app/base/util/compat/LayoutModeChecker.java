package app.base.util.compat;

import com.baidu.alredor.inputview.convenient.emoji.glyph.EmojiGlyphCache;

/**
 * Whether the system font is an older one that lacks the newer emoji glyphs some kaomoji use.
 */
public final class LayoutModeChecker {

    /**
     * A Unicode 10 animal (giraffe face).
     */
    private static final String PROBE_GLYPH = "\uD83E\uDD92";

    private LayoutModeChecker() {
    }

    public static boolean isCompatible() {
        return !EmojiGlyphCache.isGlyphSupported(PROBE_GLYPH);
    }
}
