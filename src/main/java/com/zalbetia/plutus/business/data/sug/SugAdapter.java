/*
 * Base RecyclerView adapter for suggestion lists. Subclasses create holders by view type and bind
 * rows by position. This class owns the item list and, when a source is set, records each distinct
 * item the first time it is bound. setItems swaps the list and refreshes every row, and every row
 * reports view type 1.
 */
package com.zalbetia.plutus.business.data.sug;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class SugAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected ItemClickListener itemListener = null;
    protected Source<T> source = null;
    protected LayoutInflater inflater; // can be accessed by subclasses
    List<T> items;
    /**
     * Compared with equals and never cleared, so an item seen before setItems stays seen after it.
     */
    private List<T> seen; // items already bound once

    public SugAdapter(Context context, List<T> list) {
        inflater = LayoutInflater.from(context);
        this.items = list;
        seen = new ArrayList<>();
    }

    public final T getItem(int position) {
        // Positions at or past the end, and a null list, give null instead of throwing.
        if (items != null && items.size() > position) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is not passed on, so subclasses create their holder views without it.
        return createViewHolder(viewType);
    }

    protected abstract RecyclerView.ViewHolder createViewHolder(int viewType);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(holder, position);

        // Tracking runs only when a source is set; each new item costs a linear scan of seen.
        if (source != null) {
            T item = getItem(position);
            if (item != null && !seen.contains(item)) {
                getItemViewType(position);
                seen.add(item);
            }
        }
    }

    protected abstract void bindItem(RecyclerView.ViewHolder holder, int position);

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public final void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public final void setItemListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public interface Source<T> {
    }
}
