/*
 * Reserves space after items in getItemOffsets and paints divider rectangles into that space in
 * onDraw. Both methods use the same orientation and size, so the drawn lines fill exactly the gaps
 * that were reserved. In the default mode every item gets a gap below it and, unless isLastColumn
 * says it ends a grid row, a gap to its right. In VERTICAL mode each item except the last gets a
 * gap to its right. Color and size are read on every pass, so the setters take effect on the next
 * layout and draw.
 */
package com.baidu.alredor.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider lines between the items of a RecyclerView. By default a horizontal line under each item
 * (and, in a grid, a vertical line between the columns); with VERTICAL a vertical line after each
 * item of a horizontal list.
 */
public class RecycleViewDividerLine extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    private static final int DEFAULT_COLOR = 0x1F000000;

    private final Paint mPaint = new Paint();
    private final int mOrientation;
    /**
     * Thickness of each divider in pixels. Both getItemOffsets and onDraw read it, so the reserved
     * gap and the drawn line always match.
     */
    private int mSize = 1;

    public RecycleViewDividerLine() {
        this(HORIZONTAL);
    }

    public RecycleViewDividerLine(int orientation) {
        mOrientation = orientation;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(DEFAULT_COLOR);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void setSize(int size) {
        mSize = size;
    }

    /**
     * Any layout manager that is not a GridLayoutManager, including none, counts as a single
     * column.
     */
    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
        }
        return 1;
    }

    /**
     * True when the child's spans reach the grid's last column. With 3 spans, an item at span
     * index 2 of size 1 gives 2 + 1 >= 3, so it is last; one at index 0 of size 2 gives 2, so it
     * is not. With a single column every item is last, and only in that case are its layout params
     * not cast to GridLayoutManager's.
     */
    private boolean isLastColumn(RecyclerView parent, View child) {
        int spanCount = getSpanCount(parent);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (spanCount <= 1) {
            return true;
        }
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) child.getLayoutParams();
        return lp.getSpanIndex() + lp.getSpanSize() >= ((GridLayoutManager) layoutManager).getSpanCount();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == VERTICAL) {
            int position = parent.getChildAdapterPosition(view);
            int count = state.getItemCount();
            // The last adapter item gets no gap, so nothing trails after the end of the list.
            outRect.set(0, 0, position < count - 1 ? mSize : 0, 0);
        } else {
            // Every item gets a bottom gap; the right gap is left out at the end of a grid row.
            outRect.set(0, 0, isLastColumn(parent, view) ? 0 : mSize, mSize);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int itemCount = state.getItemCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == VERTICAL) {
                if (parent.getChildAdapterPosition(child) >= itemCount - 1) {
                    continue;
                }
                // Drawing starts past the margin, where the gap reserved by getItemOffsets begins.
                int left = child.getRight() + params.rightMargin;
                c.drawRect(left, child.getTop(), left + mSize, child.getBottom(), mPaint);
            } else {
                int top = child.getBottom() + params.bottomMargin;
                // The bottom line is stretched by mSize over the right gap, so the horizontal and
                // vertical lines meet without a hole at the corner.
                c.drawRect(child.getLeft(), top, child.getRight() + (isLastColumn(parent, child) ? 0 : mSize),
                        top + mSize, mPaint);
                if (!isLastColumn(parent, child)) {
                    int left = child.getRight() + params.rightMargin;
                    c.drawRect(left, child.getTop(), left + mSize, child.getBottom(), mPaint);
                }
            }
        }
    }
}
