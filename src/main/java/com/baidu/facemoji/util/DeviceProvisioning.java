/*
 * Reports whether device setup has finished by reading the secure DEVICE_PROVISIONED setting; an
 * absent value defaults to 0 and gives false.
 */
package com.baidu.facemoji.util;

import android.provider.Settings;

import com.baidu.simeji.App;

public final class DeviceProvisioning {

    public static boolean isDeviceProvisioned() {
        return Settings.Secure.getInt(
                App.getInstance().getContentResolver(),
                Settings.Secure.DEVICE_PROVISIONED, 0) == 1;
    }
}
