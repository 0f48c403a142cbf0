/*
 * Holds the total and matched counts for one voice input and records them through StatisticUtil
 * under fixed numeric keys, either from the instance fields or from static arguments.
 */
package com.baidu.simeji.voice;

import com.baidu.alredor.common.statistic.StatisticUtil;

/**
 * analysis voice statistics
 */

public final class VoiceStats {

    public String text;
    public int totalCount = 0;
    public int matchedCount = 0;

    public final void reset() {
        totalCount = 0;
        matchedCount = 0;
    }

    public final boolean isValid() {
        return totalCount > 0 && matchedCount >= 0;
    }

    public final void report() {
        StatisticUtil.recordIntValue(200543, totalCount);
        // The matched count is clamped to the total, e.g. total 3 and matched 5 records 3.
        StatisticUtil.recordIntValue(200544, matchedCount > totalCount ? totalCount : matchedCount);
    }

    public static void logInput(int totalCount, int matchedCount, boolean withDetail, String asrText) {
        StatisticUtil.recordValue(200519, totalCount + "|" + matchedCount);

        if (withDetail) {
            StatisticUtil.recordValue(200521, totalCount + "|" + matchedCount + "|" + asrText);
        }
    }
}
