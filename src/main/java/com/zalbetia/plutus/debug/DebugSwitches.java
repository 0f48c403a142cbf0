package com.zalbetia.plutus.debug;

import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.zalbetia.plutus.business.BusinessGlobals;

/**
 * Named switches of the debug builds, kept in preferences as "debug_switch_" + name.
 */
public final class DebugSwitches {
    public static final DebugSwitches INSTANCE = new DebugSwitches();

    private DebugSwitches() {
    }

    public boolean isOn(String name) {
        return DebugLog.DEBUG && BusinessGlobals.application != null
                && AlredorMultiProcessPreference.getBooleanPreference(BusinessGlobals.application,
                "debug_switch_" + name, false);
    }
}
