/*
 * Records an uncaught exception as a log file on external storage, then ends the process. On each
 * crash it reports statistics, gathers the app version and the static fields of Build into a
 * shared map, and writes that map plus the full exception chain to a timestamped file. It then
 * compares the trace with the one stored from the previous crash. When the pushed switch is 1 and
 * the same trace repeats within the interval, it clears the stored trace and deletes the app's
 * shared preference directory. CrashSwitch.init installs it and sets context and the previous
 * default handler.
 */
package com.baidu.alredor.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.simeji.common.cache.AlredorMultiCache;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.DebugLog;
import com.baidu.alredor.common.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误报告.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * 用于格式化日期,作为日志文件名的一部分
     */
    private DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
    /**
     * Device and version details. The map is filled on each crash and never cleared, so a later
     * crash overwrites keys with the same name.
     */
    private Map<String, String> infoMap = new HashMap<>();
    /**
     * Set by CrashSwitch.init. It is used for package info and for the preferences path.
     */
    Context context;
    /**
     * The default handler that was in place before CrashSwitch.init replaced it with this
     * instance.
     */
    Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashHandler instance = new CrashHandler();

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        boolean handled = false;

        ex.printStackTrace();
        if (ex != null) {

            CrashSwitch.getInstance().reportHandleType();
            CrashSwitch.reportCrashRecorded();
            CrashSwitch.reportLastCrashTime();
            handled = true;

            Context ctx = context;
            try {
                PackageManager pm = ctx.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
                if (pi != null) {
                    // A missing versionName is stored as the text "null", so the map never holds a
                    // null value.
                    String versionName = pi.versionName == null ? "null" : pi.versionName;
                    String versionCode = pi.versionCode + "";
                    infoMap.put("versionName", versionName);
                    infoMap.put("versionCode", versionCode);
                }
            } catch (PackageManager.NameNotFoundException e) {
                if (DebugLog.DEBUG) {
                    DebugLog.e("CrashManager", "an error occured when collect package info", e);
                }
            }
            // Reads each declared field of Build by reflection with a null receiver. A field whose
            // value is null, or one that is not static, throws here; the catch below skips that
            // field.
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    infoMap.put(field.getName(), field.get(null).toString());
                    if (DebugLog.DEBUG) {
                        DebugLog.d("CrashManager", field.getName() + " : " + field.get(null));
                    }
                } catch (Exception e) {
                    if (DebugLog.DEBUG) {
                        DebugLog.e("CrashManager", "an error occured when collect crash info", e);
                    }
                }
            }

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            // 循环着把所有的异常信息写入writer中
            Throwable cause = ex.getCause();
            while (cause != null) {
                cause.printStackTrace(pw);
                cause = cause.getCause();
            }
            pw.close();
            String result = sw.toString();
            saveCrashLog(result);
            // The trace stored after the previous crash. It is empty on first use and right after
            // a cleanup.
            String lastCrashInfo = AlredorMultiCache.getString("key_user_crash_info", "");
            // If no time is stored, the default is the current time, so the difference below is
            // near zero. A stored value that is not a number throws NumberFormatException here.
            long lastCrashTime = Long.parseLong(
                    AlredorMultiCache.getString("key_last_crash_time", System.currentTimeMillis() + ""));
            long currCrashTime = System.currentTimeMillis();
            int crashHandleType = CrashSwitch.getInstance().getHandleType();
            if (DebugLog.DEBUG) {
                DebugLog.d("CrashManager", "lastCrashInfo:" + lastCrashInfo);
                DebugLog.d("CrashManager", "currCrashInfo:" + result);
                DebugLog.d("CrashManager", "crashHandleType:" + crashHandleType);
            }
            // 开关开启 && 在有效时间内 && 前后两次的崩溃信息一样
            if (crashHandleType == 1 && (currCrashTime - lastCrashTime) < CrashSwitch.getIntervalTime()
                    && TextUtils.equals(lastCrashInfo, result)) {
                StatisticLogger.logEventById(100933);
                if (DebugLog.DEBUG) {
                    DebugLog.d("CrashManager", "clean before userId:" + AlredorMultiProcessPreference.getUserId(context));
                }
                // Clearing the stored trace means the crash right after a cleanup compares against
                // an empty value and cannot trigger another cleanup.
                AlredorMultiCache.saveString("key_user_crash_info", "");
                final Context ctx1 = context;
                if (ctx1 != null) {
                    // Deletes the whole shared preference directory under a hard-coded data path.
                    // The userId logs before and after this step show its effect.
                    File file = new File("/data/data/" + ctx1.getPackageName() + "/shared_prefs");
                    FileUtils.delete(file);
                }
                if (DebugLog.DEBUG) {
                    DebugLog.d("CrashManager", "clean after userId:" + AlredorMultiProcessPreference.getUserId(context));
                }
            } else {
                AlredorMultiCache.saveString("key_user_crash_info", result);
            }

        }

        if (!handled && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
            return;
        }
        if (DebugLog.DEBUG) {
            DebugLog.d("CrashManager", "开始退出应用程序");
        }
        // Kills the process and then exits with status 1.
        Process.killProcess(Process.myPid());
        System.exit(1);

    }

    /**
     * Joins the collected info as key=value lines, appends the trace, and writes the result as
     * UTF-8 to a file named crash-<time>-<millis>.log in the "log" external files dir. The
     * millisecond suffix separates files created within the same second. Any failure, including a
     * null directory, is caught and only logged in debug builds.
     */
    private void saveCrashLog(String result) {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : infoMap.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }

        sb.append(result);
        if (DebugLog.DEBUG) {
            DebugLog.e("CrashManager", "crash info:\n" + sb.toString());
        }
        try {
            long timestamp = System.currentTimeMillis();
            String time = timeFormat.format(new Date());
            String fileName = "crash-" + time + "-" + timestamp + ".log";
            String path = ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "log").getAbsolutePath() + "/";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(path + fileName);
            fos.write(sb.toString().getBytes("UTF-8"));
            fos.close();
        } catch (Exception e) {
            if (DebugLog.DEBUG) {
                DebugLog.e("CrashManager", "an error occured while writing file...", e);
            }
        }
    }
}
