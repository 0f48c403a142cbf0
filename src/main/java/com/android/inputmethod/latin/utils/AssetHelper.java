package com.android.inputmethod.latin.utils;

/**
 * Receives the result of a background lookup on the main thread.
 */
public interface AssetHelper<T> {
    void onResult(T result);
}
