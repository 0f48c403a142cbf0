/*
 * Keeps the current server environment index (0–3) in a static field, indexing environmentNames.
 * loadEnvironment reads the stored index from DebugPrefs; until it runs, the static initializer's
 * default applies. setEnvironment saves a new index, shows a toast, and three seconds later kills
 * this package's other processes and exits the current one.
 */
package com.baidu.alredor.debug;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.baidu.alredor.common.util.ProcessUtils;
import com.baidu.alredor.util.DebugLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ServerEnvironment {
    public static final String[] environmentNames = { "线上", "测试", "沙盒", "自定义" };

    private static int environment;

    static {
        // Until loadEnvironment runs, the default is 1 while the debug switch is on and 0
        // otherwise.
        environment = DebugFlags.enabled ? 1 : 0;
    }

    public static void loadEnvironment(Context context) {
        if (!DebugFlags.enabled) {
            return;
        }

        // -1 marks a missing key and maps to 0, so a first run with the switch on falls back from
        // 1 to 0.
        environment = DebugPrefs.getInstance(context).getInt("server_environment", -1);
        if (environment == -1) {
            environment = 0;
        }
    }

    public static void setEnvironment(final Context context, int newEnv) {
        if (!DebugFlags.enabled) {
            return;
        }

        // The range 0–3 matches the four names; out-of-range values are ignored with no toast and
        // no restart.
        if (newEnv >= 0 && newEnv <= 3) {
            environment = newEnv;
            DebugPrefs.getInstance(context).putInt("server_environment", newEnv);
            Toast.makeText(context, "必须重启APP，3秒后自动重启", Toast.LENGTH_SHORT).show();
            if (DebugLog.DEBUG) {
                DebugLog.d("ServerEnvironment", "postRebootProcess" + " On " + ProcessUtils.getProcessName(context));
            }

            // Kill every process of this package, then exit the current one
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Maps process name to pid for every running process whose name starts with
                    // the package name, including processes whose names carry a suffix after it.
                    Map<String, Integer> runningProcess;
                    if (context == null) {
                        runningProcess = new HashMap<>();
                    } else {
                        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
                        runningProcess = new HashMap<>();
                        if (runningProcesses != null) {
                            String packageName = context.getPackageName();
                            for (ActivityManager.RunningAppProcessInfo process : runningProcesses) {
                                if (process.processName.startsWith(packageName)) {
                                    runningProcess.put(process.processName, process.pid);
                                }
                            }
                        }
                    }
                    // Skips its own pid so the loop can finish; System.exit then ends the current
                    // process last.
                    for (int pid : runningProcess.values()) {
                        if (pid != android.os.Process.myPid()) {
                            android.os.Process.killProcess(pid);
                        }
                    }
                    System.exit(1);
                }
            }, 3000);
        }
    }

    public static int getEnvironment() {
        return environment;
    }

    public static String getEnvironmentName() {
        // Indexes the names array directly with the current value.
        return environmentNames[environment];
    }

    public static boolean isTestEnvironment() {
        // True only for index 1.
        return environment == 1;
    }
}
