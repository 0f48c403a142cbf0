/*
 * Draws a fixed drawable resource as a baseline-aligned image span, with an optional background
 * drawable painted behind it. getDrawable copies the image's current bounds into a field. draw
 * reads that field to place both the image and the background, so its values come from the most
 * recent getDrawable call, such as one made while the span's size is measured.
 */
package com.baidu.alredor.inputview.suggestions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import com.zalbetia.R;

public final class BackgroundImageSpan extends ImageSpan {
    private Drawable background;
    private final Rect bounds = new Rect();

    public BackgroundImageSpan(Context context, Drawable background) {
        super(context, R.drawable.ranking_share_fangkuai_n, DynamicDrawableSpan.ALIGN_BASELINE);
        this.background = background;
    }

    @Override
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int ymax = bottom;
        if (!text.subSequence(start, end).toString().equals(" ")) {
            // The bottom passed to the image is pushed down by half its height, so bottom 100 and
            // height 40 give 120. A single space draws no image, only the background.
            ymax = bottom + (int) (bounds.height() * 0.5);
            super.draw(canvas, text, start, end, x, top, y, ymax, paint);
        }
        if (background != null) {
            background.setBounds(bounds.left, bounds.top, (int) (bounds.right / 1.2f), (int) (bounds.right / 1.2f));
            canvas.save();
            // This is about one sixth of the width, so width 60 gives 10 and the background shifts
            // right by 5.
            int padding = (int) ((bounds.width()) * 0.16666669f);
            int offset = (bounds.height() - bounds.width()) / 2;
            int transX = (int) (x + padding / 2);
            int transY = bottom + (int) (bounds.height() * 0.5) - getDrawable().getBounds().bottom - offset;

            canvas.translate(transX, transY);
            background.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public final Drawable getDrawable() {
        Drawable drawable = super.getDrawable();
        if (drawable != null) {
            Rect bounds = drawable.getBounds();
            if (bounds != null) {
                this.bounds.set(bounds);
            }
        }
        return drawable;
    }
}
