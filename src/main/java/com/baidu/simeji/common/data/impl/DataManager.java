/*
 * Reference-counts shared manager instances by key. register maps a key to a class, acquire builds
 * the class through its no-argument constructor on first use and counts each call, and release
 * counts down and drops the instance at zero. All three methods are synchronized on the singleton.
 */
package com.baidu.simeji.common.data.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the data managers registered under a key on first acquire, and recycles them when the
 * last user releases them.
 */
public class DataManager {

    private static final DataManager INSTANCE = new DataManager();

    private final Map<String, Class<?>> classes = new HashMap<String, Class<?>>();

    private final Map<String, Object> instances = new HashMap<String, Object>();

    private final Map<String, Integer> counts = new HashMap<String, Integer>();

    private DataManager() {
    }

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String key, Class<?> cls) {
        classes.put(key, cls);
    }

    public synchronized Object acquire(String key) {
        Object instance = instances.get(key);
        if (instance == null) {
            Class<?> cls = classes.get(key);
            if (cls == null) {
                return null;
            }
            try {
                // If construction throws, acquire returns null and nothing is stored or counted,
                // so a matching release does nothing.
                instance = cls.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            instances.put(key, instance);
            counts.put(key, 0);
        }
        counts.put(key, counts.get(key) + 1);
        return instance;
    }

    public synchronized void release(String key) {
        Object instance = instances.get(key);
        if (instance == null) {
            return;
        }
        // Example: two acquires give a count of 2; the first release leaves 1, and the second
        // reaches 0, which removes and recycles the instance.
        int count = counts.get(key) - 1;
        if (count > 0) {
            counts.put(key, count);
            return;
        }
        instances.remove(key);
        counts.remove(key);
        // Only the two manager types are recycled; an instance of any other registered class is
        // just dropped.
        if (instance instanceof DataProviderManager) {
            ((DataProviderManager) instance).recycle();
        } else if (instance instanceof DataItemManager) {
            ((DataItemManager) instance).recycle();
        }
    }
}
