/*
 * Limits crash-report setup to the main process, requires both the global report switch and a
 * stored crash switch to be on, and then hands setup to CrashInitRunnable on a worker thread.
 */
package com.baidu.simeji.util;

import android.app.Application;

import com.baidu.alredor.AppContextHolder;
import com.baidu.alredor.common.util.ReportConfig;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public final class CrashReportUtils {

    // Guards the one-time Fabric initialization
    static final byte[] LOCK = new byte[0];

    public static void initCrashReport(Application application) {
        if (!AppContextHolder.isMainProcess()) {
            return;
        }

        // The stored switch is read once, defaults to on, and is cached in ReportConfig for later
        // calls.
        if (ReportConfig.crashReportSwitch == null) {
            ReportConfig.crashReportSwitch = AlredorMultiProcessPreference.getBooleanPreference(AppContextHolder.getContext(),
                    "key_crash_report_switch", true);
        }

        boolean crashReportEnabled = ReportConfig.isGlobalReportEnabled() && ReportConfig.crashReportSwitch;
        if (crashReportEnabled) {
            WorkerThreadPool.getInstance().execute(new CrashInitRunnable(application));
        }
    }

    /**
     * Does nothing until Fabric has been set up, so keys set before that are dropped.
     */
    public static void setCrashKey(String key, String value) {
        if (!Fabric.isInitialized()) {
            return;
        }
        Crashlytics.setString(key, value);
    }

}
