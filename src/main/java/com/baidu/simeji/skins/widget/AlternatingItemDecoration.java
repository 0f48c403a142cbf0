package com.baidu.simeji.skins.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.simeji.common.util.DensityUtils;

public final class AlternatingItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public final void getItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
        Context context = parent.getContext();
        if (parent.getChildAdapterPosition(child) % 2 == 0) {
            outRect.left = DensityUtils.dp2px(context, 8.0f);
            outRect.right = DensityUtils.dp2px(context, 4.0f);
        } else {
            outRect.left = DensityUtils.dp2px(context, 4.0f);
            outRect.right = DensityUtils.dp2px(context, 8.0f);
        }
    }
}
