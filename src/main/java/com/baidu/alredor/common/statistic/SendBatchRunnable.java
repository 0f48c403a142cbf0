/*
 * A main-thread task that hands one serialized JSON batch from flushLogs to the statistic service,
 * as the "statistic_extra" extra of the write-batch action.
 */
package com.baidu.alredor.common.statistic;

import android.content.Intent;

import com.baidu.alredor.AppContextHolder;
import com.baidu.simeji.common.statistic.StatisticReceiver;

final class SendBatchRunnable implements Runnable
{
	final String result;

	SendBatchRunnable(String result)
	{
		this.result = result;
	}

	@Override
	public final void run()
	{
		// Any exception while starting the service is swallowed, so that batch is dropped without
		// notice.
		try {
			Intent i = new Intent();
			i.putExtra("statistic_extra", result);
			StatisticReceiver.startStatisticService(AppContextHolder.getContext(),
					"com.baidu.alredor.common.push.ACTION.WRITE_BATCH_STATISTIC", i);
		} catch (Exception ignore) {
			// ignore;
		}
	}
}
