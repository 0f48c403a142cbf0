package com.baidu.simeji.plutus.business.report.core;

import com.baidu.alredor.common.statistic.StatisticLogger;

/**
 * Sends a report to the statistics log as a description record.
 */
public class ReportSender {

    public void send(String data) {
        StatisticLogger.logDesc(data);
    }
}
