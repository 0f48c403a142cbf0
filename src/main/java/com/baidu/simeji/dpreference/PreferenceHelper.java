package com.baidu.simeji.dpreference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads a named preference set straight from its file. MODE_MULTI_PROCESS makes the platform
 * reload the file when another process changed it.
 */
public final class PreferenceHelper {

    private PreferenceHelper() {
    }

    @SuppressWarnings("deprecation")
    private static SharedPreferences get(Context context, String prefName) {
        return context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
    }

    public static String getString(Context context, String prefName, String key, String defValue) {
        return get(context, prefName).getString(key, defValue);
    }

    public static int getInt(Context context, String prefName, String key, int defValue) {
        return get(context, prefName).getInt(key, defValue);
    }

    public static long getLong(Context context, String prefName, String key, long defValue) {
        return get(context, prefName).getLong(key, defValue);
    }

    public static float getFloat(Context context, String prefName, String key, float defValue) {
        return get(context, prefName).getFloat(key, defValue);
    }

    public static boolean getBoolean(Context context, String prefName, String key, boolean defValue) {
        return get(context, prefName).getBoolean(key, defValue);
    }

    public static void putString(Context context, String prefName, String key, String value) {
        get(context, prefName).edit().putString(key, value).apply();
    }
}
