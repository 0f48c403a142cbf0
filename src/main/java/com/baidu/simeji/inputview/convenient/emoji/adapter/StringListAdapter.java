/*
 * Shows a replaceable list of emoji strings. On each update, a fresh list is built from the
 * caller's items; entries the filter scene marks as removed are dropped when the scene is enabled.
 * DiffUtil then compares the previous and new lists and sends only the item-level inserts,
 * removals and moves to the RecyclerView.
 */
package com.baidu.simeji.inputview.convenient.emoji.adapter;

import android.content.Context;
import android.view.View;

import com.baidu.alredor.inputview.convenient.emoji.filter.FilterScene;
import com.baidu.alredor.inputview.convenient.emoji.adapter.BaseEmojiAdapter;

import java.util.ArrayList;
import java.util.List;

public final class StringListAdapter extends BaseEmojiAdapter {

    /**
     * Starts empty, so getItemCount is 0 until updateItems is called.
     */
    private List<String> items = new ArrayList<>();

    public StringListAdapter(Context context, FilterScene sourceManager, View.OnClickListener clickListener) {
        super(context, sourceManager, clickListener);
    }

    public final void updateItems(List<String> newItems) {
        // The previous list is held so the diff can compare it with the replacement. The field
        // itself is pointed at a new list rather than cleared in place.
        final List<String> oldItems = items;
        items = new ArrayList<>();
        // Example: with the scene enabled and the second item reported as removed, input [a, b, c]
        // yields [a, c]. The diff then reports one removal at position 1.
        if (sourceManager.isEnabled()) {
            for (int i = 0; i < newItems.size(); i++) {
                final String item = newItems.get(i);
                if (!sourceManager.isEmojiRemoved(item)) {
                    items.add(item);
                }
            }
        } else {
            // The items are copied into this adapter's own list, so later changes to newItems do
            // not affect it.
            items.addAll(newItems);
        }
        // The diff runs on the calling thread and dispatches straight to this adapter. Updates
        // should therefore come from the thread that owns the RecyclerView.
        android.support.v7.util.DiffUtil.calculateDiff(new DiffCallback(oldItems, items)).dispatchUpdatesTo(this);
    }

    @Override
    protected final String getEmojiAt(int position) {
        return items.get(position);
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Compares two string lists for DiffUtil by string equality.
     */
    public static final class DiffCallback extends android.support.v7.util.DiffUtil.Callback {

        List<String> oldItems;
        List<String> newItems;

        public DiffCallback(List<String> oldItems, List<String> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public final int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public final int getNewListSize() {
            return newItems.size();
        }

        @Override
        public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Identity and content checks are the same test. A string that stays in the list is
            // therefore never re-bound as changed, only moved. A null entry in the old list would
            // throw here.
            return oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
        }

        @Override
        public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
        }
    }
}
