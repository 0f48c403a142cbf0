/*
 * Gates android.util.Log behind the global DEBUG switch set through setDebuggable. Each
 * int-returning overload returns 0 without logging when the switch is off or the message is null,
 * and otherwise returns what Log returns.
 */
package com.baidu.alredor.util;

import android.util.Log;

public class DebugLog {

    /**
     * Static and not final, so it starts false and logging stays off until setDebuggable(true)
     * runs; a change applies to the whole process at once.
     */
    public static boolean DEBUG;

    public static final String TAG = "Facemoji";

    public static void setDebuggable(boolean debuggable) {
        DEBUG = debuggable;
    }

    public static void d(String message) {
    }

    public static int d(String tag, String message) {
        if (!DEBUG || message == null) {
            return 0;
        }
        return Log.d(tag, message);
    }

    public static void d(String tag, Throwable t) {
    }

    public static int d(String tag, String message, Throwable t) {
        if (!DEBUG || message == null) {
            return 0;
        }
        return Log.d(tag, message, t);
    }

    /**
     * Writes to standard error through printStackTrace rather than through Log, and ignores a null
     * throwable.
     */
    public static void e(Throwable t) {
        if (!DEBUG || t == null) {
            return;
        }
        t.printStackTrace();
    }

    @Deprecated
    public static void e(String message) {
    }

    public static void e(String tag, Throwable t) {
    }

    public static int e(String tag, String message) {
        if (!DEBUG || message == null) {
            return 0;
        }
        return Log.e(tag, message);
    }

    public static int e(String tag, String message, Throwable t) {
        if (!DEBUG || message == null) {
            return 0;
        }
        return Log.e(tag, message, t);
    }

    public static void v(String message) {
    }

    public static int v(String tag, String message) {
        if (!DEBUG || message == null) {
            return 0;
        }
        return Log.v(tag, message);
    }
}
