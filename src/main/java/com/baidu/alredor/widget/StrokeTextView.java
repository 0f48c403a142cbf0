package com.baidu.alredor.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.baidu.alredor.common.util.DisplayUtils;

/**
 * TextView that draws its text twice once init has given it a stroke: first as an outline in the
 * stroke colour, then filled in the normal text colour on top.
 */
public class StrokeTextView extends TextView {
    private final TextPaint originalPaint = new TextPaint();
    private ColorStateList strokeColor;
    private int strokeWidth;
    private boolean drawingStroke;

    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param widthDp stroke width in dp
     */
    public void init(ColorStateList color, int widthDp) {
        strokeColor = color;
        strokeWidth = DisplayUtils.dipToPx(getContext(), widthDp);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeColor == null || strokeWidth <= 0) {
            super.onDraw(canvas);
            return;
        }
        drawingStroke = true;
        Paint paint = getPaint();
        originalPaint.set(paint);
        ColorStateList textColors = getTextColors();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        setTextColor(strokeColor);
        super.onDraw(canvas);

        paint.set(originalPaint);
        paint.setStyle(Paint.Style.FILL);
        setTextColor(textColors);
        super.onDraw(canvas);
        drawingStroke = false;
    }

    // Skip invalidation caused by the color swaps while drawing
    @Override
    public void invalidate() {
        if (!drawingStroke) {
            super.invalidate();
        }
    }
}
