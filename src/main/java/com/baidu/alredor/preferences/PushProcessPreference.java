/*
 * Provides boolean reads and writes on one fixed preference file through MultiPreferenceCache,
 * each preceded by ensurePushProcess. In debug builds that check throws unless ProcessUtils
 * matches the current process against "push"; in release builds it does nothing.
 */
package com.baidu.alredor.preferences;

import android.content.Context;

import com.baidu.alredor.common.util.ProcessUtils;
import com.baidu.alredor.util.DebugLog;

public final class PushProcessPreference {

    private static final String NAME = "AlredorPushProcessPreference";

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        ensurePushProcess(context);
        return MultiPreferenceCache.getBoolean(context, NAME, key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        ensurePushProcess(context);
        MultiPreferenceCache.putBoolean(context, NAME, key, value);
    }

    /**
     * Same debug-only guard as in the other process wrappers, here with the argument "push". The
     * exception message carries the name of the process that actually made the call.
     */
    private static void ensurePushProcess(Context context) {
        if (DebugLog.DEBUG) {
            if (!ProcessUtils.isCurrentProcess(context, "push")) {
                throw new RuntimeException("Should only run it on push process, "
                        + "Current process::" + ProcessUtils.getProcessName(context));
            }
        }
    }
}
