/*
 * Formats the app's first install time as "yyyy-MM-dd HH:mm:ss" in the default locale and time
 * zone. It returns null if the package lookup throws NameNotFoundException.
 */
package com.baidu.simeji.common.install;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class InstallTimeFormatter {
    /**
     * 通过context获取apk安装信息
     *
     * @return apk安装的时间
     */
    public static String formatInstallTime(Context context) {

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String installTime = null;

        try {
            // firstInstallTime is in milliseconds since the epoch, which is what Date expects.
            long firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                    .firstInstallTime;// 获取apk安装时间
            Date date = new Date(firstInstallTime);
            installTime = dateFormat.format(date);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return installTime;
    }
}
