/*
 * Logs a scene event, saves the resulting action array, and returns an empty string as the input
 * that ImeStatisticsTask receives and ignores.
 */
package com.baidu.alredor.sync;

import android.content.Context;

import com.baidu.alredor.common.statistic.ActionStatistic;
import com.baidu.alredor.common.util.StatisticCollector;

import java.util.concurrent.Callable;

final class SceneStatisticTask implements Callable<String> {
    final Context context;

    SceneStatisticTask(Context context) {
        this.context = context;
    }

    @Override
    public String call() {
        String action = StatisticCollector.logEvent(101263, null);
        ActionStatistic.saveActionArray(context, action);
        return "";
    }
}
