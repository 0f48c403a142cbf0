package com.baidu.alredor.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Posting work to the UI thread.
 */
public final class HandlerUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HandlerUtils() {
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Runs the task at once when called on the UI thread, else posts it there.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void runOnUiThreadDelay(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }
}
