package com.baidu.alredor.inputview.convenient.gif.widget;

import android.os.SystemClock;

import com.baidu.alredor.util.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Times the gif previews of the gif lists. reset starts a new round; the static reports count how
 * the loads of that round went, and each adapter's tracker holds when it asked for each url.
 */
final class GifLoadTracker {
    private static final String TAG = "GifLoadTracker";

    private static int started;
    private static int failed;
    private static int givenUp;
    private static int succeeded;

    private final Map<String, Long> requestTimes = new HashMap<>();

    static void reset() {
        started = 0;
        failed = 0;
        givenUp = 0;
        succeeded = 0;
    }

    /**
     * Keeps the first request time of the url, so a rebind does not restart its clock.
     */
    void track(String url) {
        if (url != null && !requestTimes.containsKey(url)) {
            requestTimes.put(url, SystemClock.elapsedRealtime());
        }
    }

    static void reportStart(String url) {
        started++;
        DebugLog.d(TAG, "start " + url + " (" + started + " started)");
    }

    static void reportError() {
        failed++;
        DebugLog.d(TAG, failed + " failed");
    }

    static void reportGiveUp() {
        givenUp++;
        DebugLog.d(TAG, givenUp + " given up");
    }

    void reportSuccess(String url) {
        succeeded++;
        Long requestTime = requestTimes.remove(url);
        if (requestTime != null) {
            DebugLog.d(TAG, "loaded " + url + " in " + (SystemClock.elapsedRealtime() - requestTime)
                    + " ms (" + succeeded + " of " + started + ")");
        }
    }
}
