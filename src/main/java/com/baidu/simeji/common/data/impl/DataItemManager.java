/*
 * Keeps DataItems in a map keyed by path so observers can attach by path; an unknown path makes
 * addObserver and removeObserver do nothing.
 */
package com.baidu.simeji.common.data.impl;

import com.baidu.simeji.common.data.core.DataObserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds data items under their paths and forwards observers to them.
 */
public class DataItemManager {

    private final Map<String, DataItem> items = new HashMap<String, DataItem>();

    public void addDataItem(String path, DataItem item) {
        synchronized (items) {
            items.put(path, item);
        }
    }

    public DataItem getDataItem(String path) {
        synchronized (items) {
            return items.get(path);
        }
    }

    @SuppressWarnings("unchecked")
    public void addObserver(String path, DataObserver observer) {
        // The map lock is released before registering, so the item's immediate callback runs
        // without holding it.
        DataItem item = getDataItem(path);
        if (item != null) {
            item.registerDataObserver(observer);
        }
    }

    @SuppressWarnings("unchecked")
    public void removeObserver(String path, DataObserver observer) {
        DataItem item = getDataItem(path);
        if (item != null) {
            item.unregisterDataObserver(observer);
        }
    }

    /**
     * Recycles every item but keeps it mapped, so a later addObserver on the same path reloads
     * that item.
     */
    public void recycle() {
        synchronized (items) {
            for (DataItem item : items.values()) {
                item.recycle();
            }
        }
    }
}
