package com.baidu.alredor;

import android.content.Context;

import com.baidu.alredor.common.util.ProcessUtils;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

/**
 * Process-wide settings of the app half, filled once by {@link #init(Context)} from
 * App.attachBaseContext.
 */
public final class AppConfig {

    /**
     * Name of the file, in the files folder and on external storage, that keeps the user id.
     */
    public static final String UID_FILE_NAME = "/.user";

    public static boolean DEBUG = false;
    public static boolean isDebugMode = false;

    /**
     * When set, FileUtils hands data through without encrypting it.
     */
    public static boolean SKIP_ENCRYPTION = false;

    /**
     * Set in the main process, which hosts the preference provider: there the shared preference
     * sets are used directly, other processes go through the provider.
     */
    public static boolean multiProcess = true;

    public static boolean isMainProcess = true;
    public static boolean isCharging = false;
    public static boolean useExternalStorage = false;

    private static Context context;

    private AppConfig() {
    }

    public static void init(Context ctx) {
        context = ctx;
        isMainProcess = ProcessUtils.isCurrentProcess(ctx, null);
        multiProcess = isMainProcess;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return context == null ? null : context.getApplicationContext();
    }

    public static boolean isNumberRowEnabled() {
        return AlredorMultiProcessPreference.getBooleanPreference(context, "key_number_row_enabled", false);
    }
}
