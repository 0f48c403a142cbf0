/*
 * Alternates horizontal insets by adapter position parity: even positions get 8dp left and 4dp
 * right, odd positions the mirror, so in a two-column layout the outer edges get 8dp and adjacent
 * columns 4 + 4 = 8dp between them.
 */
package com.baidu.simeji.skins.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.alredor.common.util.DisplayUtils;

public final class AlternatingItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public final void getItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
        Context context = parent.getContext();
        // A detached child yields -1, and -1 % 2 is -1, so it takes the odd branch.
        if (parent.getChildAdapterPosition(child) % 2 == 0) {
            outRect.left = DisplayUtils.dipToPx(context, 8.0f);
            outRect.right = DisplayUtils.dipToPx(context, 4.0f);
        } else {
            outRect.left = DisplayUtils.dipToPx(context, 4.0f);
            outRect.right = DisplayUtils.dipToPx(context, 8.0f);
        }
    }
}
