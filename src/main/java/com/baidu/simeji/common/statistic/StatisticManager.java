/*
 * Holds the statistics configuration handed in once at startup, plus preference-backed values used
 * by uploads. These are the last upload time, referrer and campaign data, an extra string for uu
 * reports, and a per-day act size and count. init stores the configuration once and releases a
 * latch, and checkConfig waits on that latch, so its callers block until init has run.
 * Referrer-like values are written to two stores and read from one chosen by process; the other
 * values live only in the DasPreferences cache. checkIfNeedResetLogLimit zeroes the act values
 * once per day.
 */
package com.baidu.simeji.common.statistic;

import android.content.Context;
import android.support.annotation.NonNull;

import com.baidu.alredor.common.util.ProcessUtils;
import com.baidu.alredor.preferences.MultiPreferenceCache;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.DebugLog;

import java.util.concurrent.CountDownLatch;
import com.baidu.alredor.common.statistic.StatisticConfig;

public class StatisticManager {

    private static final String SP_NAME = "DasPreferences";
    private static final String KEY_LAST_UPLOAD_TIME = "last_upload_time";
    private static final String KEY_REFERRER = "Referrer";
    private static final String KEY_ACT_SIZE = "act_size";
    private static final String KEY_ACT_TIME = "act_time";
    private static final String KEY_ACT_DATE = "act_date";
    private static final String DEFAULT_REFERRER = "unknown";
    private static final String KEY_APPSFLYER_REFERRER = "Appsflyer_Referrer";
    private static final String KEY_APPSFLYER_CAMPAIGN = "Appsflyer_Campaign";
    private static final String KEY_UU_EXTRA = "uu_extra";
    private static final String DEFAULT_CAMPAIGN = "";

    /**
     * The latch has a count of one and is released by the first init; after that, await returns
     * immediately.
     */
    private static CountDownLatch sInitLock = new CountDownLatch(1);
    private static boolean INITIALIZED;

    public static StatisticConfig CONFIG;

    public static void init(StatisticConfig config) {
        // The first check skips the lock once initialized. The second check inside the lock makes
        // sure only one of several concurrent calls stores its config; later calls are ignored
        // even with a different config.
        if (INITIALIZED) {
            return;
        }

        synchronized (StatisticManager.class) {
            if (INITIALIZED) {
                return;
            }
            INITIALIZED = true;
            CONFIG = config;
            sInitLock.countDown();
        }
    }

    public static void checkConfig() {
        try {
            // This blocks until init runs. If the wait is interrupted, control falls through to
            // the null check, which throws when init has not run.
            sInitLock.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (CONFIG == null) {
            // This is reached when init stored a null config, or when the wait was interrupted
            // before init.
            throw new RuntimeException();
        }
    }

    /**
     * 获取最后上传时间
     * @param context context
     * @return time
     */
    public static long getLastUploadTime(@NonNull Context context) {
        // Returns 0 when no upload time has been saved.
        return MultiPreferenceCache.getLong(context, SP_NAME, KEY_LAST_UPLOAD_TIME, 0L);
    }

    public static void saveLastUploadTime(@NonNull Context context, long time) {
        MultiPreferenceCache.putLong(context, SP_NAME, KEY_LAST_UPLOAD_TIME, time);
    }

    /**
     * 保存 Referrer
     *
     * @param referrer referrer
     * @param context  context
     */
    public static void saveReferrer(@NonNull Context context, String referrer) {
        // The referrer is written to both stores, because the push process reads
        // MultiPreferenceCache and every other process reads AlredorMultiProcessPreference.
        MultiPreferenceCache.putString(context, SP_NAME, KEY_REFERRER, referrer);
        AlredorMultiProcessPreference.saveStringPreference(context, KEY_REFERRER, referrer);
    }

    public static String getReferrer(@NonNull Context context) {
        // In the push process the DasPreferences cache is read; elsewhere the multi-process
        // preference is read. Either way the default is "unknown".
        if (ProcessUtils.isCurrentProcess(context, "push")) {
            return MultiPreferenceCache.getString(context, SP_NAME, KEY_REFERRER, DEFAULT_REFERRER);
        } else {
            return AlredorMultiProcessPreference.getStringPreference(context, KEY_REFERRER, DEFAULT_REFERRER);
        }
    }

    public static String getLastUuExtra(@NonNull Context context) {
        // Returns an empty string when nothing has been saved.
        return MultiPreferenceCache.getString(context, SP_NAME, KEY_UU_EXTRA, "");
    }

    public static void saveLastUuExtra(@NonNull Context context, String extra) {
        MultiPreferenceCache.putString(context, SP_NAME, KEY_UU_EXTRA, extra);
    }

    public static void saveAppsflyerReferrer(@NonNull Context context, String referrer) {
        // This uses the same two-store write as saveReferrer, so getAppsflyerReferrer finds the
        // value in either kind of process.
        MultiPreferenceCache.putString(context, SP_NAME, KEY_APPSFLYER_REFERRER, referrer);
        AlredorMultiProcessPreference.saveStringPreference(context, KEY_APPSFLYER_REFERRER, referrer);
    }

    public static String getAppsflyerReferrer(@NonNull Context context) {
        if (ProcessUtils.isCurrentProcess(context, "push")) {
            return MultiPreferenceCache.getString(context, SP_NAME, KEY_APPSFLYER_REFERRER, DEFAULT_REFERRER);
        } else {
            return AlredorMultiProcessPreference.getStringPreference(context, KEY_APPSFLYER_REFERRER, DEFAULT_REFERRER);
        }
    }

    public static void saveAppsflyerCampaign(@NonNull Context context, String campaign) {
        MultiPreferenceCache.putString(context, SP_NAME, KEY_APPSFLYER_CAMPAIGN, campaign);
        AlredorMultiProcessPreference.saveStringPreference(context, KEY_APPSFLYER_CAMPAIGN, campaign);
    }

    /**
     * A missing campaign defaults to an empty string, while the referrers default to "unknown".
     */
    public static String getAppsflyerCampaign(@NonNull Context context) {
        if (ProcessUtils.isCurrentProcess(context, "push")) {
            return MultiPreferenceCache.getString(context, SP_NAME, KEY_APPSFLYER_CAMPAIGN, DEFAULT_CAMPAIGN);
        } else {
            return AlredorMultiProcessPreference.getStringPreference(context, KEY_APPSFLYER_CAMPAIGN, DEFAULT_CAMPAIGN);
        }
    }

    public static void saveActSize(@NonNull Context context, long size) {
        MultiPreferenceCache.putLong(context, SP_NAME, KEY_ACT_SIZE, size);
    }

    public static long getActSize(@NonNull Context context) {
        return MultiPreferenceCache.getLong(context, SP_NAME, KEY_ACT_SIZE, 0);
    }

    public static void saveActTimes(@NonNull Context context, long time) {
        MultiPreferenceCache.putLong(context, SP_NAME, KEY_ACT_TIME, time);
    }

    public static long getActTimes(@NonNull Context context) {
        return MultiPreferenceCache.getLong(context, SP_NAME, KEY_ACT_TIME, 0);
    }

    public static void saveActDate(@NonNull Context context, long time) {
        // This holds an epoch day number, not milliseconds, as written by
        // checkIfNeedResetLogLimit.
        MultiPreferenceCache.putLong(context, SP_NAME, KEY_ACT_DATE, time);
    }

    public static long getActDate(@NonNull Context context) {
        return MultiPreferenceCache.getLong(context, SP_NAME, KEY_ACT_DATE, 0);
    }

    public static void checkIfNeedResetLogLimit(@NonNull Context context) {
        // Example: 172,800,000 ms gives day 2. Since the stored day defaults to 0, the first call
        // on a fresh install resets the values.
        long today = System.currentTimeMillis() / (1000 * 60 * 60 * 24);
        if (today != getActDate(context)) {
            if (DebugLog.DEBUG) {
                DebugLog.d("StatisticManager", "reset log limit");
            }
            // The new day is saved before the size and count are zeroed; later calls the same day
            // then find a match and skip the reset.
            saveActDate(context, today);
            saveActSize(context, 0);
            saveActTimes(context, 0);
        }
    }
}
