/*
 * Gives a left offset of the given size only to the item at adapter position 0 and clears the
 * offsets of every other item.
 */
package com.baidu.alredor.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a space before the first item of a horizontal list.
 */
public class HFirstViewPaddingItemDecoration extends RecyclerView.ItemDecoration {
    private final int mPadding;

    public HFirstViewPaddingItemDecoration(int padding) {
        mPadding = padding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view being removed has no adapter position (-1), so it gets no padding.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.set(mPadding, 0, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }
}
