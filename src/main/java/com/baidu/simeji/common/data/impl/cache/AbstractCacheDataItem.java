package com.baidu.simeji.common.data.impl.cache;

import com.baidu.simeji.common.data.core.DataFetcher;
import com.baidu.simeji.common.data.impl.DataItem;

/**
 * A data item that serves its cache while valid and otherwise fetches and saves a new copy,
 * falling back to the old cache when the fetch gives nothing.
 */
public abstract class AbstractCacheDataItem extends DataItem<Object> {

    public abstract boolean isCacheValid();

    public abstract Object getCacheData();

    public abstract void saveCacheData(Object data);

    public abstract DataFetcher createFetcher();

    @Override
    public boolean isDataNeedUpdate() {
        return super.isDataNeedUpdate() || !isCacheValid();
    }

    @Override
    protected Object load() {
        if (isCacheValid()) {
            Object cached = getCacheData();
            if (cached != null) {
                return cached;
            }
        }
        DataFetcher fetcher = createFetcher();
        Object data = fetcher != null ? fetcher.fetch() : null;
        if (data != null) {
            saveCacheData(data);
            return data;
        }
        return getCacheData();
    }
}
