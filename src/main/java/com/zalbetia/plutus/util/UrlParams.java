package com.zalbetia.plutus.util;

import com.zalbetia.plutus.business.BusinessGlobals;
import com.zalbetia.plutus.config.ConfigHolder;

/**
 * The parameters every suggestion request carries: the module's version and protocol and the
 * host's channel. They open the query, so further parameters follow with "&".
 */
public final class UrlParams {

    private UrlParams() {
    }

    public static void append(StringBuilder builder) {
        builder.append(builder.indexOf("?") < 0 ? "?" : "&");
        builder.append("sdk_version=").append(BusinessGlobals.sdkVersionName);
        builder.append("&protocol=").append(BusinessGlobals.protocolVersion);
        builder.append("&channel=").append(ConfigHolder.getConfig().getChannelName());
    }
}
