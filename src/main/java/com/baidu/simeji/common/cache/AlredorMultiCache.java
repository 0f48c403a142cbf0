/*
 * Saves strings as Base64, in the disk string cache when running in the main process and otherwise
 * in the "alredor_multi_cache" preferences, and reads them back from the same store. The expiring
 * variant stores the absolute expiry time in milliseconds, a space, and then the Base64 text. The
 * move methods copy a non-empty value from one of three older preference stores into this cache
 * and then blank the source key.
 */
package com.baidu.simeji.common.cache;

import android.content.Context;
import android.util.Base64;

import com.baidu.alredor.AppConfig;
import com.baidu.simeji.dpreference.PreferenceHelper;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.preferences.AlredorPreference;
import com.baidu.alredor.preferences.SkinProcessPreference;

/**
 * The main process stores through the disk string cache. Other processes write to the
 * "alredor_multi_cache" preferences via PreferenceHelper.
 */
public class AlredorMultiCache {

    /**
     * Separates the expiry time from the payload. DiskStringCache.put splits the stored value on
     * this space.
     */
    private static final String SEPARATOR = " ";

    public static void saveString(String key, String value) {
        if (value == null) {
            return;
        }
        // getBytes uses the platform default charset, so decoding elsewhere must use the same
        // charset.
        String data = Base64.encodeToString(value.getBytes(), Base64.DEFAULT);
        if (AppConfig.isMainProcess) {
            try {
                // If the cache throws IllegalStateException, the exception is swallowed and the
                // value is silently not stored.
                StringCacheManager.getStringCache().put(key, data);
            } catch (IllegalStateException e) {
            }
        } else {
            PreferenceHelper.putString(AppConfig.getAppContext(), "alredor_multi_cache", key, data);
        }
    }

    public static void saveString(String key, String value, long expireTime) {
        if (value == null) {
            return;
        }
        // For example, with a current time of 1000 and an expireTime of 500, the stored value is
        // "1500 " followed by the Base64 text.
        String time = String.valueOf(System.currentTimeMillis() + expireTime);
        String data = Base64.encodeToString(value.getBytes(), Base64.DEFAULT);

        time += SEPARATOR + data;

        if (AppConfig.isMainProcess) {
            try {
                StringCacheManager.getStringCache().put(key, time);
            } catch (IllegalStateException e) {
            }
        } else {
            PreferenceHelper.putString(AppConfig.getAppContext(), "alredor_multi_cache", key, time);
        }
    }

    public static String getString(String key, String defaultValue) {
        String value = null;
        if (AppConfig.isMainProcess) {
            try {
                value = StringCacheManager.getStringCache().get(key);
            } catch (IllegalStateException e) {
            }
        } else {
            // In other processes the stored string comes back as it was written: still Base64, and
            // possibly prefixed with an expiry time.
            value = PreferenceHelper.getString(AppConfig.getAppContext(), "alredor_multi_cache", key, defaultValue);
        }
        // A null from either store becomes defaultValue, while an empty string is returned as is.
        value = value == null ? defaultValue : value;
        return value;
    }

    public static void moveAlredorMultiProcessPreference(Context context, String key) {
        String value = AlredorMultiProcessPreference.getStringPreference(context, key, null);
        if (value != null && !value.isEmpty()) {
            saveString(key, value);
            // The source key is blanked rather than removed, so a repeated call finds the empty
            // string and moves nothing.
            AlredorMultiProcessPreference.saveStringPreference(context, key, "");
        }
    }

    public static void moveAlredorPreference(Context context, String key) {
        String value = AlredorPreference.getStringPreference(context, key, null);
        if (value != null && !value.isEmpty()) {
            saveString(key, value);
            AlredorPreference.saveStringPreference(context, key, "");
        }
    }

    public static void moveAlredorSkinProcessPreference(Context context, String key) {
        String value = SkinProcessPreference.getString(context, key, null);
        if (value != null && !value.isEmpty()) {
            saveString(key, value);
            SkinProcessPreference.putString(context, key, "");
        }
    }
}
