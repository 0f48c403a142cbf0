/*
 * Keeps a private copy of the shown items and, for each new list, computes a DiffUtil diff against
 * that copy, replaces the copy's contents and sends the resulting insert, remove, move and change
 * events to the adapter before pointing the adapter's data at the new list.
 */
package com.baidu.simeji.common.multitype;

import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;

import java.util.ArrayList;
import java.util.List;

public final class DiffListAdapter extends MultiTypeAdapter {

    private List items = new ArrayList();

    public final void setItems(@Nullable List<?> newItems) {
        // The diff must run before items.clear(), because the callback holds the items list
        // itself, not a snapshot; clearing first would make every old position vanish from the
        // comparison.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffCallback(items, newItems));

        items.clear();
        items.addAll(newItems);

        diffResult.dispatchUpdatesTo(this);
        data = newItems;
    }

    static final class DiffCallback extends DiffUtil.Callback {

        private final List newItems;
        private final List oldItems;

        DiffCallback(List oldItems, List newItems) {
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
            // Both checks use equals, so an item whose equality changes is reported as a removal
            // plus an insertion, never as an in-place change.
            return oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
        }

        @Override
        public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
        }
    }
}
