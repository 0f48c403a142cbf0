/*
 * Measures how long named keyboard operations take and reports the elapsed time as statistic
 * events. It also keeps a small preference-backed list of event ids that is reported later.
 * startTiming and endTiming must be called in pairs with the same key: the start time sits in a
 * shared concurrent map until endTiming removes it. Both methods do nothing unless the performance
 * switch is on and the app is a debug build. recordPendingEvent appends to the saved list and
 * reportSavedEvents logs and clears it; both run only in debug builds or in the process named
 * "skin".
 */
package com.baidu.alredor.common.statistic;

import android.text.TextUtils;

import com.baidu.alredor.AppContextHolder;
import com.baidu.alredor.common.util.ProcessUtils;
import com.baidu.simeji.debug.input.TimeReporter;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.DebugLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class KeyboardTracker
{

	/**
	 * Start timestamps keyed by operation name; a concurrent map, so timing calls made from
	 * several threads do not corrupt it.
	 */
	private static final Map<String, Long> startTimes = new ConcurrentHashMap<>();

	public static void startTiming(String key)
	{
		if (PerformanceSwitch.isPerformanceEnabled()) {
			if (AppContextHolder.DEBUG) {
				// only use in debug
				startTimes.put(key, System.currentTimeMillis());
			}
		}
	}

	public static void endTiming(String key)
	{
		if (PerformanceSwitch.isPerformanceEnabled()) {
			if (AppContextHolder.DEBUG) {
				// Uses remove rather than get, so a second endTiming for the same key finds
				// nothing and only prints the missing-key message.
				Long startTime = startTimes.remove(key);
				if (startTime != null) {
					final long timerCost = System.currentTimeMillis() - startTime;
					int timeSpent = 0;
					int eventId = -1;
					// event id and sampling divisor per tracked key
					switch (key) {
						case "event_parse_support_language":
							eventId = 200445;
							timeSpent = (int) (timerCost / 30L);
							break;
						case "event_parse_language_cache":
							eventId = 200446;
							timeSpent = (int) (timerCost / 20L);
							break;
						case "event_main_thread_wait":
							eventId = 200447;
							timeSpent = (int) (timerCost / 5L);
							break;
						// Integer division drops the remainder: for example, 95 ms here gives 95 /
						// 30 = 3, and any time under the divisor reports 0.
						case "event_parse_keyboard":
							eventId = 200448;
							timeSpent = (int) (timerCost / 30L);
							break;
						case "event_draw_total_keyboard":
							eventId = 200449;
							timeSpent = (int) (timerCost / 20L);
							break;
						case "event_draw_single_key":
							eventId = 200450;
							timeSpent = (int) (timerCost / 5L);
							break;
						case "event_show_suggestions":
							eventId = 200451;
							timeSpent = (int) (timerCost / 5L);
							break;
						case "event_show_popup":
							eventId = 200452;
							timeSpent = (int) (timerCost / 20L);
							break;
						case "event_show_more_keyboard":
							eventId = 200453;
							timeSpent = (int) (timerCost / 5L);
							break;
						case "event_switch_language":
							eventId = 200454;
							timeSpent = (int) (timerCost / 5L);
							break;
						case "event_reload_dictionary":
							eventId = 200785;
							timeSpent = (int) (timerCost / 20L);
							break;
						case "event_opengl_show_popup":
							eventId = 200514;
							timeSpent = (int) (timerCost / 20L);
							break;
						default:
							break;
					}
					// Keys not listed in the switch keep eventId -1 and are not logged.
					if (eventId != -1) {
						StatisticLogger.logEventValue(eventId, timeSpent);
					}
					// The popup value is logged a second time together with the current prefix as
					// "prefix|value"; for example, 90 ms with prefix "p" gives "p|4".
					if (TextUtils.equals(key, "event_show_popup")) {
						if (!TextUtils.isEmpty(TimeReporter.statisticPrefix)) {
							StatisticLogger.logEvent(200892, TimeReporter.statisticPrefix + "|" + timeSpent);
						}
					}
				} else {
					if (DebugLog.DEBUG) {
						DebugLog.e("KeyboardTracker", "Unable to find the key:" + key);
					}
				}
			}
		}
	}

	public static void recordPendingEvent()
	{
		if (AppContextHolder.DEBUG || ProcessUtils.isCurrentProcess(AppContextHolder.getContext(), "skin")) {
			String old = AlredorMultiProcessPreference.getStringPreference(
				AppContextHolder.getContext(), "key_event_save", null);
			String toSave;
			// The first save stores the id alone and later saves append to it, so two calls leave
			// "100627,100627".
			if (TextUtils.isEmpty(old)) {
				toSave = "100627";
			} else {
				toSave = old + "," + "100627";
			}
			AlredorMultiProcessPreference.saveStringPreference(
				AppContextHolder.getContext(), "key_event_save", toSave);
		}
	}

	public static void reportSavedEvents()
	{
		if (AppContextHolder.DEBUG || ProcessUtils.isCurrentProcess(AppContextHolder.getContext(), "skin")) {
			String old = AlredorMultiProcessPreference.getStringPreference(
				AppContextHolder.getContext(), "key_event_save", null);
			if (TextUtils.isEmpty(old)) {
				return;
			}
			// Each comma-separated id is logged once, duplicates included, and then the preference
			// is cleared.
			String[] ids = old.split(",");
			for (String id : ids) {
				StatisticLogger.logEventById(Integer.valueOf(id));
			}
			AlredorMultiProcessPreference.saveStringPreference(AppContextHolder.getContext(),
					"key_event_save", null);
		}
	}
}
