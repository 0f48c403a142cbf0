/*
 * Finds the name of the running process and checks it against the app package. getProcessName
 * searches ActivityManager's running-process list for this pid, falls back to /proc/<pid>/cmdline,
 * and caches the first non-empty answer in a static field that isCurrentProcess then relies on.
 */
package com.baidu.alredor.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.alredor.util.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

public final class ProcessUtils {
    private static String processName;

    public static String getProcessName(Context context) {
        // A null context skips the ActivityManager lookup but still allows the cmdline fallback
        // below; once a name is cached neither source is consulted again.
        if (context != null && TextUtils.isEmpty(processName)) {
            try {
                int pid = android.os.Process.myPid();
                ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfo = mActivityManager.getRunningAppProcesses();
                if (runningAppProcessInfo != null) {
                    for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfo) {
                        if (appProcess.pid == pid) {
                            processName = appProcess.processName;
                            break;
                        }
                    }
                }
            } catch (Throwable ignored) {
                DebugLog.e(ignored);
            }
        }

        if (TextUtils.isEmpty(processName)) {
            processName = readProcessCmdline();
        }

        return processName;
    }

    private static String readProcessCmdline() {
        String cmdline = null;
        BufferedReader reader = null;

        try {
            File cmdFile = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            String mBasePath = cmdFile.getAbsolutePath();
            reader = new BufferedReader(new FileReader(mBasePath));
            try {
                // cmdline holds NUL-separated arguments, and trim strips characters up to U+0020,
                // which removes trailing NULs. An empty file makes readLine return null, and the
                // resulting exception leaves cmdline null.
                cmdline = reader.readLine().trim();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(reader);
        }
        return cmdline;
    }

    public static boolean isCurrentProcess(Context context, String processName) {
        if (context == null) {
            return false;
        }
        String currentProcess = ProcessUtils.getProcessName(context);
        String packageName = context.getPackageName();
        // With processName null the check wants the main process, e.g. "com.app"; otherwise it
        // wants "com.app:" plus the suffix, such as "com.app:push".
        if (!TextUtils.isEmpty(currentProcess) && currentProcess.startsWith(packageName)) {
            if (processName == null) {
                return packageName.equals(currentProcess);
            } else {
                return (packageName + ":" + processName).equals(currentProcess);
            }
        }
        // An unknown name, or one outside the package prefix, yields true rather than false.
        return true;
    }
}
