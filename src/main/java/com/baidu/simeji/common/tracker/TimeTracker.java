package com.baidu.simeji.common.tracker;

import android.os.Bundle;
import android.os.SystemClock;

import com.baidu.alredor.util.DebugLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Measures named spans of time for debugging. Each start is matched by one end, which logs the
 * elapsed time together with the extras of the bundle. Nothing is kept while TIME_DEBUG is off.
 */
public final class TimeTracker {

    private static final String TAG = "TimeTracker";

    public static boolean TIME_DEBUG = false;

    private static final ConcurrentHashMap<String, Long> startTimes = new ConcurrentHashMap<>();

    private TimeTracker() {
    }

    public static void startTrack(String event, Bundle bundle) {
        if (!TIME_DEBUG || event == null) {
            return;
        }
        startTimes.put(event, SystemClock.elapsedRealtime());
        DebugLog.d(TAG, "start " + event + describe(bundle));
    }

    public static void endTrack(String event, Bundle bundle) {
        if (!TIME_DEBUG || event == null) {
            return;
        }
        Long start = startTimes.remove(event);
        if (start == null) {
            return;
        }
        long cost = SystemClock.elapsedRealtime() - start;
        DebugLog.d(TAG, "end " + event + " cost=" + cost + "ms" + describe(bundle));
    }

    private static String describe(Bundle bundle) {
        if (bundle == null || bundle.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(" {");
        for (String key : bundle.keySet()) {
            sb.append(key).append('=').append(bundle.get(key)).append(' ');
        }
        sb.setCharAt(sb.length() - 1, '}');
        return sb.toString();
    }
}
