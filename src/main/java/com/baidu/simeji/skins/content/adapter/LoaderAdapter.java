/*
 * Supplies a loading row: createViewHolder inflates ranking_listview_loader into a bare holder,
 * and bindItem does nothing. What the layout itself contains is all the row shows, and its data
 * item is ignored.
 */
package com.baidu.simeji.skins.content.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.simeji.common.multitype.ItemBinder;
import com.zalbetia.R;

public final class LoaderAdapter extends ItemBinder {
    @Override
    @NonNull
    public final RecyclerView.ViewHolder createViewHolder(
            @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        final View v = inflater.inflate(R.layout.ranking_listview_loader, parent, false);
        return new LoaderViewHolder(v);
    }

    @Override
    public final void bindItem(@NonNull RecyclerView.ViewHolder viewHolder,
                               @NonNull final Object data) {}

    /**
     * No child views are looked up; the holder only wraps the inflated view.
     */
    static final class LoaderViewHolder extends RecyclerView.ViewHolder {

        public LoaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
