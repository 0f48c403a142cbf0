/*
 * Callback contract that shares to a given package name from a context and reports through a
 * ShareListener.
 */
package com.baidu.alredor.common.share;

import android.content.Context;

public interface ShareCallback {
    void onShare(Context context, String packageName, ShareListener listener);
}
