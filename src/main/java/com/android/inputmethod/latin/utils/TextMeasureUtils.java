/*
 * Measures glyph bounds of text drawn with a Paint. Height and width of single characters ('M',
 * '8') are cached in two SparseArrays keyed by character, integer text size and typeface. Each
 * cache's synchronized block also guards the shared Rect its measurement writes into. getTextWidth
 * is not cached and measures every call into its own shared Rect under a lock on that Rect.
 */
package com.android.inputmethod.latin.utils;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.SparseArray;

public final class TextMeasureUtils {

    private static final char[] DIGIT_8_CHARS = {'8'};
    private static final char[] UPPER_M_CHARS = {'M'};
    private static final Rect textBoundsRect = new Rect();
    private static final Rect widthRect = new Rect();
    private static final Rect tmpRect = new Rect();
    /**
     * Each cache's lock also serializes use of the Rect its getter writes into: heightCache with
     * tmpRect, widthCache with widthRect.
     */
    private static final SparseArray<Float> widthCache = new SparseArray<>();
    private static final SparseArray<Float> heightCache = new SparseArray<>();

    private static float getCharHeight(final char[] charMeasured, final Paint paint) {
        final int cacheKey = getCacheKey(charMeasured[0], paint);
        synchronized (heightCache) {
            final Float height = heightCache.get(cacheKey);
            if (height != null) {
                return height;
            }
            // Bounds are integer pixels, so the cached height is a whole number stored as a float.
            paint.getTextBounds(charMeasured, 0, 1, tmpRect);
            final float newHeight = tmpRect.height();
            heightCache.put(cacheKey, newHeight);
            return newHeight;
        }
    }

    private static float getCharWidth(final char[] charMeasured, final Paint paint) {
        final int cacheKey = getCacheKey(charMeasured[0], paint);
        synchronized (widthCache) {
            final Float width = widthCache.get(cacheKey);
            if (width != null) {
                return width;
            }
            paint.getTextBounds(charMeasured, 0, 1, widthRect);
            final float newWidth = widthRect.width();
            widthCache.put(cacheKey, newWidth);
            return newWidth;
        }
    }

    private static int getCacheKey(final char letter, final Paint paint) {
        // Packs the key as letter << 15, plus the truncated text size, plus a typeface offset. For
        // 'M' (77) at size 42.7 in DEFAULT_BOLD the key is 2523136 + 42 + 4096 = 2527274. Sizes
        // 42.2 and 42.9 share a key. Typefaces other than the three named share offset 0 with
        // DEFAULT. The typeface test compares references, not contents.
        final int paintTextSize = (int)paint.getTextSize();
        final Typeface paintTypeface = paint.getTypeface();
        final int shiftBits = 15;
        final int letterOffset = letter << shiftBits;
        if (paintTypeface == Typeface.DEFAULT) {
            return paintTextSize + letterOffset + 0x0000;
        } else if (paintTypeface == Typeface.DEFAULT_BOLD) {
            return paintTextSize + letterOffset + 0x1000;
        } else if (paintTypeface == Typeface.MONOSPACE) {
            return paintTextSize + letterOffset + 0x2000;
        } else {
            return paintTextSize + letterOffset + 0x0000;
        }
    }

    public static float getMHeight(final Paint paint) {
        return getCharHeight(UPPER_M_CHARS, paint);
    }

    /**
     * The width of the character 'M' drawn with the given paint.
     *
     * @param paint the paint for the text.
     * @return the width of 'M'.
     */
    public static float getMWidth(final Paint paint) {
        return getCharWidth(UPPER_M_CHARS, paint);
    }

    /**
     * The width of the digit '8' drawn with the given paint.
     */
    public static float getDigit8Width(final Paint paint) {
        return getCharWidth(DIGIT_8_CHARS, paint);
    }

    public static float getTextWidth(final String text, final Paint paint) {
        synchronized (textBoundsRect) {
            // Measures the whole string's tight bounds; the width returned is that of the bounding
            // box.
            paint.getTextBounds(text, 0, text.length(), textBoundsRect);
            return textBoundsRect.width();
        }
    }
}
