/*
 * Static accessors for version bookkeeping and typed values kept in PreferenceStore. Each typed
 * accessor first checks, in debug builds only, that the caller runs in the expected process.
 * Objects are stored as Base64 text of their Java serialization. setObject writes through
 * PreferenceStore, while getObject reads from the context's default SharedPreferences.
 */
package com.baidu.simeji.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.baidu.alredor.common.util.IoUtils;
import com.baidu.alredor.common.util.ProcessUtils;
import com.baidu.alredor.util.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class AlredorPreference {


    public static String getPrevVersionName(Context context) {
        return getStringPreference(context, "key_prev_version_name", "");
    }

    public static void savePrevVersionName(Context context, String name) {
        saveStringPreference(context, "key_prev_version_name", name);
    }

    public static int getPrevVersionCode(Context context) {
        // Reads 0 when no code has ever been saved, and getPrevVersionName reads "" in that case.
        return getIntPreference(context, "key_prev_version_code", 0);
    }

    public static void savePrevVersionCode(Context context, int value) {
        saveIntPreference(context, "key_prev_version_code", value);
    }

    public static String getStringPreference(Context context, String key, String defValue) {
        ensureRunOnMainProcess(context);
        return PreferenceStore.getString(context, key, defValue);
    }

    public static void saveStringPreference(Context context, String key, String value) {
        ensureRunOnMainProcess(context);
        PreferenceStore.putString(context, key, value);
    }

    public static int getIntPreference(Context context, String key, int defValue) {
        ensureRunOnMainProcess(context);
        return PreferenceStore.getInt(context, key, defValue);
    }

    public static void saveIntPreference(Context context, String key, int value) {
        ensureRunOnMainProcess(context);
        PreferenceStore.putInt(context, key, value);
    }

    public static long getLongPreference(Context context, String key, long defValue) {
        ensureRunOnMainProcess(context);
        return PreferenceStore.getLong(context, key, defValue);
    }

    public static void saveLongPreference(Context context, String key, long value) {
        ensureRunOnMainProcess(context);
        PreferenceStore.putLong(context, key, value);
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defValue) {
        ensureRunOnMainProcess(context);
        return PreferenceStore.getBoolean(context, key, defValue);
    }

    public static void saveBooleanPreference(Context context, String key, boolean value) {
        ensureRunOnMainProcess(context);
        PreferenceStore.putBoolean(context, key, value);
    }

    /**
     * The check and the RuntimeException happen only when DebugLog.DEBUG is set; other builds skip
     * it entirely. getObject and setObject never call it.
     */
    private static void ensureRunOnMainProcess(Context context) {
        if (DebugLog.DEBUG) {
            if (!ProcessUtils.isCurrentProcess(context, null)) {
                throw new RuntimeException("Should only run it on main process, Current process::" + ProcessUtils.getProcessName(context));
            }
        }
    }

    public static Object getObject(Context context, String key) {
        Object value = null;
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // A missing key leaves "", which decodes to zero bytes. The ObjectInputStream constructor
        // then fails reading its stream header, the exception is caught, and null is returned.
        String stringBase64 = "";
        if (prefs != null) {
            stringBase64 = prefs.getString(key, "");
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(stringBase64, Base64.DEFAULT));
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(bais);
            // Any failure, such as a class not found or corrupt data, is caught, so callers only
            // see null and cannot tell it from a missing key.
            value = ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            IoUtils.close(ois);
            IoUtils.close(bais);
        }
        return value;
    }

    /**
     * Uses Java serialization, so value must be Serializable. Otherwise the NotSerializableException
     * (an IOException) is caught and nothing is stored.
     */
    public static void setObject(Context context, String key, Object value) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        String stringBase64 = "";
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(value);
            // Base64.DEFAULT inserts line breaks into long output, and the DEFAULT decode in
            // getObject accepts them.
            stringBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            PreferenceStore.putString(context, key, stringBase64);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(baos);
            IoUtils.close(oos);
        }
    }

}
