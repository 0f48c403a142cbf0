/*
 * Keeps one user id per install (uppercase hex in 8-4-4-4-12 groups) and a ptoken, and routes
 * typed preference reads and writes to one of two back ends. The id is looked up in the memory
 * cache, then the preference set, then external storage, and a new one is made only in
 * multi-process mode. rebuildUserId replaces the id in memory, preferences and external storage,
 * then broadcasts the change. Every typed getter returns the caller's default for an empty key or
 * a missing PrefImpl. Every setter drops the value when no PrefImpl is available, and in
 * single-process mode swallows any exception from PreferenceOps.
 */
package com.baidu.simeji.preferences;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.baidu.alredor.AppConfig;
import com.baidu.simeji.common.token.PastaTokenProvider;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.dpreference.PrefImpl;
import com.baidu.simeji.dpreference.PreferenceHelper;
import com.baidu.simeji.dpreference.PreferenceOps;
import com.baidu.simeji.dpreference.PreferenceProvider;
import com.baidu.alredor.util.DebugLog;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static access to the "alredor_multi_preference" set and other named sets. When
 * AppConfig.multiProcess is set, calls go through the PrefImpl held by PreferenceProvider;
 * otherwise they go to PreferenceHelper and PreferenceOps. It also caches the user id and ptoken
 * in memory.
 */
public class AlredorMultiProcessPreference {

    /**
     * Only uppercase hex passes. For example, "0A1B2C3D-4E5F-6071-8293-A4B5C6D7E8F9" matches, but
     * the same text in lowercase fails and sends getUserId on to its next source.
     */
    private static final String REGEX_USER_ID = "^[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}$";
    /**
     * Per-process caches, read and written under the class lock by the synchronized methods. Null
     * or empty means nothing has been loaded yet.
     */
    private static String sUid;
    private static String sPtoken;
    public static String PREFERENCE_NAME = "MultiProcessPreference_new";

    /**
     * Sixteen symbols, so each index 0 to 15 from rand() maps to one hex digit.
     */
    private static final char[] DAT_ID = new char[]{
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };
    /**
     * Built in the static initializer, so AppConfig must already hold a context the first time
     * this class is touched.
     */
    public static final String REBUILD_UUID_ACTION = AppConfig.getContext().getPackageName() + ".action.REBUILD_UUID";

    /**
     * Returns the cached id if there is one. Otherwise it tries the preference set and then
     * external storage, and each candidate must pass checkUserId. It generates a new id only when
     * AppConfig.multiProcess is set. Never returns null.
     */
    public static synchronized String getUserId(final Context context) {
        if (!TextUtils.isEmpty(sUid)) {
            return sUid;
        }

        // A stored value that is present but malformed counts the same as a missing one.
        sUid = getStringPreference(context, "key_alredor_user_id", null);
        if (TextUtils.isEmpty(sUid) || !checkUserId(sUid)) {
            // A valid id found here is cached in memory but is not copied back into the preference
            // set by this method.
            sUid = ExternalStrageUtil.readUid(context);
            if (TextUtils.isEmpty(sUid) || !checkUserId(sUid)) {
                // In single-process mode nothing is generated, so the id stays whatever the
                // lookups produced.
                if (AppConfig.multiProcess) {
                    sUid = generateUserId();
                    // The preference write happens synchronously, so other callers see the new id
                    // before the external copy exists.
                    saveStringPreference(context, "key_alredor_user_id", sUid);
                    // The external-storage write runs on a worker thread to keep file I/O off the
                    // caller's thread.
                    WorkerThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            ExternalStrageUtil.writeUid(context, sUid);
                        }
                    });
                }
            }
        }

        if (DebugLog.DEBUG) {
            DebugLog.d("userid=" + sUid);
        }
        // Callers get "" instead of null. The cache stays null, so the next call repeats the whole
        // lookup.
        if (sUid == null) {
            return "";
        }
        return sUid;
    }

    /**
     * Same pattern as getUserId, without format validation. The order is memory cache, then the
     * "pasta_token" preference, then PastaTokenProvider (multi-process mode only).
     */
    public static synchronized String getPtoken(Context context) {
        if (!TextUtils.isEmpty(sPtoken)) {
            return sPtoken;
        }

        sPtoken = getStringPreference(context, "pasta_token", null);
        if (TextUtils.isEmpty(sPtoken)) {
            if (AppConfig.multiProcess) {
                sPtoken = PastaTokenProvider.getToken(context);
                // An empty token is neither saved nor cached, so each later call asks the provider
                // again.
                if (!TextUtils.isEmpty(sPtoken)) {
                    saveStringPreference(context, "pasta_token", sPtoken);
                }
            }
        }

        if (DebugLog.DEBUG) {
            DebugLog.d("Ptoken=" + sPtoken);
        }
        if (sPtoken == null) {
            return "";
        }
        return sPtoken;
    }

    /**
     * Runs asynchronously and uses whatever id is cached at that moment. If getUserId has not
     * filled the cache, nothing is written. The external copy is rewritten only when it differs
     * from the cached id.
     */
    public static void checkIfNeedSaveUid(final Context context) {
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (context != null && !TextUtils.isEmpty(sUid)) {
                    if (!sUid.equals(ExternalStrageUtil.readUid(context))) {
                        ExternalStrageUtil.writeUid(context, sUid);
                    }
                }
            }
        });
    }

    /**
     * Replaces the id everywhere this process can reach. Unlike getUserId, it writes the external
     * copy synchronously on the calling thread.
     */
    public static synchronized void rebuildUserId(Context context) {
        String uid = generateUserId();
        sUid = uid;
        saveStringPreference(context, "key_alredor_user_id", uid);
        ExternalStrageUtil.writeUid(context, uid);

        // Static fields are per process, so other processes keep their old sUid. setPackage limits
        // this broadcast to this app's own package.
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(REBUILD_UUID_ACTION);
        context.sendBroadcast(intent);
    }

    /**
     * Clears only the memory cache. The next getUserId reloads from preferences or external
     * storage rather than generating a new id.
     */
    public static synchronized void releaseUserId() {
        sUid = null;
    }

    private static boolean checkUserId(String uid) {
        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(REGEX_USER_ID);
        Matcher matcher = pattern.matcher(uid);
        return matcher.matches();
    }

    /**
     * Produces 36 characters: groups of 8, 4, 4, 4 and 12 random hex digits joined by dashes, for
     * example "7C03E9A1-B2F4-0D6E-91AB-3C5D7E9F1A20". Output always satisfies REGEX_USER_ID. Not
     * synchronized and not cached; each call creates a fresh Random.
     */
    public static String generateUserId() {
        Random rand = new Random();
        return rand(rand, 8)
                + "-"  // - 中划线
                + rand(rand, 4)
                + "-"  // - 中划线
                + rand(rand, 4)
                + "-"  // - 中划线
                + rand(rand, 4)
                + "-"  // - 中划线
                + rand(rand, 12);
    }

    /**
     * Draws len independent digits from DAT_ID. For example, len 4 makes four nextInt(16) draws
     * such as 10, 3, 15, 0, giving "A3F0".
     */
    private static String rand(Random rand, int len) {
        int i;
        StringBuilder sb = new StringBuilder();
        for (i = 0; i < len; i++) {
            int index = rand.nextInt(16);//生成的数最大为16-1
            sb.append(DAT_ID[index]);
        }
        return sb.toString();
    }

    public static String getStringPreference(Context context, String key, String defValue) {
        return getStringPreferenceByName(context, "alredor_multi_preference", key, defValue);
    }

    /**
     * An empty key short-circuits to defValue without touching either back end. In multi-process
     * mode a PrefImpl that is not yet available also yields defValue, so callers cannot tell
     * "unset" from "provider not ready".
     */
    public static String getStringPreferenceByName(Context context, String prefName, String key, String defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        if (AppConfig.multiProcess) {
            PrefImpl prefImpl = getIPrefImpl(prefName);

            if (prefImpl != null) {
                return prefImpl.getString(key, defValue);
            }
            return defValue;
        } else {
            return PreferenceHelper.getString(context, prefName, key, defValue);
        }
    }

    public static void saveStringPreference(Context context, String key, String value) {
        saveStringPreferenceByName(context, "alredor_multi_preference", key, value);
    }

    /**
     * No empty-key check here, unlike the getters. In multi-process mode the write is silently
     * lost while getIPrefImpl returns null.
     */
    public static void saveStringPreferenceByName(Context context, String prefName, String key, String value) {
        if (AppConfig.multiProcess) {
            PrefImpl prefImpl = getIPrefImpl(prefName);
            if (prefImpl != null) {
                prefImpl.putString(key, value);
            }
        } else {
            // Failures are swallowed, so callers get no signal that the value was not stored.
            try {
                PreferenceOps.putString(context, prefName, key, value);
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    public static int getIntPreference(Context context, String key, int defValue) {
        return getIntPreferenceByName(context, "alredor_multi_preference", key, defValue);
    }

    /**
     * Same routing and default rules as getStringPreferenceByName, for int values.
     */
    public static int getIntPreferenceByName(Context context, String prefName, String key, int defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        if (AppConfig.multiProcess) {
            PrefImpl prefImpl = getIPrefImpl(prefName);

            if (prefImpl != null) {
                return prefImpl.getInt(key, defValue);
            }
            return defValue;
        } else {
            return PreferenceHelper.getInt(context, prefName, key, defValue);
        }
    }

    /**
     * Same routing as saveStringPreferenceByName. A missing PrefImpl or a PreferenceOps exception
     * silently drops the value.
     */
    public static void saveIntPreferenceByName(Context context, String prefName, String key, int value) {
        if (AppConfig.multiProcess) {
            PrefImpl prefImpl = getIPrefImpl(prefName);
            if (prefImpl != null) {
                prefImpl.putInt(key, value);
            }
        } else {
            try {
                PreferenceOps.putInt(context, prefName, key, value);
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    public static void saveIntPreference(Context context, String key, int value) {
        saveIntPreferenceByName(context, "alredor_multi_preference", key, value);
    }

    public static float getFloatPreference(Context context, String key, float defValue) {
        return getFloatPreferenceByName(context, "alredor_multi_preference", key, defValue);
    }

    /**
     * Same routing and default rules as getStringPreferenceByName, for float values.
     */
    public static float getFloatPreferenceByName(Context context, String prefName, String key, float defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        if (AppConfig.multiProcess) {
            PrefImpl prefImpl = getIPrefImpl(prefName);

            if (prefImpl != null) {
                return prefImpl.getFloat(key, defValue);
            }
            return defValue;
        } else {
            return PreferenceHelper.getFloat(context, prefName, key, defValue);
        }
    }

    public static void saveFloatPreferenceByName(Context context, String prefName, String key, float value) {
        if (AppConfig.multiProcess) {
            PrefImpl prefImpl = getIPrefImpl(prefName);
            if (prefImpl != null) {
                prefImpl.putFloat(key, value);
            }
        } else {
            try {
                PreferenceOps.putFloat(context, prefName, key, value);
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    public static void saveFloatPreference(Context context, String key, float value) {
        saveFloatPreferenceByName(context, "alredor_multi_preference", key, value);
    }

    /**
     * Boolean and long values always use "alredor_multi_preference"; there is no by-name variant
     * for them.
     */
    public static boolean getBooleanPreference(Context context, String key, boolean defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        if (AppConfig.multiProcess) {
            PrefImpl prefImpl = getIPrefImpl("alredor_multi_preference");

            if (prefImpl != null) {
                return prefImpl.getBoolean(key, defValue);
            }
            return defValue;
        } else {
            return PreferenceHelper.getBoolean(context, "alredor_multi_preference", key, defValue);
        }
    }

    public static void saveBooleanPreference(Context context, String key, boolean value) {
        if (AppConfig.multiProcess) {
            PrefImpl prefImpl = getIPrefImpl("alredor_multi_preference");
            if (prefImpl != null) {
                prefImpl.putBoolean(key, value);
            }
        } else {
            try {
                PreferenceOps.putBoolean(context, "alredor_multi_preference", key, value);
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    /**
     * Same empty-key and missing-PrefImpl rules as the other getters, fixed to
     * "alredor_multi_preference".
     */
    public static long getLongPreference(Context context, String key, long defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        if (AppConfig.multiProcess) {
            PrefImpl prefImpl = getIPrefImpl("alredor_multi_preference");

            if (prefImpl != null) {
                return prefImpl.getLong(key, defValue);
            }
            return defValue;
        } else {
            return PreferenceHelper.getLong(context, "alredor_multi_preference", key, defValue);
        }
    }

    /**
     * Same drop-on-failure behaviour as the other setters, fixed to "alredor_multi_preference".
     */
    public static void saveLongPreference(Context context, String key, long value) {
        if (AppConfig.multiProcess) {
            PrefImpl prefImpl = getIPrefImpl("alredor_multi_preference");
            if (prefImpl != null) {
                prefImpl.putLong(key, value);
            }
        } else {
            try {
                PreferenceOps.putLong(context, "alredor_multi_preference", key, value);
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    // Returns null while the provider has not set up its preference implementations yet.
    @Nullable
    private static PrefImpl getIPrefImpl(String prefName) {
        PrefImpl prefImpl = null;
        // The manager is read fresh on every call, so reads start working as soon as the provider
        // sets it.
        if (PreferenceProvider.prefImplManager != null) {
            prefImpl = PreferenceProvider.prefImplManager.getPrefImpl(prefName);
        }
        return prefImpl;
    }
}
