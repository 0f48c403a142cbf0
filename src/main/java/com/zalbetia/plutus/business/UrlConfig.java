package com.zalbetia.plutus.business;

import com.zalbetia.plutus.config.ConfigHolder;

/**
 * The paths of the suggestion requests on the business host.
 */
public final class UrlConfig {
    public static final String INPUT_SUG = "/sug/input";
    public static final String PRESET_SUG = "/sug/preset";

    private UrlConfig() {
    }

    public static String getUrl(String path) {
        return ConfigHolder.getConfig().getBusinessHost() + path;
    }
}
