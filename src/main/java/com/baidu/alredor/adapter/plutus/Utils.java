/*
 * Helpers that read positional arguments safely and append SDK version and channel query
 * parameters to a suggestion URL, fetching those values through the registered host proxy.
 */
package com.baidu.alredor.adapter.plutus;

import android.content.Context;
import android.text.TextUtils;

public class Utils {
    /**
     * Returns params[index] as the caller's type, or null for null or empty params, an
     * out-of-range index or a null element; a negative index throws inside the try and also yields
     * null. The cast is unchecked, so a wrong type fails with ClassCastException at the caller's
     * assignment, not here.
     */
    public static <P> P getParam(int index, Object... params) {
        P ret = null;
        try {
            if (params != null && params.length != 0 && index < params.length && params[index] != null) {
                ret = (P)params[index];
            }
        } catch (Exception e) {
            ret = null;
        }
        return ret;
    }

    /**
     * Parameters are appended with "&" and are not encoded, so sugUrl should already have a query
     * string; null parts are skipped. For example, "u?q=a" with version "1.0" and a null channel
     * gives "u?q=a&sdk_version=1.0".
     */
    public static String appendSdkInfo(String sugUrl, String sdkVersion, String sdkChannel) {

        if (TextUtils.isEmpty(sugUrl)) {
            return sugUrl;
        }
        StringBuilder sb = new StringBuilder(sugUrl);
        if (sdkVersion != null) {
            sb.append("&sdk_version=").append(sdkVersion);
        }
        if (sdkChannel != null) {
            sb.append("&sdk_channel=").append(sdkChannel);
        }
        return sb.toString();

    }

    /**
     * Null or empty URLs are returned unchanged before any host call is made.
     */
    public static String appendSdkInfo(String sugUrl) {
        if (TextUtils.isEmpty(sugUrl)) {
            return sugUrl;
        }
        String sugVersion = getSugVersion();
        String sugChannel = getSugChannel();
        return appendSdkInfo(sugUrl, sugVersion, sugChannel);
    }

    public static String getGaidImmediately(Context context) {
        // The reply is a plain Object, so varargs wraps it as the single element and getParam
        // returns the reply itself; a non-String reply throws ClassCastException here.
        return getParam(0, PlutusAdapter.getAdHostProxy().sendMessage(PlutusOrders.PLUTUS_ORDER_GET_GAID_IMMEDIATELY, null, context));
    }

    public static String getSugVersion() {
        return getParam(0, PlutusAdapter.getAdHostProxy().sendMessage(PlutusOrders.PLUTUS_ORDER_GET_VERSION, null));
    }

    public static String getSugChannel() {
        return getParam(0, PlutusAdapter.getAdHostProxy().sendMessage(PlutusOrders.PLUTUS_ORDER_GET_CHANNEL, null));
    }
}
