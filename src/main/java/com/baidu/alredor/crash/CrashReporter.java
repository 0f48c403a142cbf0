/*
 * Installs a default uncaught-exception handler that keeps the main thread's message loop running
 * instead of letting the thread die. After the callback hears of the first exception, a
 * main-thread crash enters safe mode and then re-enters Looper.loop repeatedly. Each later
 * exception is caught, reported and passed to the callback as a bandaged exception. Other threads
 * only get the notification and then end as usual. Both paths check the stack for a
 * Choreographer.doFrame frame, which flags a likely black screen.
 */
package com.baidu.alredor.crash;

import android.os.Looper;

import com.baidu.alredor.common.statistic.StatisticLogger;

public final class CrashReporter {

    private static CrashCallback handler;
    private static boolean installed;

    // 安装回调
    public static void install(CrashCallback callback) {
        // Only the first install takes effect. Later calls are ignored and the first callback is
        // kept.
        if (installed) return;
        installed = true;
        handler = callback;

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // 如果捕获到了UncaughtException的引用回调一下
                if (handler != null) {
                    // 异常捕获统计
                    CrashSwitch.getInstance().reportHandleType();
                    CrashSwitch.reportCrashRecorded();
                    CrashSwitch.reportLastCrashTime();
                    StatisticLogger.logEventById(100934);
                    handler.dispatchUncaught(t, e);
                }
                // 如果是主线程引发的进行主线程包装
                if (t == Looper.getMainLooper().getThread()) {
                    handleChoreographerCrash(e);
                    // 进入安全模式 告诉外界 主线程抛出了匪夷所思的异常，正常人应该在这里处理UI状态恢复操作
                    if (handler != null) {
                        handler.dispatchEnterSafeMode();
                    }
                    // The handler runs on the failing main thread, so calling Looper.loop here
                    // resumes message processing on that thread. Each time loop throws, the catch
                    // reports the error and the while statement starts loop again.
                    while (true) {
                        try {
                            // 震惊Looper.loop() 里面开启了死循环
                            Looper.loop();
                        } catch (Throwable loopError) {
                            // 捕获异常 绕过
                            CrashSwitch.getInstance();
                            CrashSwitch.reportLastCrashTime();
                            CrashSwitch.getInstance().reportHandleType();
                            handleChoreographerCrash(loopError);
                            if (handler != null) {
                                handler.dispatchBandage(loopError);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Scans at most the 20 outermost frames, from the bottom of the stack upward, for
     * Choreographer.doFrame. A match means the exception came from frame drawing, so it is counted
     * and passed to the callback once. Example: with 50 frames, indices 49 down to 30 are checked
     * and the scan stops at 29.
     */
    private static void handleChoreographerCrash(Throwable throwable) {
        if (throwable == null || handler == null) {
            return;
        }
        StackTraceElement[] traceElements = throwable.getStackTrace();
        if (traceElements == null) {
            return;
        }

        for (int i = traceElements.length - 1; i >= 0; i--) {
            if (traceElements.length - i > 20) {
                return;
            }
            StackTraceElement traceElement = traceElements[i];
            if ("android.view.Choreographer".equals(traceElement.getClassName())
                    && "Choreographer.java".equals(traceElement.getFileName())
                    && "doFrame".equals(traceElement.getMethodName())) {
                StatisticLogger.logEventById(100935);
                handler.dispatchBlackScreen(throwable);
                break;
            }
        }
    }
}
