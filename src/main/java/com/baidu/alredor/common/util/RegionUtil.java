/*
 * Decides whether the device counts as being in the "IN" region. A system property read through
 * reflection is checked first; otherwise a multi-process preference stored under key_current_area
 * decides.
 */
package com.baidu.alredor.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

import java.lang.reflect.Method;

public final class RegionUtil {

    /**
     * Calls the hidden SystemProperties class through reflection; any failure, including a missing
     * class or method, is printed and returns defValue.
     */
    public static String getSystemProperty(String key, String defValue)
    {
        try
        {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("get",new Class[]{String.class, String.class});
            return (String)get.invoke(null, key, defValue);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return defValue;
    }

    public static boolean isIndiaRegion(Context context) {
        String region = getSystemProperty("ro.miui.region", "");
        if (TextUtils.equals("IN", region))
            return true;

        if (context == null)
            return false;

        return TextUtils.equals("IN", AlredorMultiProcessPreference.getStringPreference(context, "key_current_area", ""));

    }
}
