package com.baidu.simeji.common;

import com.baidu.simeji.App;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

/**
 * Whether the current input field takes appended text; stored for the other processes.
 */
public final class AppendSwitch {

    private AppendSwitch() {
    }

    public static void setEnabled(boolean enabled) {
        AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_current_input_append_enbale", enabled);
    }
}
