package com.baidu.simeji.common.statistic;

import android.os.SystemClock;

import com.baidu.simeji.common.tracker.TimeTracker;
import com.baidu.alredor.util.DebugLog;

/**
 * Logs single moments of the timing traces, beside the spans of TimeTracker. Only while
 * TimeTracker.TIME_DEBUG is on.
 */
public final class EventLogger {

    private EventLogger() {
    }

    public static void log(String event) {
        if (TimeTracker.TIME_DEBUG) {
            DebugLog.d("EventLogger", event + " at " + SystemClock.elapsedRealtime());
        }
    }
}
