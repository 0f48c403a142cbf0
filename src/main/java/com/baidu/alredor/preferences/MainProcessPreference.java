/*
 * Routes typed reads and writes for one fixed preference file through MultiPreferenceCache, so
 * values come from its memory cache first and reach disk on its delayed commit. Every accessor
 * first calls ensureMainProcess, which can only throw in debug builds, so calls from the wrong
 * process fail during development and pass straight through in release builds.
 */
package com.baidu.alredor.preferences;

import android.content.Context;

import com.baidu.alredor.common.util.ProcessUtils;
import com.baidu.alredor.util.DebugLog;

/**
 * This class is used to read & write SP data in main process only
 */
public final class MainProcessPreference {

    /**
     * File name passed to MultiPreferenceCache on every call. It selects the SharedPreferences
     * file and is also the suffix of the in-memory cache keys, so renaming it leaves values stored
     * under the old name unreachable.
     */
    private static final String NAME = "AlredorMainProcesspreference";

    public static void putString(Context context, String key, String value) {
        ensureMainProcess(context);
        MultiPreferenceCache.putString(context, NAME, key, value);
    }

    public static String getString(Context context, String key, String defValue) {
        ensureMainProcess(context);
        return MultiPreferenceCache.getString(context, NAME, key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        ensureMainProcess(context);
        return MultiPreferenceCache.getInt(context, NAME, key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        ensureMainProcess(context);
        MultiPreferenceCache.putInt(context, NAME, key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        ensureMainProcess(context);
        return MultiPreferenceCache.getBoolean(context, NAME, key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        ensureMainProcess(context);
        MultiPreferenceCache.putBoolean(context, NAME, key, value);
    }

    public static long getLong(Context context, String key, long defValue) {
        ensureMainProcess(context);
        return MultiPreferenceCache.getLong(context, NAME, key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        ensureMainProcess(context);
        MultiPreferenceCache.putLong(context, NAME, key, value);
    }

    /**
     * Checks only when DebugLog.DEBUG is set. In that case, a false result from
     * ProcessUtils.isCurrentProcess with a null second argument raises a RuntimeException that
     * names the current process. Otherwise it returns and the accessor goes on.
     */
    public static void ensureMainProcess(Context context) {
        if (DebugLog.DEBUG && !ProcessUtils.isCurrentProcess(context, null)) {
            throw new RuntimeException("Should only run it on main process, Current process::" + ProcessUtils.getProcessName(context));
        }
    }

}
