/*
 * Supplies a static row inflated from the empty-comment layout; the bound item is ignored, so any
 * object can be passed.
 */
package com.baidu.simeji.skins.content.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.simeji.common.multitype.ItemBinder;
import com.zalbetia.R;

public final class CommentEmptyBinder extends ItemBinder {
    /**
     * Left empty because the holder caches no views, so the row looks the same for every item.
     */
    @Override
    public void bindItem(@NonNull RecyclerView.ViewHolder holder, @NonNull Object o) {

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_view_comment_empty, parent, false);
        return new CommentEmptyHolder(itemView);
    }

    public final class CommentEmptyHolder extends RecyclerView.ViewHolder {

        public CommentEmptyHolder(View itemView) {
            super(itemView);
        }
    }
}
