package com.baidu.simeji.common.data.core;

/**
 * Produces one piece of data; called off the main thread.
 */
public interface DataFetcher<T> {

    T fetch();
}
