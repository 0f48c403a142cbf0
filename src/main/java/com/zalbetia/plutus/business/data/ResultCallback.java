/*
 * Delivers one typed result; implementations expect to be called on the main thread.
 */
package com.zalbetia.plutus.business.data;

import android.support.annotation.MainThread;

public interface ResultCallback<R> {
    @MainThread
    void onResult(R result);
}
