/*
 * Implements the crash callback by logging each event and recording statistics. A bandaged
 * main-loop exception is logged in every build, not only in debug builds, and is counted. A
 * suspected black-screen crash ends the process with exit status 0 instead of keeping the patched
 * loop alive. Black-screen handling records a crash statistic before it exits.
 */
package com.baidu.alredor.crash;

import android.os.Looper;

import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.util.DebugLog;

/*** 崩溃回调：记录日志与统计 */
public final class DebugCrashCallback extends CrashCallback {

    final CrashSwitch crashSwitch;

    public DebugCrashCallback(CrashSwitch crashSwitch) {
        this.crashSwitch = crashSwitch;
    }

    @Override
    protected void onUncaughtException(Thread t, Throwable e) {
        if (DebugLog.DEBUG) {
            DebugLog.e("CrashManager", "onUncaughtExceptionHappened->" + t, e);
        }
    }

    @Override
    protected void onBandageException(Throwable e) {
        if (DebugLog.DEBUG) {
            DebugLog.e("CrashManager", "Cockroach had Worked\uff0conBandageExceptionHappened->");
        }
        DebugLog.e("CrashManager", e);
        StatisticLogger.logEventById(100934);
    }

    @Override
    protected void onEnterSafeMode() {
        if (DebugLog.DEBUG) {
            DebugLog.e("CrashManager", "onEnterSafeMode->");
        }
    }

    @Override
    protected void onMayBeBlackScreen(Throwable e) {
        Thread thread = Looper.getMainLooper().getThread();
        if (DebugLog.DEBUG) {
            DebugLog.e("CrashManager", "onMayBeBlackScreen->" + thread, e);
        }
        CrashSwitch.getInstance();
        CrashSwitch.reportCrashRecorded();
        System.exit(0);
    }
}
