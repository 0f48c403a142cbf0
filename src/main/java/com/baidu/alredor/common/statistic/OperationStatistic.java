/*
 * Counts user operations by id and type in a JSON array kept in a multi-process preference, and
 * uploads the counts when the stored day marker differs from today's. recordOperation only posts a
 * message; the single handler thread then reads, updates and rewrites the stored array, so
 * increments made through it in this process never interleave. uploadDailyOnce hands the upload to
 * a worker pool. There, uploadOperationInfo turns the stored counts into dated rows via
 * buildUploadJson, posts them to the stat URL, and clears the store only when the post succeeds.
 */
package com.baidu.alredor.common.statistic;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.baidu.simeji.App;
import com.baidu.alredor.ServerConfig;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.util.OperationUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OperationStatistic {
	private static final Handler handler;

	static {
		HandlerThread handlerThread = new HandlerThread("OperationStatisticUtil");
		handlerThread.start();

		handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Only message 1 is handled; a message with no data or with an empty id is
				// ignored.
				if (msg.what == 1) {
					Bundle data = msg.getData();
					if (data == null) {
						return true;
					}
					String id = data.getString("id");
					int type = data.getInt("type");
					if (TextUtils.isEmpty(id)) {
						return true;
					}

					String jsonStr = AlredorMultiProcessPreference.getStringPreference(App.getInstance(), "operation_statistic_info", "");
					JSONArray operations;
					try {
						if (!TextUtils.isEmpty(jsonStr)) {
							operations = new JSONArray(jsonStr);
							boolean hasInMemory = false;
							for (int i = 0; i < operations.length(); i++) {
								JSONObject temp = operations.optJSONObject(i);
								// Entries match on both id and type; a match is incremented in
								// place, so {"id":"a","type":1,"times":2} becomes times 3.
								if (temp.optString("id").equals(id) && temp.optInt("type") == type) {
									int oldTimes = temp.optInt("times");
									temp.put("times", ++oldTimes);
									hasInMemory = true;
									break;
								}
							}
							// If no entry matched, a new entry with times 1 is appended.
							if (!hasInMemory) {
								JSONObject temp = new JSONObject();
								temp.put("id", id);
								temp.put("type", type);
								temp.put("times", 1);
								operations.put(temp);
							}
						} else {
							// An empty store starts a new array holding only this entry.
							operations = new JSONArray();
							JSONObject temp = new JSONObject();
							temp.put("id", id);
							temp.put("type", type);
							temp.put("times", 1);
							operations.put(temp);
						}

						AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "operation_statistic_info", operations.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		});
	}

	public static void recordOperation(String id) {
		Message msg = handler.obtainMessage(1);
		Bundle data = new Bundle();
		data.putString("id", id);
		// Every operation recorded through this method gets type 1.
		data.putInt("type", 1);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	public static void uploadDailyOnce(final Context context) {
		long lastTime = AlredorMultiProcessPreference.getLongPreference(context, "operation_info_last_upload_time", 0);
		// Rounds down to a whole day since the epoch: 1,000,000,000,000 ms becomes 11574 ×
		// 86,400,000 = 999,993,600,000.
		long current = System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS * DateUtils.DAY_IN_MILLIS;
		if (lastTime != current) {
			// The new day marker is written before the upload is queued, whatever the result of
			// the upload.
			MainProcessPreference.putLong(context, "operation_info_last_upload_time", current);
			WorkerThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					uploadOperationInfo(context);
				}
			});
		}
	}

	public static void uploadOperationInfo(Context context) {
		// Without a network nothing is read or cleared, so the counts stay for a later call.
		if (NetworkUtils.isNetworkAvailable(context)) {
			JSONArray jsonData = buildUploadJson(context);
			if (jsonData != null) {
				// The query carries the user id, server version, current timestamp, default-locale
				// country and device model, alongside fixed channel, e and s values.
				StringBuffer buffer = new StringBuffer(ServerConfig.ApiUrls.statUrl);
				buffer.append("?channel=1")
						.append("&cId=" + AlredorMultiProcessPreference.getUserId(context))
						.append("&e=449")
						.append("&s=" + "bd");
				buffer.append("&v=" + OperationUtils.getServerVersion())
						.append("&timestamp=" + System.currentTimeMillis())
						.append("&region=" + Locale.getDefault().getCountry())
						.append("&model=" + Build.MODEL);
				String url = buffer.toString();
				boolean result = NetworkUtils.postJSON(url, jsonData.toString());
				// Only a successful post clears the store; after a failure the same counts are
				// sent again on the next upload.
				if (result) {
					AlredorMultiProcessPreference.saveStringPreference(context, "operation_statistic_info", "");
				}
			}
		}
	}

	private static JSONArray buildUploadJson(Context context) {
		String jsonStr = AlredorMultiProcessPreference.getStringPreference(context, "operation_statistic_info", "");
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONArray localData = new JSONArray(jsonStr);
				// Every row gets today's date in yyyyMMdd form, using the default time zone,
				// rather than the day the operation happened.
				String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
				JSONArray uploadData = new JSONArray();
				for (int i = 0; i < localData.length(); i++) {
					JSONObject temp = localData.optJSONObject(i);
					JSONObject data = new JSONObject();
					data.put("date", date);
					data.put("id", temp.getString("id"));
					data.put("input", "bd");
					data.put("type", temp.getInt("type"));
					data.put("times", temp.getInt("times"));

					uploadData.put(data);
				}
				return uploadData;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Null means the store is empty or failed to parse, including an entry missing id, type or
		// times; uploadOperationInfo then sends nothing.
		return null;
	}
}
