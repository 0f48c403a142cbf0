/*
 * Single-method callback that accepts one value of type T.
 */
package com.zalbetia.plutus.business.data.store;

public interface ValueCallback<T> {
    void accept(T t);
}
