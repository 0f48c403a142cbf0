package com.baidu.simeji.common.util;

import android.os.SystemClock;

/**
 * The current input session: it starts each time the input view starts on a new field.
 */
public final class InputSessionUtils {

    private static long sessionStartTime;
    private static int sessionCount;

    private InputSessionUtils() {
    }

    public static void onStartInputView() {
        sessionStartTime = SystemClock.elapsedRealtime();
        sessionCount++;
    }

    /**
     * Milliseconds since the current session started.
     */
    public static long getSessionDuration() {
        return SystemClock.elapsedRealtime() - sessionStartTime;
    }

    public static int getSessionCount() {
        return sessionCount;
    }
}
