/*
 * Measures keyboard startup phases in two separate sessions, a cold one and a warm one, each kept
 * in its own map of event name to wall-clock stamp. onLifecycleEvent opens a session when its
 * marker arrives while that session's map is empty, then stamps later events that belong to that
 * session's list. reportLifecycleEvent measures the time from a stamp to now and removes the
 * stamp. Only the two markers produce statistics, and reporting a marker clears its whole session.
 * Cold takes precedence: while any cold stamp exists, reports read only the cold map.
 */
package com.baidu.simeji.debug.input;

import android.text.TextUtils;

import com.baidu.alredor.common.statistic.StatisticUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Responsible for recording the lifecycle events cost time.
 */
public final class ImeLifecycleTimer {

    private static final String LIFECYCLE_EVENT_COOL_START = "ime_lifecycle_cool_start";
    private static final String LIFECYCLE_EVENT_WARM_START = "ime_lifecycle_warm_start";
    public static boolean logCost = false;

    /**
     * Events stamped while a cold session is open; every entry of warmStartEvents except its
     * marker also appears here.
     */
    private static String[] coolStartEvents = {
            LIFECYCLE_EVENT_COOL_START,
            "ime_lifecycle_onCreate",
            "ime_lifecycle_onCreate_2_onStartInput",
            "ime_lifecycle_onStartInput",
            "ime_lifecycle_onStartInput_2_onCreateInputView",
            "ime_lifecycle_onCreateInputView",
            "ime_lifecycle_onCreateInputView_2_onStartInputView",
            "ime_lifecycle_onStartInputView",
            "ime_lifecycle_onStartInputView_2_onWindowShown",
            "ime_lifecycle_onWindowShown",
            "ime_lifecycle_Keyboard_total_draw",
            "ime_lifecycle_KeyboardContainer_onDraw",
            "ime_lifecycle_KeyboardView_onDraw"
    };

    private static String[] warmStartEvents = {
            LIFECYCLE_EVENT_WARM_START,
            "ime_lifecycle_onStartInput",
            "ime_lifecycle_onStartInputView",
            "ime_lifecycle_onStartInputView_2_onWindowShown",
            "ime_lifecycle_onWindowShown",
            "ime_lifecycle_Keyboard_total_draw",
            "ime_lifecycle_KeyboardContainer_onDraw",
            "ime_lifecycle_KeyboardView_onDraw"
    };

    /**
     * Mutable holder for a System.currentTimeMillis value; a later stamp of the same event
     * replaces the whole object in the map.
     */
    static final class TimeStamp {
        long millis;

        TimeStamp(long millis) {
            this.millis = millis;
        }
    }

    private static final Map<String, TimeStamp> coolStartTimes = new HashMap<>();
    private static final Map<String, TimeStamp> warmStartTimes = new HashMap<>();

    public static void onLifecycleEvent(String event) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        // The marker opens a session only when the map is empty; a repeated cold marker during an
        // open session is restamped below instead, which restarts the measured span.
        if (coolStartTimes.isEmpty() && LIFECYCLE_EVENT_COOL_START.equals(event)) {
            coolStartTimes.put(event, new TimeStamp(System.currentTimeMillis()));
        }
        TimeStamp coolStartStamp = coolStartTimes.get(LIFECYCLE_EVENT_COOL_START);
        if (coolStartStamp != null) {
            List<String> list = Arrays.asList(coolStartEvents);
            if (list.contains(event)) {
                coolStartTimes.put(event, new TimeStamp(System.currentTimeMillis()));
                // Returning here keeps shared events out of the warm map while a cold session is
                // open; only the warm marker, which is absent from the cold list, can fall through
                // and open a warm session.
                return;
            }
        }

        if (warmStartTimes.isEmpty() && LIFECYCLE_EVENT_WARM_START.equals(event)) {
            warmStartTimes.put(event, new TimeStamp(System.currentTimeMillis()));
        }
        TimeStamp warmStartStamp = warmStartTimes.get(LIFECYCLE_EVENT_WARM_START);
        if (warmStartStamp != null ) {
            List<String> list = Arrays.asList(warmStartEvents);
            if (list.contains(event)) {
                warmStartTimes.put(event, new TimeStamp(System.currentTimeMillis()));
            }
        }

    }

    public static void reportLifecycleEvent(String event) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        // The warm map is consulted only once the cold map is empty, so a warm marker reported
        // during an open cold session finds no stamp and does nothing.
        Map<String, TimeStamp> times;
        if (!coolStartTimes.isEmpty()) {
            times = coolStartTimes;
        } else {
            times = warmStartTimes;
        }
        TimeStamp stamp = times.get(event);
        if (stamp != null) {
            // Elapsed time since the event was stamped: stamped at 1,000 and reported at 2,230
            // gives 1,230.
            long costTime = System.currentTimeMillis() - stamp.millis;
            if (logCost) {
                String costMessage = event + " costTime = " + costTime;
            }
            // Buckets are 100 ms for cold and 50 ms for warm: 1,230 ms logs as 12 cold or 24 warm.
            // Reporting the cold or warm marker discards every remaining stamp of its kind, so the
            // next marker of that kind can open a new session.
            if (LIFECYCLE_EVENT_COOL_START.equals(event)) {
                StatisticUtil.recordIntValue(200600,
                        (int) (costTime / 100));
                coolStartTimes.clear();
            } else if (LIFECYCLE_EVENT_WARM_START.equals((event))) {
                StatisticUtil.recordIntValue(200601,
                        (int) (costTime / 50));
                warmStartTimes.clear();
            }
            // Non-marker events record no statistic; removing the stamp makes a second report of
            // the same event a no-op.
            times.remove(event);
        }
    }

}
