/*
 * Base of the providers: observers register, the provider fetches through its DataFetcher on a
 * worker thread, stores the result and posts it to each observer on the main looper. Subclasses
 * change where loading runs by overriding refresh or requestRefresh. They change when a new
 * observer triggers a load by overriding isDataNeedUpdate.
 */
package com.baidu.simeji.common.data.impl;

import android.os.Handler;
import android.os.Looper;

import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.common.data.core.DataFetcher;
import com.baidu.simeji.common.data.core.DataObserver;
import com.baidu.simeji.common.data.core.DataProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the last data and its observers. refresh() fetches on a worker thread; observers are
 * always called on the main thread.
 */
public abstract class AbstractDataProvider<T> implements DataProvider<T> {

    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Copy-on-write so that dispatchData can iterate while observers are added or removed from
     * other threads or from inside a callback.
     */
    private final List<DataObserver<T>> observers = new CopyOnWriteArrayList<DataObserver<T>>();

    private DataFetcher<T> fetcher;

    /**
     * Volatile because refresh writes it on a worker thread while the main thread and other
     * callers read it.
     */
    private volatile T data;

    @Override
    public void setFetcher(DataFetcher<T> fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void registerDataObserver(DataObserver<T> observer) {
        if (observer == null || observers.contains(observer)) {
            return;
        }
        observers.add(observer);
        // A newly added observer gets the cached data at once, in the caller's thread, before any
        // reload; with no data yet it waits for the first load.
        T current = data;
        if (current != null) {
            observer.onDataChanged(current);
        }
        if (isDataNeedUpdate()) {
            requestRefresh();
        }
    }

    @Override
    public void unregisterDataObserver(DataObserver<T> observer) {
        observers.remove(observer);
    }

    /**
     * Called when an observer comes and the data needs an update.
     */
    protected void requestRefresh() {
        refresh();
    }

    @Override
    public void refresh() {
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                updateData(fetchData());
            }
        });
    }

    protected T fetchData() {
        DataFetcher<T> f = fetcher;
        return f != null ? f.fetch() : null;
    }

    /**
     * Stores the data and hands it to the observers on the main thread.
     */
    public void updateData(T newData) {
        // A null result is stored and dispatched as well, so observers must accept null, and the
        // next new observer triggers another load because isDataNeedUpdate is then true.
        data = newData;
        notifyDataChanged();
    }

    @Override
    public void notifyDataChanged() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchData();
                }
            });
        } else {
            dispatchData();
        }
    }

    private void dispatchData() {
        T current = data;
        for (DataObserver<T> observer : observers) {
            observer.onDataChanged(current);
        }
    }

    @Override
    public boolean isDataNeedUpdate() {
        return data == null;
    }

    @Override
    public T obtainData() {
        return data;
    }

    public boolean hasObservers() {
        return !observers.isEmpty();
    }

    @Override
    public void recycle() {
        // Keeps the fetcher, so a provider that is recycled and then observed again loads afresh.
        observers.clear();
        data = null;
    }
}
