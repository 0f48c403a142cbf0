/*
 * Shows locally stored GIF entries as preview items that GlideImageView loads from each entry's
 * previewUrl. The item at selectedPosition shows its loading state and is not clickable.
 * setEntries copies the given list and refreshes the view, and before it is called the list is
 * empty. Each item's position is its view tag for the shared click listener.
 */
package com.baidu.alredor.inputview.convenient.gif.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.simeji.inputview.convenient.gif.data.GifLocalEntry;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;

public final class LocalGifAdapter extends RecyclerView.Adapter {

    /**
     * Null until setEntries is called, and getItemCount treats null as empty.
     */
    protected List<GifLocalEntry> entries;
    public int selectedPosition;
    protected Context context;

    public View.OnClickListener clickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gif_view, parent, false);
        view.setOnClickListener(clickListener);

        return new GifItemViewHolder(view);
    }

    public LocalGifAdapter(Context context) {
        selectedPosition = -1;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof GifItemViewHolder) {
            final GifItemViewHolder viewHolder = (GifItemViewHolder) holder;
            // Positions past the end are skipped and their view is left unbound.
            if (position < getItemCount()) {
                if (position == selectedPosition) {
                    viewHolder.setLoading(true);
                    viewHolder.itemView.setClickable(false);
                } else {
                    viewHolder.setLoading(false);
                    // Unlike the network-backed adapters, unselected items are clickable at once,
                    // without waiting for the image to load.
                    viewHolder.itemView.setClickable(true);
                }
                GifLocalEntry entry = entries.get(position);
                viewHolder.gifImage.load(entry.previewUrl, true);
                viewHolder.itemView.setTag(position);
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return entries != null ? entries.size() : 0;
    }

    public void setEntries(List<GifLocalEntry> entries) {
        // A copy is kept so the caller's list can change without affecting the adapter; a null
        // argument throws here.
        this.entries = new ArrayList<>(entries);
        notifyDataSetChanged();
    }
}
