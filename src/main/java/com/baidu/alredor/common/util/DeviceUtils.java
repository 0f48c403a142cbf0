package com.baidu.alredor.common.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The kind of device, from the screen size bucket.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * A large or extra large screen counts as a pad.
     */
    public static boolean isPad(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPhoneDevice(Context context) {
        return !isPad(context);
    }
}
