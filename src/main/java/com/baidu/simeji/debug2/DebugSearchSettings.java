/*
 * Reads the debug_search_out multi-process preference as a Boolean, returning null when it is
 * unset so callers can tell unset from false.
 */
package com.baidu.simeji.debug2;

import com.baidu.alredor.AppContextHolder;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

public final class DebugSearchSettings {
    public static Boolean getDebugSearchOut() {
        String value = AlredorMultiProcessPreference.getStringPreference(AppContextHolder.getContext(), "debug_search_out", null);
        if (value != null) {
            return Boolean.valueOf(value);
        }
        return null;
    }
}
