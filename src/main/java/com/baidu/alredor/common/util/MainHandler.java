/*
 * Wraps one shared main-looper Handler; postDelayedOnMain removes any pending copy of the runnable
 * before posting it one second later, so repeated calls leave one run.
 */
package com.baidu.alredor.common.util;

import android.os.Handler;
import android.os.Looper;

public final class MainHandler {
    private static Handler mainHandler =new Handler(Looper.getMainLooper());

    public static void postDelayedOnMain(Runnable runnable){
        mainHandler.removeCallbacks(runnable);
        mainHandler.postDelayed(runnable, 1000);
    }

    public static void removeFromMain(Runnable runnable){
        mainHandler.removeCallbacks(runnable);
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }
}
