/*
 * Collects statistic events on a single "Statistic" handler thread, batches them, and hands each
 * batch to the statistic service through the main thread. The logging methods only post messages,
 * so countMap, pendingLogs and the two queues are changed on that thread. Events up to 300000 are
 * aggregated as counts keyed by event and description, while higher ones become individual JSON
 * records. A batch is flushed when either store reaches 100, or via message 2, 10 seconds after
 * the last event that schedules a flush. The other message codes dump the queues, trigger
 * real-time sends, write action descriptions and save the print queue.
 */
package com.baidu.alredor.common.statistic;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.baidu.global.lib.statistic.ActLog;
import com.baidu.alredor.AppContextHolder;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.util.BoundedQueue;
import com.baidu.alredor.common.util.ReportConfig;
import com.baidu.alredor.common.util.ThreadUtils;
import com.baidu.alredor.preferences.MultiPreferenceCache;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.DebugLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import com.baidu.simeji.common.statistic.StatisticReceiver;

public final class StatisticLogger
{
	/**
	 * Count-only events, keyed "event=desc", with how often each pair was seen since the last
	 * flush.
	 */
	private static HashMap<String, Long> countMap = new HashMap<>(128);

	/**
	 * Individual event records waiting for the next flush; null until the first record arrives,
	 * and null again after each flush.
	 */
	private static JSONArray pendingLogs;

	/**
	 * Read once at class load with a default of true; setLogEnabled changes only this in-memory
	 * value, not the preference.
	 */
	private static boolean logEnabled = AlredorMultiProcessPreference.getBooleanPreference(
			AppContextHolder.getContext(), "key_log_switch", true);

	private static boolean realLogEnabled = AlredorMultiProcessPreference.getBooleanPreference(
			AppContextHolder.getContext(), "key_real_log_switch", false);

	private static BoundedQueue<Integer> eventQueue = new BoundedQueue<>();

	private static BoundedQueue<Integer> userPrintQueue = new BoundedQueue<>();

	private static final Handler handler;
	/**
	 * While this is above zero, recorded events do not schedule a delayed flush.
	 */
	private static final AtomicInteger suspendCount = new AtomicInteger();

	public static void setLogEnabled(boolean enabled)
	{
		logEnabled = enabled;
	}

	public static void logEventById(int event)
	{
		logEvent(event, null);
	}

	public static void logEventValue(int event, int value)
	{
		logEvent(event, String.valueOf(value));
	}

	public static void logEvent(int event, String value)
	{
		if(DebugLog.DEBUG){
			DebugLog.d("onEvent", "event:" + event + "    desc:" + value);
		}
		// Ids below 100000 are dropped after the debug print.
		if (event < 100000) {
			return;
		}
		Message msg = handler.obtainMessage(1);
		msg.arg1 = event;

		msg.obj = value;
		handler.sendMessage(msg);
	}
	
	public static void logDesc(String desc)
	{
		if(DebugLog.DEBUG){
			DebugLog.d("Statistic", "event:" + 200332 + "    desc:" + desc);
		}
		// Message 5 skips the log switches and goes straight to the action log on the handler
		// thread.
		Message msg = handler.obtainMessage(5);
		msg.arg1 = 200332;

		msg.obj = desc;
		handler.sendMessage(msg);
	}

	public static void logSampledEvent(int event)
	{
		logSampledEventWithDesc(event, null);
	}

	public static void logSampledEventWithDesc(int event, String desc)
	{
		logSampled(event, desc, AppContextHolder.getLogConfig().getLogRate());
	}

	private static void logSampled(int event, String desc, int sampleRate)
	{
		// Passes when the last two digits of the current millisecond are below the rate, which is
		// roughly rate percent of calls. With rate 10, a time ending in 05 passes and one ending
		// in 42 is dropped; a rate of 0 drops all events and 100 or more keeps all.
		if (System.currentTimeMillis() % 100 < sampleRate) {
			Message msg = handler.obtainMessage(1);
			msg.arg1 = event;
			msg.obj = desc;
			handler.sendMessage(msg);
		}
	}

	private static void recordEvent(int event, String desc)
	{
		if (DebugLog.DEBUG) {
			DebugLog.d("Statistic", "event:" + event + ",desc:" + desc);
		}
		if (isCountOnly(event)) {
			// desc comes through String.valueOf, so a null value becomes "null"; for example,
			// event 200448 with "3" logged twice gives key "200448=3" with count 2.
			String key = event + "=" + desc;
			if (countMap.containsKey(key)) {
				countMap.put(key, countMap.get(key) + 1);
			} else {
				countMap.put(key, 1L);
			}
			// This flushes once there are 100 distinct keys, not after 100 events.
			if (countMap.size() >= 100) {
				flushLogs();
			}
		} else {
			JSONObject jsonObject = ActionStatistic.createActionJsonWithTime(event, desc, isCountOnly(event));
			if (jsonObject == null) {
				return;
			}
			// The flush happens before adding, so a full array of 100 is sent and the new record
			// starts the next array.
			if (null != pendingLogs && pendingLogs.length() >= 100) {
				flushLogs();
			}
			if (null == pendingLogs) {
				pendingLogs = new JSONArray();
			}
			pendingLogs.put(jsonObject);
		}
	}

	private static void flushLogs()
	{
		// The array is detached first so new records start a fresh one; count entries are then
		// merged into the same batch.
		JSONArray batch = pendingLogs;
		pendingLogs = null;
		if (countMap.size() > 0) {
			if (batch == null) {
				batch = new JSONArray();
			}
			for (Map.Entry<String, Long> e : countMap.entrySet()) {
				// The event part is digits, so splitting at the first "=" is correct even when
				// desc itself contains "=".
				int index = e.getKey().indexOf("=");
				if (index >= 0) {
					try {
						Integer event = Integer.valueOf(e.getKey().substring(0, index));
						JSONObject jsonObject = ActionStatistic.createCountJson(event, e.getKey().substring(index + 1), e.getValue());
						if (jsonObject != null) {
							batch.put(jsonObject);
						}
					} catch (NumberFormatException ex) {
						ex.printStackTrace();
					}
				}
			}
			countMap.clear();
		}
		if (batch != null) {
			if (DebugLog.DEBUG) {
				DebugLog.d("Statistic", "send batches");
			}
			final String result = batch.toString();
			// The batch is serialized here on the handler thread, and only the string crosses to
			// the main thread.
			ThreadUtils.runOnMainThread(new SendBatchRunnable(result));
		}
	}

	private static void scheduleFlush(long delay)
	{
		// Removing any pending flush first turns this into a debounce: events at 0 s and 4 s with
		// a 10 s delay flush at 14 s.
		handler.removeMessages(2);
		Message msg = handler.obtainMessage(2);
		handler.sendMessageDelayed(msg, delay);
	}

	public static void reportStatistic(Context context)
	{
		if (DebugLog.DEBUG) {
			DebugLog.d("Statistic", "force reportStatistic");
		}
		Intent intent = new Intent();
		StatisticReceiver.startStatisticService(context, "com.baidu.alredor.common.push.SEND_ACTION_STATISTIC", intent);
	}

	public static void logNetworkType(Context context)
	{
		int networkType = NetworkUtils.getNetworkTypeInternal(context);
		logEvent(200905, String.valueOf(networkType));
	}

	private static boolean isCountOnly(int event)
	{
		return event <= 300000;
	}

	public static void refreshRealLogSwitch()
	{
		// The flush is queued at 50 ms so it runs on the handler thread before the real-time
		// report message queued at 100 ms.
		scheduleFlush(50);
		// Only debug builds reread the real-log preference; otherwise the value read at class load
		// is kept.
		if (AppContextHolder.DEBUG) {
			realLogEnabled = AlredorMultiProcessPreference.getBooleanPreference(
					AppContextHolder.getContext(), "key_real_log_switch", false);
		}
		if (realLogEnabled) {
			if (ReportConfig.isGlobalReportEnabled()) {
				handler.removeMessages(4);
				Message msg = handler.obtainMessage(4);
				handler.sendMessageDelayed(msg, 100);
			}
		}
	}

	public static void scheduleCacheWrite() {
		// Repeated calls within 100 ms collapse into one save-and-report.
		handler.removeMessages(6);
		Message msg = handler.obtainMessage(6);
		handler.sendMessageDelayed(msg, 100);
	}

	public static void savePrintQueue() {
		// This runs on the caller's thread, not the handler thread.
		MultiPreferenceCache.putString(AppContextHolder.getContext(), "key_user_print_queue", userPrintQueue.toString());
	}

	static
	{
		// The action log is initialized before the handler exists, so message 5 always finds it
		// ready.
		ActLog.getIntance().init();
		final HandlerThread handlerThread = new HandlerThread("Statistic");
		handlerThread.start();

		handler = new Handler(handlerThread.getLooper(), new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				switch (msg.what) {
					// record an event
					case 1:
						final int event = msg.arg1;
						// A null obj becomes the string "null" here.
						String desc = String.valueOf(msg.obj);
						if (logEnabled && ReportConfig.isGlobalReportEnabled()) {
							// The listed ids, and any id of 400000 or more, skip both queues but
							// are still recorded below.
							if (event != 200450 && event != 200452 && event != 200518
									&& event != 210009 && event != 210035
									&& event != 100629 && event != 100630
									&& event != 100631 && event != 200444
									&& event != 200465 && event != 200442
									&& event != 200466 && event != 200443
									&& event != 200451 && event < 400000) {
								eventQueue.add(event);
								// The queue dump that case 3 logs as 200556 enters eventQueue but
								// is kept out of the user print queue.
								if (event != 200556) {
									userPrintQueue.add(event);
								}
							}
							// Both branches record the event; only events that are not suspended
							// and are not count actions push the flush 10 s out.
							boolean suspended = suspendCount.get() > 0;
							if (suspended || ActionStatistic.isCountAction(event)) {
								recordEvent(event, desc);
							} else {
								recordEvent(event, desc);
								scheduleFlush(10000);
							}
						} else {
							if (DebugLog.DEBUG) {
								DebugLog.d("Statistic", "logSwitch off");
							}
						}
						break;

					// flush pending logs
					case 2:
						flushLogs();
						ActLog.getIntance().memLog2File();
						break;

					// dump event queues, then report
					case 3:
						// These dumps go back through logEvent and arrive as message 1, queued
						// behind this message.
						StatisticLogger.logEvent(200556, eventQueue.toString());
						StatisticLogger.logEvent(200896, userPrintQueue.toString());
						ThreadUtils.runOnMainThread(new ReportStatisticDelayedRunnable(), 100);
						break;

					// real-time upload
					case 4:
						ThreadUtils.runOnMainThread(new ReportStatisticRunnable());
						break;

					// action description log
					case 5:
						int eventDes = msg.arg1;
						String value = String.valueOf(msg.obj);
						ActLog.getIntance().logAct(eventDes, value);
						break;

					// save print queue, then report
					case 6:
						// Saves the print queue as event 200896 directly, skipping the log
						// switches, before triggering a send.
						ActionStatistic.saveAction(AppContextHolder.getContext(), 200896, userPrintQueue.toString(), false);
						ThreadUtils.runOnMainThread(new ReportStatisticUploadRunnable());
						break;
				}
				return true;
			}
		});
	}

}
