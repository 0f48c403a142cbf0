/*
 * Reads and writes one boolean flag in preferences shared across processes. The flag reads as true
 * until something else is saved, and enableShareStatus writes true.
 */
package com.baidu.alredor.gdpr;

import com.baidu.simeji.App;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

public final class ShareStatus {

    public static boolean isShareEnabled() {
        return AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_share_status_enabled", true);
    }

    public static void enableShareStatus() {
        AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_share_status_enabled", true);
    }

}
