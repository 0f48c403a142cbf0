/*
 * Times named operations by storing a start timestamp per key in a concurrent map and, on stop,
 * turning the elapsed milliseconds into a statistic. startTiming and stopTiming are paired per
 * key: start records or overwrites the key's time, while stop removes it, computes the cost and
 * picks a statistic id and bucket size by key. Several keys also forward the same bucket to
 * TimeReporter. The finish and start helpers skip all work when performance tracking is switched
 * off; startTiming and stopTiming themselves do not check the switch.
 */
package com.baidu.simeji.debug.input;

import com.baidu.alredor.common.statistic.PerformanceSwitch;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.util.DebugLog;

import java.util.concurrent.ConcurrentHashMap;

public final class TimeManager {
    /**
     * Start times by key; ConcurrentHashMap lets starts and stops come from different threads
     * without extra locking.
     */
    public ConcurrentHashMap<String, Long> startTimes;
    public static long coldStartMillis;
    public static long hotStartMillis;

    /**
     * String constants used as timing keys; the annotation form marks parameters that expect one
     * of them.
     */
    public @interface TimeKey {
        String APP_CREATE = "app_create";
        String IME_CREATE = "ime_create";
        String IME_VIEW_CREATE_COLD = "input_view_create_cold";
        String IME_VIEW_CREATE_HOT = "input_view_create_hot";
        String DICTIONARY_INIT = "dictionary_init";
        String DICTIONARY_SUGGEST = "dictionary_suggest";
        String SUGGEST_TOTAL = "suggest_total";
        String CODE_INPUT = "code_input";
        String PREPARE_GET_SUGGESTIONS = "get_suggestions_prepare";
        String UPDATE_SUGGESTIONS_ENGINE = "update_suggestion_engine";
        String VOICE_TOTAL = "voice_total";
        String START_COLD = "start_cold";
        String NEW_START_COLD = "new_start_cold";
        String MULTI_SP_INIT = "multi_sp_init";
        String DEFAULT_SP_INIT = "default_sp_init";
        String APP_ON_CREATE = "app_oncreate";
        String IME_ON_CREATE = "ime_oncreate";
        String UP_HANDLE_EVENT = "up_handle_event";
    }

    /**
     * The instance is created when Holder is first initialized, which the JVM does once, so
     * getInstance needs no locking.
     */
    public static final class Holder {
        private static final TimeManager instance = new TimeManager();

        public static TimeManager getInstance() {
            return instance;
        }
    }

    private TimeManager() {
        startTimes = new ConcurrentHashMap<>();
    }

    /**
     * This class has no gated start for this key, so the span has to be opened with startTiming.
     */
    public final void finishSuggestionsPrepare() {
        if (!PerformanceSwitch.isPerformanceEnabled()) {
            return;
        }
        stopTiming(TimeKey.PREPARE_GET_SUGGESTIONS);
    }

    public final void startSuggestionEngineUpdate() {
        if (!PerformanceSwitch.isPerformanceEnabled()) {
            return;
        }
        startTiming(TimeKey.UPDATE_SUGGESTIONS_ENGINE);
    }

    public final void finishSuggestionEngineUpdate() {
        if (!PerformanceSwitch.isPerformanceEnabled()) {
            return;
        }
        stopTiming(TimeKey.UPDATE_SUGGESTIONS_ENGINE);
    }

    /**
     * Calling again for a key before stopping replaces the earlier start, so only the latest span
     * is measured.
     */
    public final void startTiming(@TimeKey String timeKey) {
        startTimes.put(timeKey, System.currentTimeMillis());
    }

    public final void stopTiming(@TimeKey String timeKey) {
        // remove both reads and consumes the start, so a stop without a matching start, or a
        // second stop, returns without recording.
        Long startTime = startTimes.remove(timeKey);
        if (startTime == null) {
            return;
        }
        long costTime = System.currentTimeMillis() - startTime;
        // Bucket sizes differ by key: creation and cold-start keys divide by 100, dictionary keys
        // by 20, input and suggestion-engine keys by 10, and voice by 1000. Integer division
        // truncates, so 345 ms of dictionary_suggest records 17.
        if (TimeKey.APP_CREATE.equals(timeKey)) {
            StatisticUtil.recordIntValue(200437, (int) (costTime / 100));
        } else if (TimeKey.IME_CREATE.equals(timeKey)) {
            StatisticUtil.recordIntValue(200438, (int) (costTime / 100));
        } else if (TimeKey.IME_VIEW_CREATE_COLD.equals(timeKey)) {
            StatisticUtil.recordIntValue(200439, (int) (costTime / 100));
        } else if (TimeKey.IME_VIEW_CREATE_HOT.equals(timeKey)) {
            // The reporter receives this bucket, not raw milliseconds.
            int time = (int) (costTime / 100);
            StatisticUtil.recordIntValue(200440, time);
            TimeReporter.reportInputViewHotCost(time);
        } else if (TimeKey.DICTIONARY_INIT.equals(timeKey)) {
            StatisticUtil.recordIntValue(200441, (int) (costTime / 20));
        } else if (TimeKey.DICTIONARY_SUGGEST.equals(timeKey)) {
            int time = (int) (costTime / 20);
            StatisticUtil.recordIntValue(200442, time);
            TimeReporter.reportDictionarySuggestCost(time);
        } else if (TimeKey.SUGGEST_TOTAL.equals(timeKey)) {
            int time = (int) (costTime / 20);
            StatisticUtil.recordIntValue(200443, time);
            TimeReporter.reportSuggestTotalCost(time);
        } else if (TimeKey.CODE_INPUT.equals(timeKey)) {
            StatisticUtil.recordIntValue(200444, (int) (costTime / 10));
        } else if (TimeKey.PREPARE_GET_SUGGESTIONS.equals(timeKey)) {
            int time = (int) (costTime / 10);
            StatisticUtil.recordIntValue(200465, time);
            TimeReporter.reportSuggestionsPrepareCost(time);
        } else if (TimeKey.UPDATE_SUGGESTIONS_ENGINE.equals(timeKey)) {
            StatisticUtil.recordIntValue(200466, (int) (costTime / 10));
        } else if (TimeKey.VOICE_TOTAL.equals(timeKey)) {
            int time = (int) (costTime / 1000);
            StatisticUtil.recordIntValue(200467, time);
        } else if (TimeKey.START_COLD.equals(timeKey)) {
            int time = (int) (costTime / 100);
            StatisticUtil.recordIntValue(200479, time);
            TimeReporter.reportStartColdCost(time);
        } else if (TimeKey.NEW_START_COLD.equals(timeKey)) {
            int time = (int)(costTime / 100);
            StatisticUtil.recordIntValue(200795, time);
        } else if (TimeKey.UP_HANDLE_EVENT.equals(timeKey)) {
            StatisticUtil.recordIntValue(200518, (int)(costTime / 10));
            // The debug log carries the raw milliseconds, while the statistic gets tens of
            // milliseconds.
            if (DebugLog.DEBUG) {
                String logMessage = "TimeTracker : up handle event : " +
                        costTime;
                DebugLog.d(logMessage);
            }
        } else if (TimeKey.MULTI_SP_INIT.equals(timeKey)) {
            // Shared-preference and onCreate keys record raw milliseconds as a string instead of a
            // bucket.
            StatisticUtil.recordValue(200496, String.valueOf(costTime));
            if (DebugLog.DEBUG) {
                String logMessage = "TimeTracker : multi sp init time : ";
                DebugLog.d(logMessage + String.valueOf(costTime));
            }
        } else if (TimeKey.DEFAULT_SP_INIT.equals(timeKey)) {
            StatisticUtil.recordValue(200497, String.valueOf(costTime));
            if (DebugLog.DEBUG) {
                String logMessage = "TimeTracker : default sp init time : ";
                DebugLog.d(logMessage + String.valueOf(costTime));
            }
        } else if (TimeKey.APP_ON_CREATE.equals(timeKey)) {
            StatisticUtil.recordValue(200498, String.valueOf(costTime));
            if (DebugLog.DEBUG) {
                String logMessage = "TimeTracker : app oncreate time : ";
                DebugLog.d(logMessage + String.valueOf(costTime));
            }
        } else if (TimeKey.IME_ON_CREATE.equals(timeKey)) {
            StatisticUtil.recordValue(200500, String.valueOf(costTime));
            if (DebugLog.DEBUG) {
                String logMessage = "TimeTracker : ime oncreate time : ";
                DebugLog.d(logMessage + String.valueOf(costTime));
            }
        }
    }

}
