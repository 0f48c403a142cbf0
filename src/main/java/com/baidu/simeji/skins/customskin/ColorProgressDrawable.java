/*
 * Draws a rounded bar filled with the given colours. onBoundsChange keeps the bounds in rect and
 * rebuilds the paint each time they change: a horizontal LinearGradient across the bounds for two
 * or more colours, or a plain fill for one. draw paints rect with the radius on both axes. Alpha
 * and colour filter go to the same paint and ask for a redraw.
 */
package com.baidu.simeji.skins.customskin;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * The track of a colour slider: the palette's colours blended from left to right in a rounded
 * bar.
 */
public final class ColorProgressDrawable extends Drawable {

    private final int[] colors;
    private final float radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ColorProgressDrawable(int[] colors, float radius) {
        this.colors = colors;
        this.radius = radius;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        rect.set(bounds);
        // The gradient runs from bounds.left to bounds.right, so it has to be rebuilt when the
        // bounds move. Null positions spread the colours evenly; three colours, for example, sit
        // at 0, 0.5 and 1.
        if (colors != null && colors.length > 1) {
            paint.setShader(new LinearGradient(bounds.left, 0, bounds.right, 0, colors, null, Shader.TileMode.CLAMP));
        } else if (colors != null && colors.length == 1) {
            paint.setShader(null);
            paint.setColor(colors[0]);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, since the corners outside the rounded rectangle stay
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
