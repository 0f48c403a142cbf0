package com.baidu.alredor.common.util;

import android.os.Handler;
import android.os.Looper;

import com.baidu.alredor.util.DebugLog;

/**
 * Main-thread checks and posting to the main thread.
 */
public final class ThreadUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    public static boolean isMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs the task at once when called on the main thread, else posts it there.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (isMain()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void runOnMainThread(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Logs the calling thread and its stack, for debugging who calls a method.
     */
    public static void printlnMethodStack() {
        if (!DebugLog.DEBUG) {
            return;
        }
        StringBuilder sb = new StringBuilder(Thread.currentThread().getName());
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            sb.append("\n    at ").append(element);
        }
        DebugLog.d("ThreadUtils", sb.toString());
    }
}
