/*
 * Persists, in the multi-process preferences, a flag marking that the default-input-method popup
 * action has happened.
 */
package com.baidu.simeji.dialog;

import com.baidu.simeji.App;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

public final class DefaultImePopupHelper {

    public static void markDefaultImePopupShown() {
        // Reading first means the write happens only once; later calls find true and skip it.
        if (!AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(),
                "key_show_default_ime_popup_action_done", false)) {
            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(),
                    "key_show_default_ime_popup_action_done", true);
        }
    }
}
