/*
 * A main-thread task, posted for a real-time upload, that asks StatisticLogger to start the send
 * service.
 */
package com.baidu.alredor.common.statistic;

import com.baidu.alredor.AppContextHolder;

final class ReportStatisticRunnable implements Runnable
{
	@Override
	public final void run()
	{
		StatisticLogger.reportStatistic(AppContextHolder.getContext());
	}
}
