/*
 * Inflates item_skin_rank_category for each header and writes a CategoryHeaderItem's title into
 * it. The holder finds the title view once when it is created, so later binds do not search the
 * view tree.
 */
package com.baidu.simeji.skins.content.adapter.holder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.simeji.skins.content.items.CategoryHeaderItem;
import com.baidu.simeji.widget.AbstractHolderAdapter;
import com.zalbetia.R;

/**
 * The title over a category's skins on the store's home page.
 */
public final class CategoryHeaderHolder extends AbstractHolderAdapter.ListItemViewBinder {

    @Override
    protected AbstractHolderAdapter.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new HeaderViewHolder(inflater.inflate(R.layout.item_skin_rank_category, parent, false));
    }

    /**
     * Expects a holder made by onCreateViewHolder and CategoryHeaderItem data; anything else
     * throws a ClassCastException.
     */
    @Override
    protected void onBindViewHolder(@NonNull AbstractHolderAdapter.ViewHolder holder, @NonNull Object data) {
        ((HeaderViewHolder) holder).title.setText(((CategoryHeaderItem) data).title);
    }

    static final class HeaderViewHolder extends AbstractHolderAdapter.ViewHolder {
        final TextView title;

        HeaderViewHolder(View itemView) {
            super(itemView);
            // If the layout lacks this id, title is null and the bind throws a
            // NullPointerException.
            title = (TextView) itemView.findViewById(R.id.item_skin_rank_category_title);
        }
    }
}
