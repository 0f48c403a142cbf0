/*
 * Maps a boolean condition to a value of type T.
 */
package com.zalbetia.plutus.config.select;

public interface Selector<T> {
    T select(boolean flag);
}
