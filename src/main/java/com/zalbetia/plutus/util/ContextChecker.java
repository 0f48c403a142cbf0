package com.zalbetia.plutus.util;

import android.content.Context;

import com.baidu.alredor.common.util.ProcessUtils;

/**
 * The module's receivers are registered once, in the main process only.
 */
public final class ContextChecker {

    private ContextChecker() {
    }

    public static boolean isValid(Context context) {
        return context != null && ProcessUtils.isCurrentProcess(context, null);
    }
}
