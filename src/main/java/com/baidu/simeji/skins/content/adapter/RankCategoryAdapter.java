/*
 * Binds CategoryTitleItem rows of the ranking list: createViewHolder inflates
 * item_skin_rank_category and keeps its title view in RankCategoryViewHolder. bindItem then sets
 * only that title text.
 */
package com.baidu.simeji.skins.content.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.simeji.common.multitype.ItemBinder;
import com.baidu.simeji.skins.content.item.CategoryTitleItem;
import com.zalbetia.R;

public final class RankCategoryAdapter extends ItemBinder {
    @Override
    @NonNull
    public final RecyclerView.ViewHolder createViewHolder(
            @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_skin_rank_category, parent, false);
        return new RankCategoryViewHolder(v);
    }

    @Override
    public final void bindItem(@NonNull RecyclerView.ViewHolder viewHolder,
                               @NonNull final Object data) {
        RankCategoryViewHolder holder = (RankCategoryViewHolder) viewHolder;
        CategoryTitleItem item = (CategoryTitleItem) data;
        // Only the text changes on a rebind; nothing else in the row depends on the item.
        holder.title.setText(item.title);
    }

    static final class RankCategoryViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public RankCategoryViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_skin_rank_category_title);
        }
    }
}
