package com.baidu.simeji.common.cache;

/**
 * A cache of values by string key.
 */
public interface StringCache<T> {

    void put(String key, T value);

    T get(String key);
}
