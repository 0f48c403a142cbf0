package com.baidu.simeji.config;

import com.baidu.simeji.App;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

/**
 * How the app was entered, shared by its screens, and the entry switches the server sends.
 */
public final class EntryConfig {

    private static final EntryConfig INSTANCE = new EntryConfig();

    /**
     * Set when the app was opened from an entry that does not show the guide.
     */
    public boolean skipGuide;

    private EntryConfig() {
    }

    public static EntryConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the CCPA entry is shown, as the push service received it.
     */
    public static void setCcpaSwitch(boolean on) {
        AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_ccpa_switch", on);
    }
}
