/*
 * Maps string keys to DataProviders and forwards observer, refresh and notify calls to them; a
 * call on an unknown key is ignored. Lookups lock the map, but the single-key calls run outside
 * the lock.
 */
package com.baidu.simeji.common.data.impl;

import com.baidu.simeji.common.data.core.DataObserver;
import com.baidu.simeji.common.data.core.DataProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds providers under their keys and forwards observers to them.
 */
public class DataProviderManager {

    private final Map<String, DataProvider> providers = new HashMap<String, DataProvider>();

    public void register(String key, DataProvider provider) {
        synchronized (providers) {
            providers.put(key, provider);
        }
    }

    public DataProvider getProvider(String key) {
        synchronized (providers) {
            return providers.get(key);
        }
    }

    @SuppressWarnings("unchecked")
    public void registerObserver(String key, DataObserver observer) {
        DataProvider provider = getProvider(key);
        if (provider != null) {
            provider.registerDataObserver(observer);
        }
    }

    @SuppressWarnings("unchecked")
    public void unregisterObserver(String key, DataObserver observer) {
        DataProvider provider = getProvider(key);
        if (provider != null) {
            provider.unregisterDataObserver(observer);
        }
    }

    public void refresh(String key) {
        DataProvider provider = getProvider(key);
        if (provider != null) {
            provider.refresh();
        }
    }

    /**
     * Holds the map lock while calling each provider. A provider built on AbstractDataProvider and
     * called off the main thread posts to the main looper, so this returns before its observers
     * run.
     */
    public void notifyDataChanged() {
        synchronized (providers) {
            for (DataProvider provider : providers.values()) {
                provider.notifyDataChanged();
            }
        }
    }

    /**
     * Recycles every provider but leaves it registered under its key.
     */
    public void recycle() {
        synchronized (providers) {
            for (DataProvider provider : providers.values()) {
                provider.recycle();
            }
        }
    }
}
