/*
 * A main-thread task, run after the print queue is saved, that triggers a statistic send.
 */
package com.baidu.alredor.common.statistic;

import com.baidu.alredor.AppContextHolder;

final class ReportStatisticUploadRunnable implements Runnable{
    @Override
    public final void run(){
        StatisticLogger.reportStatistic(AppContextHolder.getContext());
    }
}
