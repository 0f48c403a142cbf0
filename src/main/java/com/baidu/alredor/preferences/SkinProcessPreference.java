/*
 * Provides string, int and boolean accessors for one fixed preference file, each delegating to
 * MultiPreferenceCache after ensureSkinProcess. Writes therefore take the cache's delayed-commit
 * path, and reads return cached values first.
 */
package com.baidu.alredor.preferences;

import android.content.Context;

import com.baidu.alredor.common.util.ProcessUtils;
import com.baidu.alredor.util.DebugLog;

public final class SkinProcessPreference {

    /**
     * File name for these values and also the suffix of their cache keys in MultiPreferenceCache.
     * It differs from the names used by the other wrappers, which keeps their files and cache keys
     * separate.
     */
    private static final String NAME = "AlredorSkinProcessPreference";

    public static String getString(Context context, String key, String defValue) {
        ensureSkinProcess(context);
        return MultiPreferenceCache.getString(context, NAME, key, defValue);
    }

    /**
     * Reschedules the delayed commit even when the value is unchanged, unlike putInt and
     * putBoolean.
     */
    public static void putString(Context context, String key, String value) {
        ensureSkinProcess(context);
        MultiPreferenceCache.putString(context, NAME, key, value);
    }

    public static int getInt(Context context, String key, int defValue) {
        ensureSkinProcess(context);
        return MultiPreferenceCache.getInt(context, NAME, key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        ensureSkinProcess(context);
        MultiPreferenceCache.putInt(context, NAME, key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        ensureSkinProcess(context);
        return MultiPreferenceCache.getBoolean(context, NAME, key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        ensureSkinProcess(context);
        MultiPreferenceCache.putBoolean(context, NAME, key, value);
    }

    /**
     * Public, so other callers can run the same check. It throws a RuntimeException only when
     * DebugLog.DEBUG is set and ProcessUtils.isCurrentProcess returns false for "skin".
     */
    public static void ensureSkinProcess(Context context) {
        if (DebugLog.DEBUG) {
            if (!ProcessUtils.isCurrentProcess(context, "skin")) {
                throw new RuntimeException("Should only run it on skin process, "
                        + "Current process::" + ProcessUtils.getProcessName(context));
            }
        }
    }
}
