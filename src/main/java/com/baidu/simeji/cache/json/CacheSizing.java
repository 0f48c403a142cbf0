/*
 * Declares Sizer, a callback that weighs a cached value's size.
 */
package com.baidu.simeji.cache.json;

public interface CacheSizing {
    interface Sizer {
        /**
         * 计算缓存条目占用空间大小
         */
        int weigh(Object value);
    }
}
