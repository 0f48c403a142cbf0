package com.baidu.simeji.common.data.core;

/**
 * Gets the data of a provider on the main thread, each time it changes.
 */
public interface DataObserver<T> {

    void onDataChanged(T data);
}
