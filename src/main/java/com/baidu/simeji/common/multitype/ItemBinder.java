package com.baidu.simeji.common.multitype;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * This class is meant to be extended to implement your own ItemBinder.
 *
 * @param <T> the type of item to map to a view holder
 * @param <VH> the type of your view holder
 */
public abstract class ItemBinder<T, VH extends RecyclerView.ViewHolder> {

    /**
     * The adapter this binder is attached to.
     */
    public MultiTypeAdapter adapter;

    /**
     * Creates your view holder here.
     *
     * @param inflater the LayoutInflater from RecyclerView
     * @param parent   the parent view group
     * @return an instance of your view holder
     */
    @NonNull
    protected abstract VH createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent);

    /**
     * Bind the item to the view holder.
     *
     * @param holder the view holder
     * @param item   the data to be equipped to the view holder
     */
    protected abstract void bindItem(@NonNull VH holder, @NonNull T item);

    /**
     * Bind the item and payloads to the view holder
     *
     * @param holder   the view holder
     * @param item     the data to be equipped to the view holder
     * @param payloads the payloads to be equipped to the view holder
     */
    protected void bind(@NonNull VH holder, @NonNull T item, @NonNull List<Object> payloads) {
        bindItem(holder, item);
    }
}
