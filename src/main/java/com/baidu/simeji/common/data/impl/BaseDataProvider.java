package com.baidu.simeji.common.data.impl;

import com.baidu.alredor.common.util.WorkerThreadPool;

/**
 * A provider whose refresh() loads in the calling thread; the first load for a new observer is
 * run on a worker thread.
 */
public abstract class BaseDataProvider<T> extends AbstractDataProvider<T> {

    @Override
    protected void requestRefresh() {
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    @Override
    public void refresh() {
        updateData(fetchData());
    }
}
