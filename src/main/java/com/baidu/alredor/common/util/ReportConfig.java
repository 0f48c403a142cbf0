/*
 * Holds reporting switches as static state. updateSwitches copies the recognised entries of a
 * ReportSwitchConfig map into the static fields and saves each non-null value to multi-process
 * preferences. isGlobalReportEnabled lazily loads the global switch from those preferences,
 * defaulting to true.
 */
package com.baidu.alredor.common.util;

import com.baidu.alredor.AppContextHolder;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

import java.util.Map;

public final class ReportConfig {

    /**
     * Like the two fields below, this stays null until updateSwitches receives its key; nothing in
     * this class reloads it from preferences.
     */
    public static Boolean encryptionBehaviorLogSwitch;

    public static Boolean crashReportSwitch;

    public static Boolean ugcAccountLoginSwitch;

    /**
     * Null means not loaded yet; it is filled on first use and may be overwritten by
     * updateSwitches, including with null.
     */
    private static Boolean globalReportSwitch;

    public static boolean isGlobalReportEnabled() {
        // A null here, whether never loaded or cleared by a null map value, triggers a fresh read
        // from the preference.
        if (globalReportSwitch == null) {
            globalReportSwitch = AlredorMultiProcessPreference.getBooleanPreference(AppContextHolder.getAppContext(), "key_global_report_switch", true);
        }
        return globalReportSwitch;
    }

    public static void updateSwitches(ReportSwitchConfig data) {
        if (data == null) {
            return;
        }

        Map<String, Boolean> switches = data.switches;
        // A null or empty map leaves every field and preference unchanged.
        if (switches == null || switches.size() == 0) {
            return;
        }

        // Keys not matched by any case are ignored.
        for (String k : switches.keySet()) {
            switch (k) {
                case "global_report_switch":
                    // The field takes the map value even when it is null, but only non-null values
                    // are saved, so a null clears the in-memory value while the last stored one
                    // remains and is read back by the next isGlobalReportEnabled call.
                    globalReportSwitch = switches.get(k);
                    if (globalReportSwitch != null) {
                        AlredorMultiProcessPreference.saveBooleanPreference(AppContextHolder.getAppContext(), "key_global_report_switch", globalReportSwitch);
                    }
                    break;
                case "encryption_behavior_log_switch":
                    encryptionBehaviorLogSwitch = switches.get(k);
                    if (encryptionBehaviorLogSwitch != null) {
                        AlredorMultiProcessPreference.saveBooleanPreference(AppContextHolder.getAppContext(), "key_encryption_behavior_log_switch", encryptionBehaviorLogSwitch);
                    }
                    break;
                case "crash_report_switch":
                    crashReportSwitch = switches.get(k);
                    if (crashReportSwitch != null) {
                        AlredorMultiProcessPreference.saveBooleanPreference(AppContextHolder.getAppContext(), "key_crash_report_switch", crashReportSwitch);
                    }
                    break;
                case "ugc_account_login_switch":
                    ugcAccountLoginSwitch = switches.get(k);
                    if (ugcAccountLoginSwitch != null) {
                        AlredorMultiProcessPreference.saveBooleanPreference(AppContextHolder.getAppContext(), "key_ugc_account_login_switch", ugcAccountLoginSwitch);
                    }
                    break;
            }
        }
    }
}
