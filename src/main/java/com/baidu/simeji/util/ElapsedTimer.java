package com.baidu.simeji.util;

import android.os.Build;
import android.os.Process;
import android.os.SystemClock;

/**
 * Time since this process started.
 */
public final class ElapsedTimer {

    private static final long CLASS_LOAD_TIME = SystemClock.elapsedRealtime();

    private ElapsedTimer() {
    }

    /**
     * Milliseconds since the process started; before API 24, since this class was first used.
     */
    public static long getElapsed() {
        long start = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Process.getStartElapsedRealtime() : CLASS_LOAD_TIME;
        return SystemClock.elapsedRealtime() - start;
    }
}
