/*
 * Checks once whether Build.MANUFACTURER, lowercased in the default locale, contains the fixed
 * substring in the code, and caches the answer in a static Boolean; an empty manufacturer gives
 * false.
 */
package com.baidu.alredor.common.util;

import android.os.Build;
import android.text.TextUtils;

public final class XiaomiDeviceUtil {
    private static int cachedValue = -1;
    private static Boolean cachedXiaomi = null;
    
    public static boolean isXiaomi() {
        if (cachedXiaomi == null) {
            if (TextUtils.isEmpty(Build.MANUFACTURER)) {
                cachedXiaomi = false;
            } else {
                cachedXiaomi = Build.MANUFACTURER.toLowerCase().contains("xiaomi");
            }
        }
        return cachedXiaomi;
    }
}
