/*
 * Draws a gesture's suggested word in a rounded bubble above the last pointer position. showTrail
 * stores the first suggestion's word and show stores the pointer coordinates, and each asks the
 * drawing view to redraw. drawPreview then sizes the bubble from the text width and the paddings
 * in Params, keeps it horizontally inside the keyboard, and paints the Params background drawable
 * or a rounded rectangle under the text. Nothing is drawn while the stored text is null or empty.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.android.inputmethod.keyboard.PointerTracker;
import com.android.inputmethod.latin.Dictionary;

/**
 * The word a gesture would type, shown in a bubble above the pointer while it moves.
 */
public final class FloatingPreview extends AbstractDrawingPreview {

    /**
     * Sizes are converted to pixels once, at construction; at density 2 the text is 48 px, the
     * paddings are 24 and 12 px, and the bubble sits 96 px above the pointer.
     */
    public static final class Params {
        public float textSize;
        public int keyColor = Color.WHITE;
        public Drawable background;
        public float horizontalPadding;
        public float verticalPadding;
        public float offsetY;
        public float roundRadius;

        Params(Resources res) {
            final float density = res.getDisplayMetrics().density;
            textSize = 24 * density;
            horizontalPadding = 12 * density;
            verticalPadding = 6 * density;
            offsetY = 48 * density;
            roundRadius = 8 * density;
        }
    }

    public final Params params;
    private final Paint textPaint = new Paint();
    private final Paint backgroundPaint = new Paint();
    /**
     * Reused on every frame, so drawing allocates no rectangle.
     */
    private final RectF rect = new RectF();
    private String text;
    private int lastX;
    private int lastY;

    public FloatingPreview(TypedArray mainKeyboardViewAttrs) {
        this.params = new Params(mainKeyboardViewAttrs.getResources());
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(params.textSize);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.argb(0xcc, 0x33, 0x33, 0x33));
    }

    /**
     * Moves the bubble to the tracker's pointer.
     */
    public void show(PointerTracker tracker) {
        lastX = tracker.posX;
        lastY = tracker.posY;
        invalidateDrawingView();
    }

    /**
     * Shows the first suggestion; empty suggestions hide the bubble.
     */
    public void showTrail(Dictionary suggestions, boolean confirmed) {
        text = suggestions == null || suggestions.isEmpty() ? null : suggestions.getWord(0).word;
        invalidateDrawingView();
    }

    @Override
    public void drawPreview(Canvas canvas) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        final float textWidth = textPaint.measureText(text);
        final float width = textWidth + params.horizontalPadding * 2;
        final float height = params.textSize + params.verticalPadding * 2;
        float left = lastX - width / 2;
        // Keeps the bubble inside the keyboard. With the sizes above, a 100 px word makes the
        // bubble 148 px wide, so a pointer at x 30 gives left -44, which is raised to 0. A bubble
        // wider than the keyboard also ends with left 0.
        left = Math.max(0, Math.min(left, keyboardWidth - width));
        // The bubble's bottom edge sits offsetY above the pointer; for example pointer y 300,
        // offset 96 and height 72 give top 132.
        final float top = lastY - params.offsetY - height;
        rect.set(left, top, left + width, top + height);
        if (params.background != null) {
            params.background.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
            params.background.draw(canvas);
        } else {
            canvas.drawRoundRect(rect, params.roundRadius, params.roundRadius, backgroundPaint);
        }
        textPaint.setColor(params.keyColor);
        // The baseline is raised by the paint's descent so that descenders stay inside the bottom
        // padding.
        canvas.drawText(text, rect.centerX(), rect.bottom - params.verticalPadding - textPaint.descent(), textPaint);
    }
}
