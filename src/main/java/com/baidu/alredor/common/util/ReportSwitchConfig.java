/*
 * Snapshot of four on/off report switches, read from multi-process preferences when the object is
 * built and exposed in a serializable map. Each switch is read under its KEY_ name with its
 * default, then stored under the matching name without the key_ prefix.
 */
package com.baidu.alredor.common.util;

import com.baidu.alredor.AppContextHolder;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class ReportSwitchConfig implements Serializable {
    public static final String KEY_GLOBAL_REPORT_SWITCH = "key_global_report_switch";
    public static final String GLOBAL_REPORT_SWITCH = "global_report_switch";
    public static final boolean DEFAULT_GLOBAL_REPORT_SWITCH_VALUE = true;

    public static final String KEY_ENCRYPTION_BEHAVIOR_LOG_SWITCH = "key_encryption_behavior_log_switch";
    public static final String ENCRYPTION_BEHAVIOR_LOG_SWITCH = "encryption_behavior_log_switch";
    public static final boolean DEFAULT_ENCRYPTION_BEHAVIOR_LOG_SWITCH_VALUE = false;

    public static final String KEY_CRASH_REPORT_SWITCH = "key_crash_report_switch";
    public static final String CRASH_REPORT_SWITCH = "crash_report_switch";
    public static final boolean DEFAULT_CRASH_REPORT_SWITCH_VALUE = true;

    public static final String KEY_UGC_ACCOUNT_LOGIN_SWITCH = "key_ugc_account_login_switch";
    public static final String UGC_ACCOUNT_LOGIN_SWITCH = "ugc_account_login_switch";
    public static final boolean DEFAULT_UGC_ACCOUNT_LOGIN_SWITCH_VALUE = true;

    /**
     * Values are fixed at construction. A preference changed later is seen only by a new instance,
     * and callers may change the map directly.
     */
    public Map<String, Boolean> switches = new HashMap<>();

    public ReportSwitchConfig() {
        // A switch never written takes its default: true for global, crash and UGC login, false
        // for the encryption behavior log.
        boolean globalSwitch = AlredorMultiProcessPreference.getBooleanPreference(AppContextHolder.getContext(), KEY_GLOBAL_REPORT_SWITCH, DEFAULT_GLOBAL_REPORT_SWITCH_VALUE);
        switches.put(GLOBAL_REPORT_SWITCH, globalSwitch);
        boolean encryptionSwitch = AlredorMultiProcessPreference.getBooleanPreference(AppContextHolder.getContext(), KEY_ENCRYPTION_BEHAVIOR_LOG_SWITCH, DEFAULT_ENCRYPTION_BEHAVIOR_LOG_SWITCH_VALUE);
        switches.put(ENCRYPTION_BEHAVIOR_LOG_SWITCH, encryptionSwitch);
        boolean crashSwitch = AlredorMultiProcessPreference.getBooleanPreference(AppContextHolder.getContext(), KEY_CRASH_REPORT_SWITCH, DEFAULT_CRASH_REPORT_SWITCH_VALUE);
        switches.put(CRASH_REPORT_SWITCH, crashSwitch);
        boolean ugcSwitch = AlredorMultiProcessPreference.getBooleanPreference(AppContextHolder.getContext(), KEY_UGC_ACCOUNT_LOGIN_SWITCH, DEFAULT_UGC_ACCOUNT_LOGIN_SWITCH_VALUE);
        switches.put(UGC_ACCOUNT_LOGIN_SWITCH, ugcSwitch);
    }
}
