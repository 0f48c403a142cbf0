package com.android.inputmethod.latin.utils;

import android.os.Build;

/**
 * Utilities for Android SDK Build Version.
 */
public final class SdkVersionUtils {

    /**
     * True below API level 16, where JELLY_BEAN begins.
     */
    public static boolean isPreJellyBean() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
    }
}
