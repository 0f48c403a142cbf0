/*
 * Base class that keeps the given Context in appContext for its subclasses.
 */
package com.zalbetia.plutus.business.data.base;

import android.content.Context;

public abstract class ContextHolder {

    protected Context appContext;

    public ContextHolder(Context context) {
        appContext = context;
    }
}
