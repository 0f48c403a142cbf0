/*
 * Adds an item source to the cached factory: new items and reloads go through itemSource when one
 * is set. The start tab is 0 when that source has no content, otherwise 1.
 */
package com.baidu.alredor.inputview.convenient;

/**
 * A single-category page backed by an item source.
 */
public abstract class ItemCategoryPage<ITEM> extends CachedPageFactory {
    public ItemPage<ITEM> itemSource;

    @Override
    public int getInitialCategoryPosition() {
        if (itemSource != null && !itemSource.hasContent()) {
            return 0;
        }
        return 1;
    }

    public final boolean addItem(ITEM item) {
        if (itemSource != null) {
            itemSource.bindItem(item);
            return true;
        }
        return false;
    }

    public final void notifyDataChanged() {
        if (itemSource != null) {
            itemSource.loadItems();
        }
    }

    /**
     * Reloads the source once more before dropping it, then clears the cached adapter.
     */
    @Override
    public void releasePage() {
        if (itemSource != null) {
            itemSource.loadItems();
            itemSource = null;
        }
        super.releasePage();
    }
}
