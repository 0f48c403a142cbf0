/*
 * Caches the performance switch preference, rereading it at most once an hour, and uses it to gate
 * sampled performance events.
 */
package com.baidu.alredor.common.statistic;

import com.baidu.alredor.AppContextHolder;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.DebugLog;

public final class PerformanceSwitch
{
	private static boolean performanceEnabled = false;
	private static long lastCheckTime = 0L;
	public static boolean isPerformanceEnabled()
	{
		// lastCheckTime starts at 0, so the first call always reads the preference, which falls
		// back to DebugLog.DEBUG when unset.
		if (System.currentTimeMillis() - lastCheckTime > 3600*1000) {
			performanceEnabled = AlredorMultiProcessPreference.getBooleanPreference(AppContextHolder.getContext(), "key_performance_switch", DebugLog.DEBUG);
			lastCheckTime = System.currentTimeMillis();
		}
		return performanceEnabled;
	}

	public static void reportPerformanceEvent(int eventId)
	{
		if (isPerformanceEnabled()) {
			StatisticLogger.logSampledEvent(eventId);
		}
	}
}
