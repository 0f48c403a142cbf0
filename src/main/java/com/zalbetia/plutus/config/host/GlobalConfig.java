/*
 * Default HostConfig chosen by ConfigHolder. Hosts are read from the same preference keys as
 * ApiConfig but fall back to different defaults. The global switch is always on, lite mode and
 * push are off, and the keyboard position arrives as a coordinate array from BusinessData.invoke.
 */
package com.zalbetia.plutus.config.host;

import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.zalbetia.plutus.business.BusinessGlobals;
import com.zalbetia.plutus.business.data.BusinessData;

public final class GlobalConfig implements HostConfig {
    @Override
    public String getBusinessHost() {
        return AlredorMultiProcessPreference.getStringPreference(
                BusinessGlobals.application,
                "key_business_host",
                "https://g.adhost.example"
        );
    }

    @Override
    public String getReportHost() {
        return AlredorMultiProcessPreference.getStringPreference(
                BusinessGlobals.application,
                "key_report_host",
                "https://g.adhost.example"
        );
    }

    @Override
    public boolean isGlobalSwitch() {
        return true;
    }

    @Override
    public int getKeyboardY() {
        // The result must be an int array with at least two entries, and index 1 is the y value:
        // for {0, 1200} this returns 1200, and null gives 0.
        int[] coordinate = (int[]) BusinessData.invoke("plutus_order_get_kb_location");
        int keyboardY = 0;
        if (coordinate != null) {
            keyboardY = coordinate[1];
        }
        return keyboardY;
    }

    @Override
    public String getMsgUrl() {
        return "https://globalmsg.adhost.example/getmsg";
    }

    @Override
    public int getChannelType() {
        return 2;
    }

    @Override
    public boolean isLiteMode() {
        return false;
    }

    @Override
    public boolean isGpSugNewEnabled() {
        return false;
    }

    @Override
    public String getChannelName() {
        return "android_global";
    }

    @Override
    public String getPushState() {
        return "off";
    }
}
