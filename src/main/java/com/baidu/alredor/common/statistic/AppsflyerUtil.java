/*
 * Sets up the AppsFlyer SDK in the process accepted by ProcessUtils.isCurrentProcess. The dev key
 * comes from the manifest meta-data "com.appsflyer.dev.key", and tracking is skipped when it is
 * empty. A worker thread also writes a pre-install marker, the package name plus "=" plus the
 * "Production" meta-data value, to a fixed file path. The conversion listener records the first
 * install-conversion map and the first open-attribution map as JSON through StatisticUtil, guarded
 * by MainProcessPreference flags, and passes a non-organic media source and campaign to
 * StatisticService. reportLevelAchieved sends events only after setup has finished.
 */
package com.baidu.alredor.common.statistic;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.ProcessUtils;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.DebugLog;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import com.baidu.simeji.common.statistic.StatisticReceiver;

public final class AppsflyerUtil {
    private static final String TAG = "AppsflyerUtil";

    /**
     * Set only at the end of initAppsFlyer after tracking starts, so a call that finds no dev key
     * leaves it false and a later call tries again.
     */
    private static boolean initialized;

    public static void initAppsFlyer(final Application context) {
        if (initialized) {
            return;
        }
        if (!ProcessUtils.isCurrentProcess(context, null)) {
            return;
        }
        String devKey = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String preInstallInfo = null;
            if (appInfo != null) {
                Bundle bundle = appInfo.metaData;
                devKey = bundle.getString("com.appsflyer.dev.key");
                preInstallInfo = context.getPackageName() + "=" + bundle.getString("Production");
            }
            final String input = preInstallInfo;
            // The marker is written only when the file reads back empty, so an existing marker is
            // kept. This runs even when no dev key is found.
            WorkerThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String preInstall = FileUtils.readFileContent("/data/user/0/com.facemoji.lite.transition/pre_install.appsflyer");
                    if (TextUtils.isEmpty(preInstall)) {
                        try {
                            FileUtils.saveTextToStorage("/data/user/0/com.facemoji.lite.transition/pre_install.appsflyer", input);
                        } catch (IOException e) {
                            DebugLog.e(TAG, "genPreInstallFile", e);
                        }
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.e(TAG, "initAppsFlyer-getApplicationInfo", e);
        }

        if (TextUtils.isEmpty(devKey)) {
            return;
        }

        // IMEI and Android ID collection are turned off before tracking starts.
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        AppsFlyerLib.getInstance().setCollectAndroidID(false);
        AppsFlyerLib.getInstance().startTracking(context, devKey);
        AppsFlyerLib.getInstance().setCustomerUserId(AlredorMultiProcessPreference.getPtoken(context));
        AppsFlyerLib.getInstance().registerConversionListener(context, new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
                if (map == null) {
                    return;
                }
                // The flag defaults to true and is cleared before recording, so only the first
                // callback that reaches this point records the map.
                boolean isFirst = MainProcessPreference.getBoolean(context, "key_appsflyer_first_install", true);

                if (isFirst) {
                    MainProcessPreference.putBoolean(context, "key_appsflyer_first_install", false);
                    StatisticUtil.recordValue(200_253, new Gson().toJson(map));
                }

                try {
                    final String status = map.get("af_status");
                    // Only a "Non-organic" status forwards data, and only when a media source is
                    // present; a campaign alone is not sent.
                    if ("Non-organic".equals(status)) {
                        String referrer = map.get("media_source");
                        String campaign = map.get("campaign");

                        if (!TextUtils.isEmpty(referrer)) {
                            Intent intent = new Intent();
                            intent.putExtra("extra_referrer", referrer);
                            if (!TextUtils.isEmpty(campaign)) {
                                intent.putExtra("extra_campaign", campaign);
                            }
                            // StatisticService handles this action by saving the referrer and
                            // campaign through StatisticManager.
                            StatisticReceiver.startStatisticService(context, "com.baidu.alredor.common.push.SAVE_APPSFLYER_REFERRER", intent);
                        }
                    }
                } catch (Exception e) {
                    DebugLog.e(TAG, "AppsFlyerLib-registerConversionListener", e);
                }

            }

            @Override
            public void onInstallConversionFailure(String s) {
                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "error getting conversion data: " + s);
                }
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "DEEP LINK WORKING");
                }

                if (map == null) {
                    return;
                }

                boolean isFirst = MainProcessPreference.getBoolean(context, "key_appsflyer_first_open_attribution", true);
                if (isFirst) {
                    MainProcessPreference.putBoolean(context, "key_appsflyer_first_open_attribution", false);
                    StatisticUtil.recordValue(200_254, new Gson().toJson(map));
                }
            }

            @Override
            public void onAttributionFailure(String s) {
                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "error onAttributionFailure : " + s);
                }
            }
        });
        initialized = true;
    }

    /*
    统计一些用户的等级
     */
    public static void reportLevelAchieved(Context context, int score) {
        // Sends af_level_achieved with af_level fixed at 30 and the given score. The map is then
        // cleared, so for a score of 20 or 30 only, start_app or start_keyboard is sent with no
        // values.
        if (!initialized) {
            return;
        }
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_level", 30);
        eventValue.put("af_score", score);

        AppsFlyerLib.getInstance().trackEvent(context, "af_level_achieved", eventValue);
        eventValue.clear();

        if (score == 20) {
            AppsFlyerLib.getInstance().trackEvent(context, "start_app", eventValue);
        } else if (score == 30) {
            AppsFlyerLib.getInstance().trackEvent(context, "start_keyboard", eventValue);
        }
    }

}
