package com.zalbetia.plutus.util;

import com.baidu.alredor.util.DebugLog;

/**
 * The module's debug settings, taken from the host's debug log switch.
 */
public final class AppConfig {
    private static final String TAG = "Plutus";

    public static volatile boolean DEBUG = DebugLog.DEBUG;
    /** Debug logging of the web pages' messages. */
    public static volatile boolean enabled = DebugLog.DEBUG;

    private AppConfig() {
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Reads the host's debug switch again.
     */
    public static void sync() {
        DEBUG = DebugLog.DEBUG;
        enabled = DEBUG;
    }

    public static void printDebug() {
        if (DEBUG) {
            DebugLog.d(TAG, "debug " + DEBUG + ", log " + enabled);
        }
    }
}
