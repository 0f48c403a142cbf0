/*
 * HostConfig that reuses ApiConfig for hosts, the global switch, keyboard position and suggestion
 * flag, and fixes the rest; every value matches ApiConfig except the channel name.
 */
package com.zalbetia.plutus.config.host;

public final class GpConfig implements HostConfig {
    /**
     * Created with each instance; ApiConfig keeps no fields, so every call reads preferences or
     * BusinessData afresh.
     */
    private ApiConfig delegate = new ApiConfig();

    @Override
    public String getBusinessHost() {
        return delegate.getBusinessHost();
    }

    @Override
    public String getReportHost() {
        return delegate.getReportHost();
    }

    @Override
    public boolean isGlobalSwitch() {
        return delegate.isGlobalSwitch();
    }

    @Override
    public int getKeyboardY() {
        return delegate.getKeyboardY();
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
        return delegate.isGpSugNewEnabled();
    }

    @Override
    public String getChannelName() {
        return "android_global_mi_gp";
    }

    @Override
    public String getPushState() {
        return "on";
    }
}
