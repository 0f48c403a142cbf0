package com.baidu.alredor;

import android.content.Context;

import com.baidu.alredor.common.util.ProcessUtils;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

/**
 * Static access to the application context and the switches set while the app starts.
 */
public final class AppContextHolder {

    public static boolean DEBUG = false;
    public static boolean debugMode = false;
    public static boolean enabled = true;
    public static boolean fuzzyDetectionEnabled = false;

    public static Context context;

    /**
     * Whether the user confirmed data collection; network and reporting start only after that.
     */
    private static volatile boolean dataConfirmed;

    private static LogConfig logConfig;

    private AppContextHolder() {
    }

    public static void init(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return context == null ? null : context.getApplicationContext();
    }

    public static boolean isMainProcess() {
        return ProcessUtils.isCurrentProcess(context, null);
    }

    public static void setDataConfirmed(boolean confirmed) {
        dataConfirmed = confirmed;
    }

    public static boolean isEnabled() {
        return dataConfirmed;
    }

    public static LogConfig getLogConfig() {
        if (logConfig == null) {
            logConfig = new LogConfig(AlredorMultiProcessPreference.getIntPreference(context, "key_log_rate", 100));
        }
        return logConfig;
    }

    /**
     * The sampling of sampled statistics: the percentage of events that is kept.
     */
    public static final class LogConfig {
        private final int logRate;

        LogConfig(int logRate) {
            this.logRate = logRate;
        }

        public int getLogRate() {
            return logRate;
        }
    }
}
