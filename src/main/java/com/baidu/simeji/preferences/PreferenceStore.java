/*
 * Wraps the app's default SharedPreferences with one static getter and one setter per value type,
 * looking the file up from the given context on each call. Getters return defValue when the key is
 * absent. Setters commit with apply, which updates memory at once and writes to disk in the
 * background.
 */
package com.baidu.simeji.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The default preference file of the app, behind AlredorPreference.
 */
final class PreferenceStore {

    private PreferenceStore() {
    }

    private static SharedPreferences get(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    static String getString(Context context, String key, String defValue) {
        return get(context).getString(key, defValue);
    }

    static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    /**
     * Reading a key stored under another type throws ClassCastException rather than returning
     * defValue.
     */
    static int getInt(Context context, String key, int defValue) {
        return get(context).getInt(key, defValue);
    }

    static void putInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    static long getLong(Context context, String key, long defValue) {
        return get(context).getLong(key, defValue);
    }

    static void putLong(Context context, String key, long value) {
        get(context).edit().putLong(key, value).apply();
    }

    static boolean getBoolean(Context context, String key, boolean defValue) {
        return get(context).getBoolean(key, defValue);
    }

    static void putBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }
}
