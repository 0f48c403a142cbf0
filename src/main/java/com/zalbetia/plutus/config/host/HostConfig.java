package com.zalbetia.plutus.config.host;

/**
 * Per-build settings; ConfigHolder uses GlobalConfig unless instance is assigned.
 */
public interface HostConfig {
    String getBusinessHost();

    String getReportHost();

    boolean isGlobalSwitch();

    // y position of the keyboard on screen, 0 when unknown
    int getKeyboardY();

    String getMsgUrl();

    int getChannelType();

    boolean isLiteMode();

    // default of the switch between the new and the old store suggestions
    boolean isGpSugNewEnabled();

    String getChannelName();

    String getPushState();
}
