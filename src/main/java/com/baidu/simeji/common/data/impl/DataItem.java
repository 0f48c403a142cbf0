package com.baidu.simeji.common.data.impl;

import com.baidu.alredor.common.util.WorkerThreadPool;

/**
 * One item of a {@link DataItemManager}; refresh() runs load() on a worker thread.
 */
public abstract class DataItem<T> extends AbstractDataProvider<T> {

    protected abstract T load();

    @Override
    public void refresh() {
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                updateData(load());
            }
        });
    }
}
