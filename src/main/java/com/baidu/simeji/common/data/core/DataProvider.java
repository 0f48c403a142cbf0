package com.baidu.simeji.common.data.core;

/**
 * Loads data through its fetcher and hands it to its observers.
 */
public interface DataProvider<T> {

    void setFetcher(DataFetcher<T> fetcher);

    void registerDataObserver(DataObserver<T> observer);

    void unregisterDataObserver(DataObserver<T> observer);

    void refresh();

    void notifyDataChanged();

    boolean isDataNeedUpdate();

    T obtainData();

    void recycle();
}
