/*
 * Bundles per-key style values, namely geometry, text, stroke and shadow settings; KeyPreviewView
 * reads its text colour and passes it on for preview text size and typeface. withStyle makes a
 * partial copy and lays a KeyStyle2 over it, while applyStyle does the same in place. Each
 * dimension comes from an explicit pixel size, else from a fraction of the given width, else it is
 * kept. Colour-like and float values replace the current ones only when nonzero.
 */
package com.android.inputmethod.keyboard.internal;

import android.graphics.Typeface;

import com.android.inputmethod.latin.utils.TypedValueUtils;

public final class KeyStyle {
    public int keyWidthPx;
    public int keyHeightPx;
    public int keyRadiusScaled;
    public int keyLeftScaled;
    public int keyTopScaled;
    public int keyHeight;
    public int keyRadius;
    public int keyBottomScaled;
    public int keyPaddingYScaled;
    public int keyLeft;
    public int keyPaddingXScaled;
    public int keyTop;
    public int keyBottom;
    public int keyWidthScaled;
    public int keyHeightScaled;
    public int keyPaddingX;
    public int keyPaddingY;
    public int keyWidth;
    /** Key Type Face */
    public Typeface typeface;
    public Typeface boldTypeface;
    public float textSizeScale;
    public int labelSize;
    public int textColor;
    /** Label colour of a pressed key; 0 keeps textColor. */
    public int pressedTextColor;
    /** Vertical offset of the labels, in pixels. */
    public int textOffset;
    public float lineSpacing;
    public int enterKeyHighlightColor;
    public int iconWidth;
    public int iconHeight;
    public int hintTextSize;
    public int hintTextColor;
    public float hintLabelOffCenterRatio;
    public float textScale;
    public int alphaLevel;
    public int strokeWidth;
    public int strokeColor;
    public int strokeStyle;
    public int backgroundColor;
    public int borderColor;
    public int spacingX;
    public int spacingY;
    public int gravity;
    public int padding;
    public int shadowRadius;
    public int shadowColor;
    public int shadowOffsetX, shadowOffsetY;

    public int shadowSpread;


    public KeyStyle() {}

    /**
     * Copies only the fields listed, so colours, icon sizes, hint, shadow and the Scaled fields
     * start at their defaults in the copy.
     */
    private KeyStyle(KeyStyle s) {
        typeface = s.typeface;
        boldTypeface = s.typeface;
        keyWidth = s.keyWidth;
        keyHeight = s.keyHeight;
        keyPaddingX = s.keyPaddingX;
        keyPaddingY = s.keyPaddingY;
        keyRadius = s.keyRadius;
        keyTop = s.keyTop;
        keyBottom = s.keyBottom;
        keyLeft = s.keyLeft;
        backgroundColor = s.backgroundColor;
        borderColor = s.borderColor;
        gravity = s.gravity;
        padding = s.padding;
        strokeWidth = s.strokeWidth;
        strokeColor = s.strokeColor;
        strokeStyle = s.strokeStyle;
        textScale = s.textScale;
        textSizeScale = s.textSizeScale;
        hintLabelOffCenterRatio = s.hintLabelOffCenterRatio;
        lineSpacing = s.lineSpacing;
        alphaLevel = s.alphaLevel;
    }

    /**
     * A null style returns this same instance rather than a copy. Otherwise this object is left
     * unchanged and a styled copy is returned.
     */
    public final KeyStyle withStyle(int widthPixel, KeyStyle2 style2) {
        if (style2 == null) return this;

        KeyStyle keyStyle = new KeyStyle(this);
        keyStyle.applyStyle(widthPixel, style2);
        return keyStyle;
    }

    /**
     * Zero means unset, so b acts as the fallback.
     */
    private static float firstNonZero(float a, float b) {
        return a != 0f ? a : b;
    }

    /**
     * Priority is a valid pixel size first, then base times a valid fraction, then fallback. For
     * example, base 1080 with an invalid pixel size and fraction 0.1 gives (int) 108.0 = 108.
     */
    private static int resolveDimension(int base, int pixelSize, float fraction,
        int fallback) {
        if (TypedValueUtils.isValidDimensionPixelSize(pixelSize)) {
            return pixelSize;
        }
        if (TypedValueUtils.isValidFraction(fraction)) {
            return (int) (base * fraction);
        }
        return fallback;
    }

    /**
     * Same as resolveDimension but without the pixel-size option.
     */
    private static int resolveScaled(int base, float ratio, int fallback) {
        if (TypedValueUtils.isValidFraction(ratio)) {
            return (int) (base * ratio);
        }
        return fallback;
    }

    /**
     * Mutates this instance. Each field's current value is its own fallback, so an attribute that
     * style2 leaves unset keeps what was already there.
     */
    public final void applyStyle(int widthPixel, KeyStyle2 style2) {
        if (style2 == null) return;

        // Both typefaces are overwritten every time, even when style2.typeface is null.
        typeface = style2.typeface;
        boldTypeface = style2.typeface;
        // Each resolved dimension is stored in both the base field and its Scaled field, which
        // keeps the pair equal after a style is applied.
        keyWidth = keyWidthScaled = resolveDimension(widthPixel, style2.letterSizePixels,
            style2.letterSize, keyWidth);
        keyHeight = keyHeightScaled = resolveDimension(widthPixel, style2.upperLetterSizePixels,
            style2.upperLetterSize, keyHeight);
        keyPaddingX = keyPaddingXScaled = resolveDimension(widthPixel, style2.labelSizePixels,
            style2.labelSize, keyPaddingX);
        keyPaddingY = keyPaddingYScaled = resolveScaled(widthPixel, style2.largeLetterRatio,
            keyPaddingY);
        keyRadius = keyRadiusScaled = resolveScaled(widthPixel, style2.hintLetterRatio, keyRadius);
        keyTop = keyTopScaled = resolveScaled(widthPixel, style2.shiftedLetterHintRatio, keyTop);
        keyBottom = keyBottomScaled = resolveScaled(widthPixel, style2.hintLabelRatio, keyBottom);
        keyLeft = keyLeftScaled = resolveScaled(widthPixel, style2.previewTextRatio, keyLeft);
        // Int values replace the current ones only when nonzero, and the float values do the same
        // through firstNonZero.
        padding = style2.textShadowColor != 0 ? style2.textShadowColor : padding;
        strokeWidth = style2.hintLabelColor != 0 ? style2.hintLabelColor : strokeWidth;
        strokeColor = style2.shiftedLetterHintInactivatedColor != 0
            ? style2.shiftedLetterHintInactivatedColor : strokeColor;
        strokeStyle = style2.shiftedLetterHintActivatedColor != 0
            ? style2.shiftedLetterHintActivatedColor : strokeStyle;
        textScale = firstNonZero(style2.hintLabelVerticalAdjustment, textScale);
        textSizeScale = firstNonZero(style2.labelOffCenterRatio, textSizeScale);
        hintLabelOffCenterRatio = firstNonZero(style2.hintLabelOffCenterRatio,
            hintLabelOffCenterRatio);
    }
}
