package com.zalbetia.plutus.debug.log;

import com.baidu.alredor.util.DebugLog;

/**
 * The module's debug log, on in debug builds only.
 */
public final class DebugLogger {

    private DebugLogger() {
    }

    public static boolean isEnabled() {
        return DebugLog.DEBUG;
    }

    public static void log(String tag, String message, Object... args) {
        if (isEnabled()) {
            DebugLog.d(tag, String.format(message, args));
        }
    }
}
