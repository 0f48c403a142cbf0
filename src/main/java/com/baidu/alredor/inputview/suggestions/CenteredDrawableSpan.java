/*
 * Renders a supplied drawable inline, scaled from the paint's text size and shifted vertically
 * toward the line bottom. getSize sets the drawable's bounds and draw positions it by those
 * bounds, so draw relies on a prior getSize. The drawable is held in a field and returned
 * unchanged by getDrawable.
 */
package com.baidu.alredor.inputview.suggestions;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

public final class CenteredDrawableSpan extends DynamicDrawableSpan {
    private boolean adjustForBaseline;
    private Drawable drawable;

    public CenteredDrawableSpan(Drawable drawable) {
        this(drawable, false);
    }

    public CenteredDrawableSpan(Drawable drawable, boolean adjustForBaseline) {
        this.drawable = drawable;
        this.adjustForBaseline = adjustForBaseline;
    }

    @Override
    public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Determine the new size of the drawable.
        float textSize = paint.getTextSize();
        float relativeSize = 1.2f;
        textSize *= relativeSize;

        int newDrawableWidth;
        Drawable currentDrawable = getDrawable();
        if (currentDrawable != null && currentDrawable.getIntrinsicHeight() != 0) {
            // Height is 1.2 times the text size and width keeps the aspect ratio, so text size 30
            // and a 20x10 drawable give 72x36. A null or zero-height drawable keeps its old
            // bounds.
            newDrawableWidth = (int) (textSize * currentDrawable.getIntrinsicWidth() / currentDrawable.getIntrinsicHeight());
            currentDrawable.setBounds(0, 0,
                    newDrawableWidth, (int) (textSize));
        }
        int width = super.getSize(paint, text, start, end, fm);
        // The int is multiplied and then truncated, so 72 becomes 79.
        width *= 1.1f;
        return width;
    }

    @Override
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable currentDrawable = getDrawable();
        canvas.save();

        // Align the drawable's bottom with the line bottom.
        int transY = bottom - currentDrawable.getBounds().bottom;

        // With adjustForBaseline set, the drawable sits exactly on the line bottom.
        if (y != bottom && !adjustForBaseline) {
            // Shift up by half of the font's bottom metric.
            int previousDescent = paint.getFontMetricsInt().bottom;
            int descent = previousDescent;
            transY -= descent / 2;
        }

        canvas.translate(x, transY);
        currentDrawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public final Drawable getDrawable() {
        return drawable;
    }
}
