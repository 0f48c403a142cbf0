/*
 * Binds CategoryItem rows: createViewHolder inflates the category layout and keeps its title view
 * in CategoryViewHolder, and bindItem casts the holder and item, sets the title text, and paints
 * the row background only when the item carries a color string.
 */
package com.baidu.simeji.skins.content.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.simeji.common.multitype.ItemBinder;
import com.baidu.simeji.skins.content.item.CategoryItem;
import com.zalbetia.R;

public final class CategoryHeaderAdapter extends ItemBinder {
    @Override
    public final RecyclerView.ViewHolder createViewHolder(@NonNull LayoutInflater inflater,
                                                          @NonNull ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_skin_manage_category, parent, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public final void bindItem(@NonNull RecyclerView.ViewHolder viewHolder,
                               @NonNull final Object data) {
        CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
        CategoryItem item = (CategoryItem) data;
        holder.itemView.getContext();
        holder.title.setText(item.title);
        // With a null color the background is left as it is; Color.parseColor accepts forms such
        // as #RRGGBB or #AARRGGBB and throws IllegalArgumentException on anything it cannot parse.
        if (item.color != null) {
            holder.itemView.setBackgroundColor(Color.parseColor(item.color));
        }
    }

    static final class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_skin_local_category_title);
        }
    }
}
