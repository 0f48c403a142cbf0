/*
 * A main-thread task, posted 100 ms after the event queues are dumped, that triggers a statistic
 * send.
 */
package com.baidu.alredor.common.statistic;

import com.baidu.alredor.AppContextHolder;

final class ReportStatisticDelayedRunnable implements Runnable
{
	@Override
	public final void run()
	{
		StatisticLogger.reportStatistic(AppContextHolder.getContext());
	}
}
