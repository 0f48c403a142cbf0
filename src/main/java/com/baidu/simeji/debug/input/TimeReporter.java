/*
 * Sends timing buckets and network events to StatisticUtil as pipe-joined strings. The five cost
 * methods put statisticPrefix before each value and do nothing until that prefix is non-empty. The
 * network methods instead put the current network type first and always record.
 */
package com.baidu.simeji.debug.input;

import android.text.TextUtils;

import com.baidu.alredor.AppContextHolder;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.statistic.StatisticUtil;

public final class TimeReporter {
    public static String statisticPrefix;

    /**
     * costMillis arrives already divided by TimeManager, so a prefix of "a" and a 2,300 ms cold
     * start record "a|23".
     */
    public static void reportStartColdCost(int costMillis) {
        if (TextUtils.isEmpty(statisticPrefix)) {
            return;
        }
        StatisticUtil.recordValue(200888,
                statisticPrefix + "|" + costMillis);
    }

    public static void reportInputViewHotCost(int costMillis) {
        if (TextUtils.isEmpty(statisticPrefix)) {
            return;
        }
        StatisticUtil.recordValue(200889,
                statisticPrefix + "|" + costMillis);
    }

    public static void reportDictionarySuggestCost(int costMillis) {
        if (TextUtils.isEmpty(statisticPrefix)) {
            return;
        }
        StatisticUtil.recordValue(200890,
                statisticPrefix + "|" + costMillis);
    }

    public static void reportSuggestionsPrepareCost(int costMillis) {
        if (TextUtils.isEmpty(statisticPrefix)) {
            return;
        }
        StatisticUtil.recordValue(200891,
                statisticPrefix + "|" + costMillis);
    }

    public static void reportSuggestTotalCost(int costMillis) {
        if (TextUtils.isEmpty(statisticPrefix)) {
            return;
        }
        StatisticUtil.recordValue(200893,
                statisticPrefix + "|" + costMillis);
    }

    /**
     * Start, end and result are recorded under three distinct ids, each with the same
     * network-type|category value.
     */
    public static void reportNetworkStart(String category) {
        StatisticUtil.recordValue(210077,
                NetworkUtils.getNetworkType(AppContextHolder.getContext()) + "|" + category);
    }

    public static void reportNetworkEnd(String category) {
        StatisticUtil.recordValue(210078,
                NetworkUtils.getNetworkType(AppContextHolder.getContext()) + "|" + category);
    }

    public static void reportNetworkResult(String category) {
        StatisticUtil.recordValue(200894,
                NetworkUtils.getNetworkType(AppContextHolder.getContext()) + "|" + category);
    }
}
