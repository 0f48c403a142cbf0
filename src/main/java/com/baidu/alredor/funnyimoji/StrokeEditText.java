/*
 * An EditText that draws its text twice each frame to give it an outline: first as a black stroke
 * 4 dp wide, then as normal filled text on top. onDraw swaps the paint style and text colors
 * around two super.onDraw calls and restores them afterwards. invalidate is suppressed during that
 * window so the color swaps do not schedule further redraws.
 */
package com.baidu.alredor.funnyimoji;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.baidu.alredor.common.util.DisplayUtils;

public class StrokeEditText extends EditText {

    private final TextPaint originalPaint = new TextPaint();
    private int strokeWidth;
    private ColorStateList textColors;
    private ColorStateList hintTextColors;
    private boolean drawingStroke;

    private ColorStateList strokeColor;

    public StrokeEditText(Context context) {
        super(context);
        // Each constructor forces a software layer and sets the same 4 dp black outline.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        strokeWidth = DisplayUtils.dipToPx(context, 4);
        strokeColor = ColorStateList.valueOf(Color.BLACK);
    }

    public StrokeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        strokeWidth = DisplayUtils.dipToPx(context, 4);
        strokeColor = ColorStateList.valueOf(Color.BLACK);
    }

    public StrokeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        strokeWidth = DisplayUtils.dipToPx(context, 4);
        strokeColor = ColorStateList.valueOf(Color.BLACK);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StrokeEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        strokeWidth = DisplayUtils.dipToPx(context, 4);
        strokeColor = ColorStateList.valueOf(Color.BLACK);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        drawingStroke = true;
        Paint paint = getPaint();

        // The paint and both color lists are saved so the fill pass draws just what the view would
        // draw without the outline.
        originalPaint.set(paint);
        textColors = getTextColors();
        hintTextColors = getHintTextColors();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        // The hint keeps its own color in both passes; only the text color changes to the outline
        // color.
        setHintTextColor(hintTextColors);
        setTextColor(strokeColor);

        super.onDraw(canvas);
        // Restoring the saved paint undoes the stroke width, and FILL is then set explicitly for
        // the second pass.
        paint.set(originalPaint);
        paint.setStyle(Paint.Style.FILL);
        setHintTextColor(hintTextColors);
        setTextColor(textColors);
        super.onDraw(canvas);
        // Must be reset here: left true, every later invalidate, including those from typing,
        // would be dropped.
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
