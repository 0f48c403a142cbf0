/*
 * Caches values by key behind soft references, evicting the least recently used entries once more
 * than 500 are held. The map is access-ordered, so each get or put moves a key to the end, and the
 * first iterator entry is the oldest. A value the garbage collector has cleared is treated as a
 * miss, and its entry is removed on the next get. The map and the hit, miss, put and eviction
 * counters are only touched while holding the cache's monitor.
 */
package com.baidu.alredor.common.util;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class SoftReferenceLruCache<K, V> {
    private final LinkedHashMap<K, SoftReference<V>> map;
    /**
     * Entry count kept in step with the map by hand; trimToSize resets it if it goes negative or
     * disagrees with an empty map.
     */
    private int size;
    private int maxSize;
    private int putCount;
    private int evictionCount;
    private int hitCount;
    private int missCount;

    public SoftReferenceLruCache() {
        maxSize = 500;
        map = new LinkedHashMap<K, SoftReference<V>>(0, 0.75f, true);
    }


    public final V get(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        V mapValue;
        synchronized (this) {
            SoftReference<V> ref = map.get(key);
            mapValue = ref != null ? ref.get() : null;
            if (mapValue != null) {
                hitCount++;
                return mapValue;
            }

            // Only an entry that existed shrinks size; a missing key still counts as a miss.
            if (ref != null) {
                size--;
            }
            map.remove(key);
            missCount++;
        }
        return null;
    }

    /**
     * Caches {@code value} for {@code key}, held by a soft reference.
     *
     * @return the previous value mapped by {@code key}.
     */
    public final V put(K key, V value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }
        
        V previous = null;
        SoftReference<V> valueRef = new SoftReference<>(value);
        synchronized (this) {
            putCount++;
            // Incremented before it is known whether the key is new, and undone below on
            // replacement, so size stays equal to the entry count.
            size++;

            SoftReference<V> previousRef = map.put(key, valueRef);
            if (previousRef != null) {
                // Can be null if the replaced value was already collected.
                previous = previousRef.get();
                size--;
            }
        }

        trimToSize(maxSize);

        return previous;
    }

    /**
     * Runs outside put's lock and takes it again for each eviction, so another thread may act
     * between steps.
     */
    private void trimToSize(int maxSize) {
        while (true) {
            K key;
            V value;
            synchronized (this) {
                if (size < 0 || (map.isEmpty() && size != 0)) {
                    size = 0;
                    map.clear();
                    break;
                }
                if (size <= maxSize || map.isEmpty()) {
                    break;
                }

                Map.Entry<K, SoftReference<V>> toEvict = map.entrySet().iterator().next();
                key = toEvict.getKey();
                SoftReference<V> valueRef = toEvict.getValue();
                value = valueRef != null ? valueRef.get() : null;
                map.remove(key);
                size--;
                evictionCount++;
            }
        }
    }

    @Override
    public final synchronized String toString() {
        int accesses = hitCount + missCount;
        // Integer percentage: 3 hits and 1 miss give 75.
        int hitPercent = accesses != 0 ? (100 * hitCount / accesses) : 0;
        return String.format(Locale.US, "LruCache[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]",
                maxSize, hitCount, missCount, hitPercent);
    }
}
