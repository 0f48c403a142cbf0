/*
 * Draws a horizontal strip of fixed color cells and lets the user pick one by touching or
 * dragging. Each cell is cellSize wide with a 1dp gap; the selected cell is drawn last as a larger
 * square thumb centered on its slot, so it sits on top of its neighbours. Touch events map the x
 * position to a cell index and redraw when the index changes. The cell size and the strip's total
 * width both depend on whether DisplayUtils.getScreenWidth() is under 600, and init computes them
 * once at construction.
 */
package com.baidu.simeji.skins.customskin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.alredor.common.util.DisplayUtils;
import com.zalbetia.R;

public class ColorSeeker extends View {

    /**
     * Fifteen color resources in draw order; the index into this array is the selected index and
     * also the cell's position in the strip.
     */
    public static final int[] colorResIds =
            {
                    R.color.color_seeker_color1,
                    R.color.color_seeker_color2,
                    R.color.color_seeker_color3,
                    R.color.color_seeker_color4,
                    R.color.color_seeker_color5,
                    R.color.color_seeker_color6,
                    R.color.color_seeker_color7,
                    R.color.color_seeker_color8,
                    R.color.color_seeker_color9,
                    R.color.color_seeker_color10,
                    R.color.color_seeker_color11,
                    R.color.color_seeker_color12,
                    R.color.color_seeker_color13,
                    R.color.color_seeker_color14,
                    R.color.color_seeker_color15,
            };

    private Paint fillPaint;
    private Paint borderPaint;
    private RectF trackRect;
    private RectF thumbRect;

    private ColorSeekerListener listener;

    private int insideLength;
    private int cellSize;

    private int thumbSize;
    private int selectedIndex = 0;

    public ColorSeeker(Context context) {
        super(context);
        init(context);
    }

    public ColorSeeker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        computeInsideLength(context);
        fillPaint = new Paint();
        borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#1F000000"));
        borderPaint.setStrokeWidth(DisplayUtils.dipToPx(context, 1.0F));
        borderPaint.setStyle(Paint.Style.STROKE);

        trackRect = new RectF();
        thumbRect = new RectF();
        if (DisplayUtils.getScreenWidth() < 600) {
            cellSize = DisplayUtils.dipToPx(context, 16.0F);
        } else {
            cellSize = DisplayUtils.dipToPx(context, 20.0F);
        }
        // The thumb is 1.6 times a cell, truncated to int; with a 32px cell it is 51px.
        thumbSize = (int) (cellSize * 1.6);
        if (selectedIndex == -1) {
            selectIndex(0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips the selected index here so its normal-size cell is not drawn under the thumb.
        for (int index = 0; index < colorResIds.length; index++) {
            if (index == selectedIndex) {
                continue;
            }
            fillPaint.setColor(getResources().getColor(colorResIds[index]));
            // Cell i starts after i cells and i gaps from the left padding; with 32px cells and
            // 2px gaps, cell 3 spans 102 to 134. It is centered vertically on the view's height.
            trackRect.left = (int) (getPaddingLeft() + index * DisplayUtils.dipToPx(getContext(), 1.0F) + index * cellSize);
            trackRect.right = (int) (getPaddingLeft() + index * DisplayUtils.dipToPx(getContext(), 1.0F) + (index + 1) * cellSize);
            trackRect.top = getHeight() / 2 - cellSize / 2;
            trackRect.bottom = getHeight() / 2 + cellSize / 2;

            canvas.drawRoundRect(trackRect, DisplayUtils.dipToPx(getContext(), 1.0F), DisplayUtils.dipToPx(getContext(), 1.0F), fillPaint);
            // The first cell gets an extra stroke from borderPaint, both here and when it is the
            // thumb.
            if (index == 0) {
                canvas.drawRoundRect(trackRect, DisplayUtils.dipToPx(getContext(), 1.0F), DisplayUtils.dipToPx(getContext(), 1.0F), borderPaint);
            }
        }
        fillPaint.setColor(getResources().getColor(colorResIds[selectedIndex]));

        // Centers the thumb on the selected cell's midpoint, so it overhangs the cell by half the
        // size difference on each side; the 1dp per-cell gap is included as in the cells.
        thumbRect.left = (int) (getPaddingLeft() + selectedIndex * DisplayUtils.dipToPx(getContext(), 1.0F) + selectedIndex * cellSize + cellSize / 2 - thumbSize / 2);
        thumbRect.right = (int) (getPaddingLeft() + selectedIndex * DisplayUtils.dipToPx(getContext(), 1.0F) + selectedIndex * cellSize + cellSize / 2 + thumbSize / 2);
        thumbRect.top = getHeight() / 2 - thumbSize / 2;
        thumbRect.bottom = getHeight() / 2 + thumbSize / 2;
        canvas.drawRoundRect(thumbRect, DisplayUtils.dipToPx(getContext(), 1.0F), DisplayUtils.dipToPx(getContext(), 1.0F), fillPaint);

        if (selectedIndex == 0) {
            canvas.drawRoundRect(thumbRect, DisplayUtils.dipToPx(getContext(), 2.0F), DisplayUtils.dipToPx(getContext(), 2.0F), borderPaint);
        }
    }

    private void computeInsideLength(Context context) {
        if (DisplayUtils.getScreenWidth() < 600) {
            // Width of 15 cells plus the 14 gaps between them, excluding padding; with 32px cells
            // and 2px gaps that is 480 + 28 = 508px.
            insideLength = DisplayUtils.dipToPx(context, 16.0F) * 15 + DisplayUtils.dipToPx(context, 1.0F) * 14;
        } else {
            insideLength = DisplayUtils.dipToPx(context, 20.0F) * 15 + DisplayUtils.dipToPx(context, 1.0F) * 14;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Asks the parent not to intercept, so a horizontal drag across the strip stays with this
        // view instead of scrolling a container.
        getParent().requestDisallowInterceptTouchEvent(true);
        float x = event.getX();
        x -= getPaddingLeft();
        // Divides by one cell plus one gap and truncates; with 32px cells and 2px gaps, x = 100
        // gives index 2. Positions left of the padding or past the last cell are clamped to 0 or
        // 14.
        int index = (int) (x / (cellSize + DisplayUtils.dipToPx(getContext(), 1.0F)));
        if (index < 0) {
            index = 0;
        } else if (index > colorResIds.length - 1) {
            index = colorResIds.length - 1;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                selectIndex(index);
                break;
            case MotionEvent.ACTION_MOVE:
                selectIndex(index);
                break;
            // Lifting the finger keeps the last selection; only down and move change it.
            case MotionEvent.ACTION_UP:
                break;
        }
        return true;
    }

    private void selectIndex(int index) {
        // Redraws only when the index actually changes, so repeated move events over the same cell
        // cost nothing.
        if (selectedIndex != index) {
            selectedIndex = index;
            invalidate();
        }
    }

    public void setListener(ColorSeekerListener listener) {
        this.listener = listener;
    }

    public interface ColorSeekerListener {
    }

    public int getInsideLength() {
        return insideLength;
    }
}
