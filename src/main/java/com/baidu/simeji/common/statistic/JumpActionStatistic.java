/*
 * Measures how long an in-app jump takes, from startJumpTracker to endJumpTracker for the same
 * key, and records the duration with a first-time flag as one statistic value. Start times live in
 * a concurrent map keyed by action. Ending removes the entry, so each start is reported at most
 * once, and cancelling discards it without reporting. A per-process preference counter shows
 * whether the action has completed before.
 */
package com.baidu.simeji.common.statistic;

import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.alredor.preferences.SkinProcessPreference;
import com.baidu.alredor.util.DebugLog;

import java.util.concurrent.ConcurrentHashMap;
import com.baidu.alredor.common.statistic.StatisticUtil;

/**
 * 记录应用内跳转耗时以及相关数据，得到一个概况指标
 */

public final class JumpActionStatistic {

    /**
     * The map is keyed by action name; starting the same key again overwrites the earlier start
     * time.
     */
    private ConcurrentHashMap<String, Long> startTimes = new ConcurrentHashMap<>();

    /**
     * This instance field is shared across calls. In a process that is neither main nor skin it is
     * not updated and keeps the last value, which is false initially.
     */
    private boolean firstOccurrence;

    private JumpActionStatistic() {
    }

    public static final class InstanceHolder {

        /**
         * The instance is created when the holder class is first loaded, that is, on the first
         * getInstance call.
         */
        private static final JumpActionStatistic instance = new JumpActionStatistic();

        public static JumpActionStatistic getInstance() {
            return instance;
        }
    }

    /**
     * 开始统计
     * @param actionKey 统计动作名称
     */
    public final void startJumpTracker(@ActionKey String actionKey) {
        if (TextUtils.isEmpty(actionKey)) {
            return;
        }
        if (startTimes == null) {
            return;
        }
        startTimes.put(actionKey, System.currentTimeMillis());
    }

    /**
     * 结束统计
     * @param actionKey 统计动作名称
     */
    public final void endJumpTracker(@ActionKey String actionKey) {
        if (TextUtils.isEmpty(actionKey)) {
            return;
        }
        if (startTimes == null) {
            return;
        }
        // remove returns null when no start was recorded or the key was already ended or
        // cancelled, so an unmatched end records nothing.
        Long startTime = startTimes.remove(actionKey);
        if (startTime == null) {
            return;
        }

        long endTime = System.currentTimeMillis();

        // 本地记录的时候,计数从0开始
        if (App.getInstance().isMainProcess()) {
            int historyTimes = MainProcessPreference.getInt(App.getInstance(), actionKey, 0);
            // The flag is true only when the stored count was 0 before this completion; the count
            // is then increased by one.
            this.firstOccurrence = (historyTimes == 0);
            MainProcessPreference.putInt(App.getInstance(), actionKey, historyTimes + 1);
        } else if (App.getInstance().isSkinProcess()) {
            int historyTimes = SkinProcessPreference.getInt(App.getInstance(), actionKey, 0);
            this.firstOccurrence = (historyTimes == 0);
            SkinProcessPreference.putInt(App.getInstance(), actionKey, historyTimes + 1);
        }

        long durationMills = endTime - startTime;
        // The duration is in units of 100 ms and truncated, for example 1,250 ms becomes 12.
        long localDuration = durationMills / 100;

        StringBuilder data = new StringBuilder();
        data.append(actionKey);
        data.append("|").append(localDuration);
        // The recorded value has the form key|duration|flag, for example "open|12|1" for a first
        // completion.
        data.append("|").append(firstOccurrence ? 1 : 0);

        StatisticUtil.recordValue(200680, data.toString());

        if (DebugLog.DEBUG) {
            DebugLog.d("JumpActionStatistic", "endJumpTracker()...action = " + actionKey + " ,data = " + data.toString());
        }
    }

    public final void cancelJumpTracker(@ActionKey String actionKey) {
        if (TextUtils.isEmpty(actionKey)) {
            return;
        }
        if (startTimes == null) {
            return;
        }
        startTimes.remove(actionKey);
    }

    public @interface ActionKey {
    }
}
