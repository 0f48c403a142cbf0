/*
 * Base class for the share handlers; it holds the context each subclass uses to start its share
 * activity.
 */
package com.baidu.alredor.common.share.handler;

import android.content.Context;

public abstract class BaseShareHandler {
    protected Context context;

    public BaseShareHandler(Context context) {
        this.context = context;
    }
}
