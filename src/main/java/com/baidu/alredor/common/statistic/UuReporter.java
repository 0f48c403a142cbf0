/*
 * Builds a JSON snapshot of app config, device details, and stored referral and test values. It
 * encrypts the snapshot with EncryptUtils.encryptAes and posts the bytes through
 * NetworkUtils.postGzip to config.uploadUrl. uploadLastUuExtra resends the extra text saved by
 * StatisticManager on the config's executor, but only when a network is available. sendUuStatistic
 * checks the config first and then posts directly on the calling thread. A successful post made
 * from the "push" process clears the saved extra, so only that process stops later resends.
 */
package com.baidu.alredor.common.statistic;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.alredor.adapter.plutus.Utils;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.util.EncryptUtils;
import com.baidu.alredor.common.util.ProcessUtils;
import com.baidu.alredor.common.util.RegionUtil;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import com.baidu.simeji.common.statistic.StatisticManager;

public final class UuReporter
{
	public static void uploadLastUuExtra(final Context context)
	{
		// With no network, nothing is read or queued and the saved extra stays for a later call.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			return;
		}
		final String lastUuExtra = StatisticManager.getLastUuExtra(context);
		// An empty saved extra means nothing is queued.
		if (!TextUtils.isEmpty(lastUuExtra)) {
			StatisticManager.CONFIG.executor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					sendUuStatistic(context, lastUuExtra);
				}
			});
		}
	}

	public static boolean sendUuStatistic(Context context, String extra)
	{
		// The config is checked before postUuStatistic reads StatisticManager.CONFIG.
		StatisticManager.checkConfig();

		return postUuStatistic(context, extra);
	}

	private static boolean postUuStatistic(Context context, String extra)
	{
		StatisticConfig config = StatisticManager.CONFIG;
		JSONObject jsonObject = new JSONObject();
		try {
			// The time uses the US locale and a fixed time zone rather than the device's, so
			// reports share one clock and plain ASCII digits whatever the device settings.
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy_MM_dd_HH_mm_ss", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
			String time = format.format(new Date());
			jsonObject.putOpt("Tm", time);
			jsonObject.putOpt("Referrer", StatisticManager.getReferrer(context));
			jsonObject.putOpt("GUID", config.guid);

			String gaid = Utils.getGaidImmediately(context);

			jsonObject.putOpt("Gaid", gaid);
			jsonObject.putOpt("SugVersion", Utils.getSugVersion());
			jsonObject.putOpt("SugChannel", Utils.getSugChannel());
			jsonObject.putOpt("ProName", config.proName);
			jsonObject.putOpt("Packet", config.packet);
			jsonObject.putOpt("Ver", config.version);
			jsonObject.putOpt("Cha", config.channel);
			jsonObject.putOpt("OsVersion", Build.VERSION.RELEASE);
			jsonObject.putOpt("SDKVersion", String.valueOf(Build.VERSION.SDK_INT));
			jsonObject.putOpt("Brand", Build.BRAND);
			jsonObject.putOpt("Model", Build.MODEL);
			jsonObject.putOpt("Locale", Locale.getDefault().toString());
			jsonObject.putOpt("AppsflyerReferrer", StatisticManager.getAppsflyerReferrer(context));
			jsonObject.putOpt("AppsflyerCampaign", StatisticManager.getAppsflyerCampaign(context));

			// The config token takes priority; an empty one falls back to the stored token.
			String ptoken = config.pToken;
			if (!TextUtils.isEmpty(ptoken)) {
				jsonObject.putOpt("ptoken", ptoken);
			} else {
				jsonObject.putOpt("ptoken", AlredorMultiProcessPreference.getPtoken(context));
			}

			jsonObject.putOpt("Region", RegionUtil.getSystemProperty("ro.miui.region", ""));

			jsonObject.putOpt("MiuiVersion", Build.VERSION.INCREMENTAL);

			jsonObject.putOpt("OpenFullScreen", Boolean.FALSE);
			jsonObject.putOpt("Device_Provisioned", AlredorMultiProcessPreference.getBooleanPreference(context, "key_device_provisioned", false));

			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// Height comes first, so a screen 1080 pixels wide and 2340 tall gives "2340*1080".
			jsonObject.putOpt("Screen", dm.heightPixels + "*" + dm.widthPixels);
			if (!TextUtils.isEmpty(extra)) {
				jsonObject.putOpt("Extra", extra);
			}

			String abTestName = AlredorMultiProcessPreference.getStringPreference(context, "key_abtest_name", null);
			String abTestGroup = AlredorMultiProcessPreference.getStringPreference(context, "key_abtest_group", null);
			// The test name and group are sent only when both are non-empty.
			if (!TextUtils.isEmpty(abTestGroup) && !TextUtils.isEmpty(abTestName)) {
				jsonObject.putOpt("abGroup", abTestGroup);
				jsonObject.putOpt("abName", abTestName);
			}
		} catch (Exception e) {
			if (DebugLog.DEBUG) {
				DebugLog.e("Statistic", e.getMessage());
			}
		}
		if (config.debugEnabled) {
			new StringBuilder("UU string : ").append(jsonObject.toString());
		}
		byte[] encodeData = EncryptUtils.encryptAes(jsonObject.toString());
		// A null result from encryption returns false without posting.
		if (encodeData == null) {
			return false;
		}
		boolean success = NetworkUtils.postGzip(config.uploadUrl, encodeData);
		// Only the "push" process clears the saved extra; a success in any other process leaves it
		// in place for another send.
		if (success) {
			if (ProcessUtils.isCurrentProcess(context, "push")) {
				StatisticManager.saveLastUuExtra(context, "");
			}
		}
		return success;
	}
}
