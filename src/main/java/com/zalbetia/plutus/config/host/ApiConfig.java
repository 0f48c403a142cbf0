/*
 * HostConfig whose hosts come from a multi-process preference with a built-in default, whose
 * switch and keyboard position come from BusinessData.invoke, and whose other values are fixed.
 * GpConfig, PreloadConfig and PartnerPreloadConfig delegate to it.
 */
package com.zalbetia.plutus.config.host;

import android.view.View;

import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.zalbetia.plutus.business.BusinessGlobals;
import com.zalbetia.plutus.business.data.BusinessData;

public final class ApiConfig implements HostConfig {
    @Override
    public String getBusinessHost() {
        // Reads the stored host under its key, so a saved value overrides the default;
        // BusinessGlobals.application must be set first.
        return AlredorMultiProcessPreference.getStringPreference(
                BusinessGlobals.application,
                "key_business_host",
                "https://g-api.adhost.example"
        );
    }

    @Override
    public String getReportHost() {
        return AlredorMultiProcessPreference.getStringPreference(
                BusinessGlobals.application,
                "key_report_host",
                "https://g-api.adhost.example"
        );
    }

    @Override
    public boolean isGlobalSwitch() {
        // The invoke result is unboxed, so it must be a Boolean; a null result throws
        // NullPointerException.
        return (boolean) BusinessData.invoke("plutus_order_get_global_switch");
    }

    @Override
    public int getKeyboardY() {
        View destView = (View) BusinessData.invoke("plutus_order_get_kb_regin");
        int keyboardY = 0;
        if (destView != null) {
            int[] location = new int[2];
            // getLocationOnScreen fills [x, y] in screen pixels; only y is kept, and 0 stays when
            // no view is returned.
            destView.getLocationOnScreen(location);
            keyboardY = location[1];
        }
        return keyboardY;
    }

    @Override
    public String getMsgUrl() {
        return "https://litemsg.adhost.example/getmsg";
    }

    @Override
    public int getChannelType() {
        return 12;
    }

    @Override
    public boolean isLiteMode() {
        return true;
    }

    @Override
    public boolean isGpSugNewEnabled() {
        return false;
    }

    @Override
    public String getChannelName() {
        return "android_global_mi";
    }

    @Override
    public String getPushState() {
        return "on";
    }
}
