/*
 * Reports whether a call comes too soon after the last call that was let through; all callers
 * share one timestamp.
 */
package com.baidu.alredor.util;

public final class ClickThrottle {
    private static long lastCheckTime;

    public static synchronized boolean isThrottled() {
        return isThrottled(1000);
    }

    public static synchronized boolean isThrottled(final long interval) {
        long time = System.currentTimeMillis();
        // A throttled call leaves lastCheckTime unchanged, so with 1000 ms, calls at t, t+600 and
        // t+1100 give false, true, false.
        if (Math.abs(time - lastCheckTime) < interval) {
            return true;
        } else {
            lastCheckTime = time;
            return false;
        }
    }
}
