/*
 * Keyed in-memory cache that subclasses extend with the Lifecycle start, stop and activity
 * methods. The map is created on the first put and dropped again by clear.
 */
package com.zalbetia.plutus.business.data.store;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseDataStore implements Lifecycle {

    public Context context;
    public ValueCallback listener;
    protected ConcurrentHashMap<String, Object> cache;

    /**
     * Kept for subclasses; none of the methods here read it.
     */
    protected int cacheMode;

    public BaseDataStore(Context context, int cacheMode) {
        this.context = context;
        this.cacheMode = cacheMode;
    }

    public final void put(String key, Object data) {
        // Empty or null keys and null values are ignored silently, which also keeps them out of
        // the map, since ConcurrentHashMap rejects nulls.
        if (TextUtils.isEmpty(key) || data == null) {
            return;
        }
        if (cache == null) {
            cache = new ConcurrentHashMap<>();
        }
        cache.put(key, data);
    }

    public final Object get(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (cache == null) {
            return null;
        }
        return cache.get(key);
    }

    public final void clear() {
        if (cache != null) {
            cache.clear();
            cache = null;
        }
    }

    public void setListener(ValueCallback listener) {
        this.listener = listener;
    }

}
