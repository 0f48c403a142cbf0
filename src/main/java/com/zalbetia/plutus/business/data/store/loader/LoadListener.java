/*
 * Receives loaded data together with the id it was loaded for.
 */
package com.zalbetia.plutus.business.data.store.loader;

public interface LoadListener<T> {
    void onLoaded(T data, String id);
}
