package com.baidu.alredor.keyboard.emoji;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/**
 * An {@link Drawable} to display emoji which scales its text to the bounds.
 */
public final class EmojiDrawable extends Drawable {
    private Paint paint = new Paint();
    /**
     * Emoji text.
     */
    String text;
    /**
     * The bounds which enclosed the emoji.
     */
    Rect textBounds;

    /**
     * Creates a {@code EmojiDrawable} to hold and render an emoji.
     */
    public EmojiDrawable() {
        // Starting text size; onBoundsChange scales from whatever size is current, so 36 is only
        // the base for the first fit.
        final int defaultFontSize = 36;
        paint.setTextSize(defaultFontSize);
        textBounds = new Rect();
    }

    /**
     * Measures the given text and updates the {@link #textBounds} to enclose
     * the text in the backing {@link Rect}.
     *
     * @param text The text to measure.
     */
    final void measureText(String text) {
        // The text must not be null, since its length is read. The result is relative to the
        // baseline, so top is usually negative.
        paint.getTextBounds(text, 0, text.length(), textBounds);
    }

    /**
     * @return the width of the enclosing {@link Rect}
     */
    @Override
    public final int getIntrinsicWidth() {
        return textBounds.width();
    }

    /**
     * @return the height of the enclosing {@link Rect}
     */
    @Override
    public final int getIntrinsicHeight() {
        return textBounds.height();
    }

    /**
     * Draws the requested text into the canvas.
     *
     * @param canvas the {@link Canvas} to draw the text.
     */
    @Override
    public final void draw(@NonNull Canvas canvas) {
        if (text != null) {
            // Shifting by the negated left and top puts the measured glyph box at the drawable's
            // origin. For example, bounds with left 2 and top -30 draw at x -2, y 30.
            canvas.drawText(
                    text,
                    -textBounds.left,
                    -textBounds.top,
                    paint);
        }
    }

    /**
     * Sets the alpha value of the backing {@link #paint}.
     *
     * @param alpha alpha value, {@code 0} means fully transparent , {@code 255} means fully opaque.
     */
    @Override
    public final void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    /**
     * Sets the {@link ColorFilter} to the backing {@link #paint}.
     *
     * @param cf a {@link ColorFilter} to paint the emoji with.
     */
    @Override
    public final void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    /**
     * Indicates the transparency of the drawable, decided by {@link Paint#getAlpha()}.
     *
     * @return {@code TRANSPARENT}, {@code OPAQUE} or {@code TRANSLUCENT}
     */
    @Override
    public final int getOpacity() {
        final int a = paint.getAlpha();
        if (a == 0) {
            return PixelFormat.TRANSPARENT;
        }
        if (a == 255) {
            return PixelFormat.OPAQUE;
        }
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Resizes the text so that it fits into the new bounds.
     */
    @Override
    protected final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // Bounds equal to the measured text box, as set when the drawable is created, leave the
        // text size unchanged.
        if (textBounds.equals(bounds)) {
            return;
        }

        float scale;
        final float fontSize = paint.getTextSize();
        int contentWidth = textBounds.width();
        int contentHeight = textBounds.height();
        int maximumWidth = bounds.width();
        int maximumHeight = bounds.height();

        // Scales by width if the content is relatively wider than the boundary
        if (contentWidth * maximumHeight > maximumWidth * contentHeight) {
            scale = (float) maximumWidth / contentWidth;
        } else {
            scale = (float) maximumHeight / contentHeight;
        }
        // The scale is applied to the current size, so repeated bound changes compound on the last
        // fitted size.
        paint.setTextSize(fontSize * scale);
        // measure the text again for the new font size
        measureText(text);
    }
}
