package com.baidu.alredor.common.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A memory cache that drops the least recently used entries once the summed size of its values
 * exceeds the maximum. Subclasses weigh the values; by default each weighs 1.
 */
public class LruCache2<K, V> {

    private final LinkedHashMap<K, V> map = new LinkedHashMap<K, V>(0, 0.75f, true);
    private final int maxSize;
    private int size;

    public LruCache2(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
    }

    protected int sizeOf(Object value) {
        return 1;
    }

    public final synchronized V get(K key) {
        if (key == null) {
            return null;
        }
        return map.get(key);
    }

    public final synchronized V put(K key, V value) {
        if (key == null || value == null) {
            return null;
        }
        size += sizeOf(value);
        V previous = map.put(key, value);
        if (previous != null) {
            size -= sizeOf(previous);
        }
        trimToSize();
        return previous;
    }

    public final synchronized V remove(K key) {
        V previous = map.remove(key);
        if (previous != null) {
            size -= sizeOf(previous);
        }
        return previous;
    }

    /**
     * The summed size of the values held.
     */
    public final synchronized int size() {
        return size;
    }

    private void trimToSize() {
        Iterator<Map.Entry<K, V>> iterator = map.entrySet().iterator();
        while (size > maxSize && iterator.hasNext()) {
            Map.Entry<K, V> eldest = iterator.next();
            size -= sizeOf(eldest.getValue());
            iterator.remove();
        }
    }
}
