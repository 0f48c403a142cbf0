/*
 * Minimal string storage contract: read a value by key and store one.
 */
package com.baidu.alredor.common.share;

public interface KeyValueStore {
    String getString(String key);

    void putString(String key, String value);
}
