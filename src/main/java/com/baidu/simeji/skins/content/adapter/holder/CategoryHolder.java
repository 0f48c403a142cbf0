/*
 * Binds a store section title row. onCreateViewHolder inflates the category layout into a
 * TitleViewHolder that keeps the title TextView. onBindViewHolder casts the row's data to
 * CategoryItem and sets its text. When the item has a colour string, that colour fills the
 * background of the whole row.
 */
package com.baidu.simeji.skins.content.adapter.holder;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.simeji.skins.content.item.CategoryItem;
import com.baidu.simeji.widget.AbstractHolderAdapter;
import com.zalbetia.R;

/**
 * A section title of the store's home page, with its colour when one is given.
 */
public final class CategoryHolder extends AbstractHolderAdapter.ListItemViewBinder {

    @Override
    protected AbstractHolderAdapter.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new TitleViewHolder(inflater.inflate(R.layout.item_skin_manage_category, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull AbstractHolderAdapter.ViewHolder holder, @NonNull Object data) {
        TitleViewHolder titleHolder = (TitleViewHolder) holder;
        CategoryItem item = (CategoryItem) data;
        titleHolder.title.setText(item.title);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so color
        // must be a form it accepts, such as "#rrggbb".
        if (item.color != null) {
            titleHolder.mView.setBackgroundColor(Color.parseColor(item.color));
        }
    }

    static final class TitleViewHolder extends AbstractHolderAdapter.ViewHolder {
        final TextView title;

        TitleViewHolder(View itemView) {
            super(itemView);
            // The cast assumes the view with this id in the inflated layout is a TextView;
            // findViewById returns null if the layout lacks the id.
            title = (TextView) itemView.findViewById(R.id.item_skin_local_category_title);
        }
    }
}
