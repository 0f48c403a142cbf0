/*
 * Tests DataManager's per-key count on the gif discovery key. Each acquire raises the count and
 * returns the same manager. Each release lowers it. At zero, the manager's data items are emptied
 * and the next acquire builds a new manager. Both tests use the DataManager.getInstance()
 * singleton, so each ends with every acquire released.
 */
package com.baidu.simeji.common.data.impl;

import com.baidu.simeji.inputview.convenient.gif.data.GifCategoryCache;
import com.baidu.simeji.inputview.convenient.gif.data.GifDataManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The managers App registers are made on the first acquire, shared while acquired, and recycled
 * and dropped when the last user releases them.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    private static final String KEY = "key_gif_data_discovery";

    @Test
    public void lastReleaseRecyclesTheSharedManager() {
        DataManager dataManager = DataManager.getInstance();
        GifDataManager first = (GifDataManager) dataManager.acquire(KEY);
        // A second acquire shares the first manager; the count is now 2.
        assertSame(first, dataManager.acquire(KEY));
        DataItem item = first.getDataItem(GifCategoryCache.TAG);
        JSONArray categories = new JSONArray();
        item.updateData(categories);

        // The count drops from 2 to 1, so the cached data survives.
        dataManager.release(KEY);
        assertSame(categories, item.obtainData());
        assertSame(first, dataManager.acquire(KEY));
        // The count goes 2, then 1 after this line, then 0 on the next release, which empties the
        // item.
        dataManager.release(KEY);
        dataManager.release(KEY);
        assertNull(item.obtainData());

        GifDataManager second = (GifDataManager) dataManager.acquire(KEY);
        // After recycling, acquire builds a fresh manager instead of reusing the old one.
        assertNotSame(first, second);
        dataManager.release(KEY);
    }

    @Test
    public void unregisteredKeyGivesNothing() {
        DataManager dataManager = DataManager.getInstance();
        assertNull(dataManager.acquire("key_not_registered"));
        dataManager.release("key_not_registered");
        // A release without an acquire leaves the count alone: one release recycles again.
        dataManager.release(KEY);
        GifDataManager manager = (GifDataManager) dataManager.acquire(KEY);
        DataItem item = manager.getDataItem(GifCategoryCache.TAG);
        item.updateData(new JSONArray());
        dataManager.release(KEY);
        // One release empties the item, so the count was 1. The unmatched release above did not
        // push it below zero.
        assertNull(item.obtainData());
    }
}
