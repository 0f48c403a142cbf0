/*
 * Pulls a JSON array of configuration messages, either from a server or from a "data" string extra
 * on the intent, and applies each entry by its "type": preference writes, sync schedules,
 * downloads and broadcasts to the keyboard and skin receivers. onHandleIntent limits full
 * refreshes with the static lastRequestTime. On a refresh it notifies the registered listeners,
 * starts a usage check, arms a six-hour repeating alarm that restarts this service, and then calls
 * fetchPushMessages. fetchPushMessages builds the query URL, fetches or parses the array, and
 * hands it to handleMessages. A failed fetch is retried up to three times, five minutes apart,
 * through a main-looper Handler; retryCount and pendingConfig are guarded by the service's own
 * monitor.
 */
package com.baidu.simeji.common.push;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.PeriodicSync;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.baidu.global.lib.task.executor.TaskExecutor;
import com.baidu.simeji.App;
import com.baidu.alredor.ServerConfig;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.redpoint.RedPointBean;
import com.baidu.alredor.common.redpoint.RedPointManager;
import com.baidu.simeji.common.statistic.StatisticManager;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.alredor.common.util.ReportConfig;
import com.baidu.alredor.common.util.ReportSwitchConfig;
import com.baidu.simeji.common.util.PackageUtils;
import com.baidu.simeji.common.upgrade.UpgradeManager;
import com.baidu.simeji.common.data.impl.fetchers.ResponseFetcher;
import com.baidu.simeji.common.data.impl.fetchers.UrlFetcher;
import com.baidu.alredor.crash.CrashSwitch;
import com.baidu.simeji.debug.input.TimeReporter;
import com.baidu.alredor.keyboard.commom.KeyboardGlobalReceiver;
import com.baidu.alredor.keyboard.commom.SkinGlobalReceiver;
import com.baidu.simeji.popupwindow.newupdate.NewUpdateParser;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.preferences.PushProcessPreference;
import com.baidu.alredor.sync.AuthenticatorService;
import com.baidu.alredor.sync.SyncUtils;
import com.baidu.alredor.sync.SyncAccountTask;
import com.baidu.simeji.util.AreaUtils;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.voice.VoiceLanguageUtils;
import com.baidu.simeji.config.EntryConfig;
import app.context.FeatureGate;
import debug.DebugConfig;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onHandleIntent runs serially on the IntentService worker thread, while retries run on
 * WorkerThreadPool, so both paths lock on this instance before touching retryCount, pendingConfig
 * or fetchPushMessages.
 */
public class MessageService extends IntentService {
    private static final String TAG = "MessageService";
    /**
     * 72 * 60 * 1000 = 4,320,000 ms, or 72 minutes. This is the minimum gap between full refreshes
     * in one process, measured on the elapsedRealtime clock, so changes to wall-clock time do not
     * shorten or stretch it.
     */
    private static final long REQUEST_INTERVAL = 72 * 60 * 1000L;
    /**
     * Keyed by caller id, so registering the same id again replaces the older listener.
     * ConcurrentHashMap allows registration and removal while onHandleIntent iterates its values,
     * and it rejects null keys and values.
     */
    private static ConcurrentHashMap<String, PushListener> pushHandlers = new ConcurrentHashMap<>();
    /**
     * Static, so the throttle outlives each service instance, which is destroyed once its queue
     * drains, but it resets to 0 when the process restarts. 0 marks that no refresh has happened
     * yet in this process.
     */
    private static long lastRequestTime = 0; // SystemClock.elapsedRealtime()
    /**
     * Counts retries, not attempts: one failing initial fetch plus three retries gives at most
     * four fetches per failure streak.
     */
    private static final int MAX_RETRY_COUNT = 3; // 服务器拉去信息，最多3次重试
    /**
     * 5 * 60 * 1000 = 300,000 ms between retries.
     */
    private static final int MAX_RETRY_INTERVAL = 5 * 60 * 1000; // 5分钟后重新请求
    /**
     * Per instance, and read and written only inside synchronized(this) blocks; fetchPushMessages
     * resets it to 0 on any success.
     */
    private int retryCount; // 发现服务器无法拉取数据的情况下重新拉取
    /**
     * Replaced by a fresh object at the start of every handleMessages call, then published and
     * broadcast after the loop.
     */
    private ReportSwitchConfig pendingConfig;
    /**
     * Bound to the main looper, so a delayed retry still fires after the IntentService worker
     * thread has finished its queue.
     */
    private final Handler retryHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            // Only message code 1 is used, both when retries are posted and when fetchPushMessages
            // removes pending ones on success.
            if (msg.what == 1) {
                if (DebugLog.DEBUG)
                    DebugLog.d(TAG, "retry requestSwitch");
                // Handlers run on the main thread, so the network fetch is moved onto the worker
                // pool.
                WorkerThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Same monitor as onHandleIntent, so a retry never runs fetchPushMessages
                        // alongside an intent-driven fetch on the same instance.
                        synchronized (MessageService.this) {
                            // Passes null, so a retry always fetches from the network, even if the
                            // failed attempt came from a "data" extra. Trace: the first failure
                            // sets retryCount to 1 and posts a retry; after the third retry fails,
                            // retryCount is 3 and no further retry is posted.
                            if (!fetchPushMessages(null) && retryCount < MAX_RETRY_COUNT) {
                                retryCount++;
                                retryHandler.sendEmptyMessageDelayed(1, MAX_RETRY_INTERVAL);
                            }
                        }
                    }
                });
            }
        }
    };

    @Override
    protected void onHandleIntent(Intent intent) {
        // If the intent is null, the network layer is not initialised, or the statistic config is
        // missing, the method returns without doing anything. lastRequestTime is left unchanged,
        // so the next intent still counts as due for a refresh.
        if (intent == null || !NetworkUtils.isInitialied() || StatisticManager.CONFIG == null) {
            if (DebugLog.DEBUG) {
                DebugLog.d("push", "onHandleIntent return");
            }
            return;
        }
        // elapsedRealtime keeps counting during deep sleep and ignores clock changes, which makes
        // it fit both the throttle and the ELAPSED_REALTIME alarm.
        long now = SystemClock.elapsedRealtime();
        // 每隔REQUEST_INTERVAL拉取一次服务器的信息 (0: never fetched in this process)
        if (lastRequestTime == 0 || now - lastRequestTime >= REQUEST_INTERVAL) {
            // Listeners are notified on every full refresh, before the fetch is made, whatever its
            // outcome.
            for (PushListener listener : pushHandlers.values()) {
                if (listener != null) {
                    listener.onPush();
                }
            }
            // A full refresh always fetches, whether or not the intent carries a "data" payload.
            intent.putExtra("extra_handle_intent", true);

            // Skipped on the first refresh of a process. Otherwise it applies only while
            // "key_first_pick_keyboard" is still true (true when unset) and the
            // active-notification flag has not been set yet.
            if (lastRequestTime != 0 && AlredorMultiProcessPreference.getBooleanPreference(this, "key_first_pick_keyboard", true)
                    && !PushProcessPreference.getBoolean(this, "key_show_active_notification", false)) {
                long installTime = AlredorMultiProcessPreference.getLongPreference(this, "key_install_time", 0);
                // 24 * 60 * 60 * 1000 = 86,400,000 ms. When "key_install_time" is missing it reads
                // 0, so the difference equals the current epoch time and the flag is set right
                // away.
                if (System.currentTimeMillis() - installTime >= 24 * 60 * 60 * 1000) { // 一天内用户从未开发过虚拟键盘
                    PushProcessPreference.putBoolean(this, "key_show_active_notification", true);
                }
            }

            // Runs on the pool, in parallel with the fetch below; it does not depend on the fetch
            // result.
            WorkerThreadPool.getInstance().execute(new InputMethodCheckTask());

            // Set before the fetch outcome is known, so a failed fetch still starts a new
            // 72-minute window; recovery is left to the retry handler.
            lastRequestTime = now;

            // 启动定时器定期拉取服务器上面的信息
            if (intent != null && !intent.getBooleanExtra("extra_from_alert", false)) {
                AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
                Intent alarmIntent = new Intent(this, MessageService.class);
                alarmIntent.putExtra("extra_from_alert", true);
                // Request code 0 plus the same component and extras give the same PendingIntent
                // each time. FLAG_UPDATE_CURRENT reuses it, which lets cancel below find the
                // earlier schedule.
                PendingIntent operation = PendingIntent.getService(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    // Cancel comes before setRepeating, so at most one repeating schedule exists.
                    // Failures from the alarm service are printed and ignored.
                    alarm.cancel(operation);
                    // 6 * 3600 * 1000 = 21,600,000 ms, six hours, for both the first trigger and
                    // the repeat. ELAPSED_REALTIME does not wake the device, so the alarm fires
                    // the next time it is awake. The resulting intent still passes the 72-minute
                    // throttle.
                    alarm.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 6 * 3600 * 1000, 6 * 3600 * 1000, operation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // 只有带data的intent才处理
            if (!TextUtils.isEmpty(intent.getStringExtra("data"))) {

                intent.putExtra("extra_handle_intent", true);
            } else {
                intent.putExtra("extra_handle_intent", false);
            }
        }

        // Stops here for throttled intents with no payload; nothing is fetched and no retry is
        // posted.
        if (!intent.getBooleanExtra("extra_handle_intent", false))
            return;

        // The lock is shared with the retry runnables. On the refresh path the "data" extra may be
        // null, in which case fetchPushMessages goes to the network.
        synchronized (this) {
            if (!fetchPushMessages(intent.getStringExtra("data")) && retryCount < MAX_RETRY_COUNT) {
                retryCount++;
                retryHandler.sendEmptyMessageDelayed(1, MAX_RETRY_INTERVAL);
            }
        }
    }

    /**
     * Static nested class with no reference to the service. It checks whether this input method is
     * enabled and currently selected, and reports the result as a usage code through
     * StatisticUtil.
     */
    static final class InputMethodCheckTask implements Runnable {
        @Override
        public final void run() {
            try {
                InputMethodManager imm = (InputMethodManager) App.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean imeEnabled = InputMethodUtils.isImeEnabled(App.getInstance(), imm);
                // Code 20 is sent only when the IME is both enabled and the selected one; every
                // other state sends 10.
                if (imeEnabled && InputMethodUtils.isCurrentImeSelected(App.getInstance(), imm)) {
                    StatisticUtil.uploadUsage(20);
                } else {
                    StatisticUtil.uploadUsage(10);
                }
            } catch (Exception e) {
                try {
                    StatisticUtil.uploadUsage(10);
                } catch (Exception e1) {
                    DebugLog.e(TAG, e1.getMessage());
                }
            }

        }
    }

    /**
     * Returns true only when a JSONArray was obtained and handed to handleMessages. A non-empty
     * msg is parsed instead of fetched, but both paths require an available network. A false
     * result comes from no network, a null fetch result, or a failed parse; on true the retry
     * state is cleared.
     */
    private boolean fetchPushMessages(String msg) {
        boolean success = false;
        // 如果网络可用，才去拉取
        if (NetworkUtils.isNetworkAvailable(this)) {

            // 0x7ffffffe is sent as installed_hours when no install time is stored, or when the
            // elapsed time is too large to fit.
            int installedHour = 0x7ffffffe;
            long installedTime = AlredorMultiProcessPreference.getLongPreference(this, "key_installed_time", 0);
            if (installedTime != 0) {
                long timeDif = (System.currentTimeMillis() - installedTime);
                // 小时数不超过int范围
                if (timeDif < 0x7ffffffeL * 60 * 60 * 1000) {
                    // Example: 90,000,000 ms since install gives 90,000,000 / 1000 / 60 / 60 = 25
                    // hours.
                    installedHour = (int) (timeDif / 1000 / 60 / 60);
                }

                // A clock set before the install time gives a negative difference, which is
                // clamped to 0 here.
                installedHour = Math.max(0, installedHour);
            }


            // Query parameters are appended in this fixed order to the base URL taken from
            // ServerConfig; the values are appended as they stand.
            StringBuffer buffer = new StringBuffer(ServerConfig.ApiUrls.msgFallbackUrl);
            buffer.append("?id=");
            buffer.append(AlredorMultiProcessPreference.getUserId(this));
            buffer.append("&app_ver=2.3.1");
            buffer.append("&ver_code=449");
            buffer.append("&os_ver=");
            buffer.append(android.os.Build.VERSION.RELEASE);
            buffer.append("&locale=");
            buffer.append(Locale.getDefault().getLanguage());
            buffer.append("&country=");
            buffer.append(Locale.getDefault().getDisplayCountry());
            buffer.append("&region=");
            buffer.append(AreaUtils.getCurrentArea());
            buffer.append("&timezone=");
            // getRawOffset leaves out daylight saving, and the integer division truncates toward
            // zero: -12,600,000 ms (UTC-3:30) is sent as -3.
            buffer.append(TimeZone.getDefault().getRawOffset() / (3600 * 1000));
            buffer.append("&product=Pre_zte");
            buffer.append("&user_status=");
            // Sends 1 when the stored install version code equals 449, the same code sent as
            // ver_code, and 0 otherwise, including when nothing is stored.
            buffer.append(AlredorMultiProcessPreference.getIntPreference(this, "key_install_version_code", 0) == 449 ? 1 : 0);
            buffer.append("&tm=");
            buffer.append(System.currentTimeMillis());
            buffer.append("&referrer=");
            buffer.append(StatisticManager.getReferrer(App.getInstance()));
            buffer.append("&sys_region=");
            buffer.append(AreaUtils.getAreaCountry());
            buffer.append("&installed_hours=");
            buffer.append(installedHour);
            // Everything from here on is inside a try. An exception leaves the URL with the
            // parameters appended so far, and the fetch still goes ahead.
            try {
                buffer.append("&channel=");
                buffer.append(StatisticManager.CONFIG.channel);
                buffer.append("&model=");
                // The model is sent raw as model, and with spaces turned into underscores as
                // control_model. A null model appears as "null" in both.
                String model = Build.MODEL;
                buffer.append(model);
                if (model != null) {
                    model = model.replaceAll(" ", "_");
                }
                buffer.append("&control_model=").append(model);
                int isFactoryUpgradeVersion = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_info_factory_upgrade_to_store", false) ? 1 : 0;
                buffer.append("&factory_upgrade=").append(isFactoryUpgradeVersion);
                buffer.append("&brand=" + Build.BRAND);
                DisplayMetrics dm = App.getInstance().getResources().getDisplayMetrics();
                // Screen size is sent as height*width in pixels.
                buffer.append("&screen=").append(dm.heightPixels + "*" + dm.widthPixels);
                buffer.append("&sdkVersion=").append(Build.VERSION.SDK_INT);
                buffer.append("&pkg=").append(getPackageName());
                String abGroup = AlredorMultiProcessPreference.getStringPreference(App.getInstance(), "key_abtest_group", null);
                String abName = AlredorMultiProcessPreference.getStringPreference(App.getInstance(), "key_abtest_name", null);
                // AB test parameters are sent only when both group and name are non-empty; the
                // abTest message type in handleMessages stores them.
                if (!TextUtils.isEmpty(abGroup) && !TextUtils.isEmpty(abName)) {
                    buffer.append("&abGroup=").append(abGroup);
                    buffer.append("&abName=").append(abName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            JSONArray msgs = null;

            // A supplied payload is parsed instead of fetched. A parse failure leaves msgs null,
            // which counts as a failed fetch and starts the retry chain.
            if (!TextUtils.isEmpty(msg)) {
                try {
                    msgs = new JSONArray(msg);
                } catch (Exception e) {
                    DebugLog.d(TAG, e.toString());
                }
            } else {
                long start = System.currentTimeMillis();
                // The fetcher's result is cast to JSONArray; a null result marks a network
                // failure.
                ResponseFetcher fetcher = new ResponseFetcher(new UrlFetcher(buffer.toString()));
                msgs = (JSONArray) fetcher.fetch();
                // Duration is reported in whole seconds: 2,700 ms is sent as "2", and anything
                // under a second as "0". A null result is reported as "-1".
                long duration = System.currentTimeMillis() - start;
                if (msgs != null) {
                    TimeReporter.reportNetworkResult(String.valueOf(duration / 1000));
                } else {
                    // 发送网络失败次数
                    TimeReporter.reportNetworkResult("-1");
                }
            }

            // handleMessages does nothing for null, so it is safe to call before the success
            // check.
            handleMessages(msgs);
            success = msgs != null;
        } else {
            // With no network this flag is written to true and the method returns false, so the
            // caller may post a retry.
            PushProcessPreference.putBoolean(App.getInstance().getApplicationContext(), "own_dictionary_switch_already_update", true);
        }

        // A success from any path clears retryCount and removes pending retry messages, so a retry
        // posted earlier is cancelled by a later successful fetch.
        if (success) {
            retryCount = 0;
            retryHandler.removeMessages(1);
        }
        return success;
    }

    /**
     * Each array entry that is a JSON object is dispatched on its "type"; non-object entries and
     * unknown types are skipped. Entries are applied in array order, so when two types write the
     * same key the later entry wins. After the loop the collected report switches are published
     * and broadcast; an empty array still produces an empty config and the broadcast.
     */
    private void handleMessages(JSONArray msgs) {
        if (msgs != null) {
            // A fresh config on every call. Its switches map stays null unless one of the four
            // report-switch types appears.
            pendingConfig = new ReportSwitchConfig();
            int length = msgs.length();
            for (int i = 0; i < length; i++) {
                JSONObject msg = msgs.optJSONObject(i);
                if (msg != null) {
                    String type = msg.optString("type");
                    // Label used by the "keyboard" case to leave the whole switch from inside its
                    // for loop; a plain break there would only end the loop.
                    messageSwitch:
                    switch (type) {
                        // These four types are only collected into pendingConfig here and are
                        // applied after the loop. "on" means true; any other value, including a
                        // missing one, means false. A repeated type overwrites its earlier value.
                        case "global_report_switch":
                        case "encryption_behavior_log_switch":
                        case "crash_report_switch":
                        case "ugc_account_login_switch": {
                            boolean switchOn = "on".equals(msg.optString("switch"));
                            if (DebugLog.DEBUG) {
                                DebugLog.d(TAG, "type : " + type + " switch status = " + switchOn);
                            }
                            if (pendingConfig.switches == null) {
                                pendingConfig.switches = new HashMap<>();
                            }
                            pendingConfig.switches.put(type, switchOn);
                            break;
                        }
                        // The allow flag is saved before the SDK check, so it is stored even on
                        // devices where the sync account task is not started.
                        case "sync_switch": {
                            if (DebugLog.DEBUG) {
                                DebugLog.d(TAG, "MESSAGE_TYPE_SYNC_SWITCH");
                            }
                            boolean switchOn = "on".equals(msg.optString("switch"));
                            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_sync_adapter_account_allow", switchOn);
                            App app = App.getInstance();
                            if (!SyncUtils.isSdkVersionSupported()) {
                                if (DebugLog.DEBUG) {
                                    DebugLog.d("SyncUtils", "Android system version is less than 5.1, this feature is not supported");
                                }
                                // This break is inside the case block and leaves the switch, so
                                // SyncAccountTask is skipped on unsupported SDK versions.
                                break;
                            }
                            TaskExecutor.execute(new SyncAccountTask(app));
                        }
                        break;
                        case "sync_period": {
                            if (DebugLog.DEBUG) {
                                DebugLog.d(TAG, "MESSAGE_TYPE_SYNC_PERIOD");
                            }
                            // A missing, zero or negative period leaves the previously stored
                            // value, and the reschedule below still runs.
                            int syncPeriodInSeconds = msg.optInt("period");
                            if (syncPeriodInSeconds > 0) {
                                AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "key_sync_adapter_sync_period", syncPeriodInSeconds);
                            }
                            App app = App.getInstance();
                            if (SyncUtils.isSdkVersionSupported()) {
                                try {
                                    // The effective period comes from SyncUtils, not straight from
                                    // the message, and a non-positive value stops the reschedule.
                                    int period = SyncUtils.getSyncPeriodSeconds(app);
                                    if (period <= 0) {
                                        break;
                                    }
                                    if (DebugLog.DEBUG) {
                                        DebugLog.d("SyncUtils", "Update sync period to " + period + " seconds");
                                    }
                                    Account account = AuthenticatorService.getAccount();
                                    // The same authority string is used here and in the remove and
                                    // add calls below; they must match for the schedule to be
                                    // found.
                                    List<PeriodicSync> periodicSyncs = ContentResolver.getPeriodicSyncs(account, "com.facemoji.lite.zte.sync.provider");
                                    if (periodicSyncs != null && !periodicSyncs.isEmpty()) {
                                        PeriodicSync sync = periodicSyncs.get(0);
                                        // Only the first periodic sync is compared. If it already
                                        // has the target period, nothing is changed.
                                        if (sync != null && sync.period == period) {
                                            if (DebugLog.DEBUG) {
                                                DebugLog.d("SyncUtils", "The period is the same as now, skip it");
                                            }
                                            break;
                                        }
                                        // An empty Bundle is passed because removal matches on
                                        // account, authority and extras, and add below also uses
                                        // an empty Bundle.
                                        ContentResolver.removePeriodicSync(account, "com.facemoji.lite.zte.sync.provider", new Bundle());
                                    }
                                    // Example: an existing 86,400-second sync and a target of
                                    // 3,600 seconds lead to removing the old sync and adding a
                                    // 3,600-second one.
                                    ContentResolver.addPeriodicSync(account, "com.facemoji.lite.zte.sync.provider", new Bundle(), period);
                                } catch (Exception e) {
                                    DebugLog.e("SyncUtils", e.getMessage());
                                }
                                break;
                            }
                            if (DebugLog.DEBUG) {
                                DebugLog.d("SyncUtils", "Android system version is less than 5.1, this feature is not supported");
                            }
                        }
                        break;
                        // Writes the same key as "block_threshold_switch", so the later of the two
                        // in the array decides the value.
                        case "msg_block_monitor_switch": {
                            boolean switchOn = "on".equals(msg.optString("switch"));
                            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_block_monitor_switch", switchOn);
                            if (DebugLog.DEBUG) {
                                DebugLog.d(TAG, "MESSAGE_TYPE_BLOCK_MONITOR_SWITCH " + switchOn);
                            }
                            break;
                        }
                        // switchOn is declared here with no braces, so its scope is the rest of
                        // the switch block, and several later cases assign and reuse it. Moving
                        // this case below them, or wrapping it in braces, breaks those cases.
                        case "message_type_space_language_switch":
                            boolean switchOn = "on".equals(msg.optString("switch"));
                            // The new value is written only when it differs from the stored one,
                            // which defaults to false.
                            if (switchOn != AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_new_space_language_switch", false)) {
                                AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_new_space_language_switch", switchOn);
                                if (DebugLog.DEBUG) {
                                    DebugLog.d(TAG, "MESSAGE_TYPE_SPACE_LANGUAGE_CHANGE : ");
                                }
                            }
                            if (DebugLog.DEBUG) {
                                DebugLog.d(TAG, "MESSAGE_TYPE_SPACE_LANGUAGE_SWITCH : " + switchOn);
                            }
                            break;
                        case "image_picker_support_gif":
                            switchOn = "on".equals(msg.optString("switch"));
                            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_image_support_mine_type", switchOn);

                            DebugLog.d(TAG, "MESSAGE_TYPE_IMAGE_PICKER_SUPPORT_GIF switchOn = " + switchOn);
                            break;
                        case "block_threshold_switch":
                            switchOn = "on".equals(msg.optString("switch"));
                            // The threshold defaults to 4000 when the message does not carry one.
                            int threshold = msg.optInt("threshold", 4000);

                            // Also writes the switch key used by "msg_block_monitor_switch"; the
                            // later message in the array wins.
                            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_block_monitor_switch", switchOn);
                            AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "key_block_monitor_threshold", threshold);

                            if (DebugLog.DEBUG) {
                                DebugLog.d(TAG, "MESSAGE_TYPE_BLOCK_THRESHOLD_SWITCH threshold = " + switchOn + threshold);
                            }
                            break;

                        case "ime_bdl_switch":
                            // A missing status reads as 0, the same as the stored default, so it
                            // causes no change on a fresh install.
                            int status = msg.optInt("status");
                            int lastStatus = AlredorMultiProcessPreference.getIntPreference(App.getInstance(), "key_bdl_switch_status", 0);
                            if (lastStatus != status) {
                                AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "key_bdl_switch_status", status);
                                // The config-update flag is raised only when the status actually
                                // changes.
                                AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_ime_config_data_update", true);
                            }

                            if (DebugLog.DEBUG) {
                                DebugLog.d(TAG, "MESSAGE_TYPE_IME_BDL_SWITCH status = " + status);
                            }
                            break;

                        case "ime_hi_abc_mix_input_switch":
                            // Same pattern as the previous case: a missing status is 0, and the
                            // update flag is set only on a change.
                            int hiAbcStatus = msg.optInt("status");
                            int lastHiAbcStatus = AlredorMultiProcessPreference.getIntPreference(App.getInstance(), "key_hi_abc_status", 0);
                            if (lastHiAbcStatus != hiAbcStatus) {
                                AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "key_hi_abc_status", hiAbcStatus);
                                AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_ime_config_data_update", true);
                            }

                            if (DebugLog.DEBUG) {
                                DebugLog.d(TAG, "hi-abc混输优化开关 = " + hiAbcStatus);
                            }
                            break;

                        case "privacy_agree_dialog_switch":
                            // "on" means true, and any other value false; the value is written
                            // unconditionally.
                            switchOn = "on".equals(msg.optString("switch"));
                            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_privacy_agree_dialog_switch", switchOn);
                            if (DebugLog.DEBUG) {
                                DebugLog.d(TAG, "MESSAGE_TYPE_PRIVACY_AGREE_DIALOG_SWITCH switch = " + switchOn);
                            }
                            break;

                        case "ccpa_switch":
                            switchOn = "on".equals(msg.optString("switch"));
                            // getInstance is called before the static setter, presumably so the
                            // singleton exists, though its return value is unused.
                            EntryConfig.getInstance();
                            EntryConfig.setCcpaSwitch(switchOn);
                            if (DebugLog.DEBUG) {
                                DebugLog.d(TAG, "MESSAGE_TYPE_CCPA_SWITCH：" + switchOn);
                            }
                            break;

                        case "zte_upgrade_app":
                            // Only a positive version is applied, both to the manager's in-memory
                            // field and to the preference; 0 or a missing version leaves both
                            // unchanged.
                            int upgradeVersion = msg.optInt("version", 0);
                            if (upgradeVersion > 0) {
                                UpgradeManager.getInstance().upgradeVersion = upgradeVersion;
                                AlredorMultiProcessPreference.saveIntPreference(FeatureGate.appContext, "key_upgrade_version", upgradeVersion);
                            }
                            if (DebugLog.DEBUG) {
                                DebugLog.d(TAG, "MESSAGE_TYPE_ZTE_UPGRADE_APP " + upgradeVersion);
                            }
                            break;

                        case "SessionLogPickup": {
                            // msg is rebound to the nested "data" object; a missing object skips
                            // the case. Missing string fields are stored as empty strings.
                            msg = msg.optJSONObject("data");
                            if (msg != null) {
                                String switchstr = msg.optString("session_log_pickup_switch");
                                AlredorMultiProcessPreference.saveStringPreference(App.getInstance().getApplicationContext(), "session_log_pickup_switch", switchstr);
                                String rate = msg.optString("session_log_pickup_rate");
                                AlredorMultiProcessPreference.saveStringPreference(App.getInstance().getApplicationContext(), "session_log_pickup_rate", rate);
                                // The key rate defaults to 1 when DebugConfig is enabled and to 5
                                // otherwise.
                                int keyRate = msg.optInt("session_log_pickup_key_rate", DebugConfig.isEnabled() ? 1 : 5);
                                AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "session_log_pickup_key_rate", keyRate);
                            }
                        }
                        break;
                        case "SessionLogET": {
                            // Same nested "data" layout as SessionLogPickup, without a key rate.
                            msg = msg.optJSONObject("data");
                            if (msg != null) {
                                String switchstr = msg.optString("session_log_et_switch");
                                AlredorMultiProcessPreference.saveStringPreference(App.getInstance().getApplicationContext(), "session_log_et_switch", switchstr);
                                String rate = msg.optString("session_log_et_rate");
                                AlredorMultiProcessPreference.saveStringPreference(App.getInstance().getApplicationContext(), "session_log_et_rate", rate);
                            }
                        }
                        break;
                        case "SessionLogVoice": {
                            // Same nested "data" layout, for voice session logs.
                            msg = msg.optJSONObject("data");
                            if (msg != null) {
                                String switchstr = msg.optString("session_log_voice_switch");
                                AlredorMultiProcessPreference.saveStringPreference(App.getInstance().getApplicationContext(), "session_log_voice_switch", switchstr);
                                String rate = msg.optString("session_log_voice_rate");
                                AlredorMultiProcessPreference.saveStringPreference(App.getInstance().getApplicationContext(), "session_log_voice_rate", rate);
                            }
                        }
                        break;
                        case "voice_error_with_sn": {
                            // Only the switch string is read from the nested "data" object.
                            msg = msg.optJSONObject("data");
                            if (msg != null) {
                                String switchstr = msg.optString("voice_error_with_sn_switch");
                                AlredorMultiProcessPreference.saveStringPreference(App.getInstance().getApplicationContext(), "voice_error_with_sn_switch", switchstr);
                            }
                        }
                        break;

                        case "mobile_upload_wordlog": {
                            // A numeric switch is stored as it is; a missing value is stored as 0.
                            int mobileSwitch = msg.optInt("switch", 0);
                            if (DebugLog.DEBUG) {
                                DebugLog.d(TAG, "mobileSwitch : " + mobileSwitch);
                            }
                            AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "mobile_upload_wordlog", mobileSwitch);
                        }
                        break;

                        case "appConfig": {
                            // The raw config string is stored; a missing field is stored as an
                            // empty string.
                            String configStr = msg.optString("config");
                            if (DebugLog.DEBUG) {
                                DebugLog.d(TAG, "AppConfig : " + configStr);
                            }
                            AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "app_config", configStr);
                        }
                        break;
                        case "crash_handle_type": {
                            if (DebugLog.DEBUG) {
                                DebugLog.d(TAG, "MESSAGE_CRASH_HANDLE_TYPE");
                            }
                            CrashSwitch.getInstance();
                            // The whole message object is handed to CrashSwitch after its
                            // singleton is obtained.
                            CrashSwitch.handlePushConfig(msg);
                        }
                        break;
                        case "crab_block_catch_switch": {
                            boolean isOpened = "on".equals(msg.optString("switch"));
                            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_crab_block_catch_switch", isOpened);
                            if (DebugLog.DEBUG)
                                DebugLog.d("CrashUtils", "MessageService --- CrabBlockSwitch : " + isOpened);
                        }
                        break;
                        case "search_open_popupwindow_config": {
                            String searchSettingSwitch = msg.optString("search_open_popupwindow");
                            // Only an exact "on" or "off" changes the preference; any other value
                            // keeps the previous setting.
                            if ("on".equals(searchSettingSwitch) || "off".equals(searchSettingSwitch)) {
                                AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_search_open_popupwindow", "on".equals(searchSettingSwitch));
                            }
                        }
                        break;
                        case "web_search_engine_set": {
                            String webSearchEngine = msg.optString("search_engine_set", "");
                            // An empty or missing engine leaves the previous value.
                            if (!TextUtils.isEmpty(webSearchEngine)) {
                                AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "key_web_search_engine", webSearchEngine);
                            }
                        }
                        break;
                        case "russia_server": {
                            String domain = msg.optString("domain");
                            // The domain is saved only when non-empty, but it is logged either
                            // way.
                            if (!TextUtils.isEmpty(domain)) {
                                AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "russia_new_domain", domain);
                            }
                            DebugLog.d(TAG, "MESSAGE_TYPE_RUSSIA_SERVER domain : " + domain);
                        }
                        break;
                        case "speech_config": {
                            String pid = msg.optString("pid");
                            boolean speechSwitch = "on".equals(msg.optString("switch"));
                            // The preference key is built from pid, so each pid has its own
                            // switch. The changed flag below is set on every such message.
                            String speechSwitchKey = VoiceLanguageUtils.buildLocaleKey(pid);
                            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), speechSwitchKey, speechSwitch);
                            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_speech_config_changed", true);
                            DebugLog.d(TAG, "MESSAGE_TYPE_SPEECH_CONFIG pid = " + pid + "switchOn = " + speechSwitch);
                        }
                        break;
                        case "iplDomain": {
                            // Stored even when the domain is missing, in which case the value is
                            // an empty string.
                            AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "ipl_domain", msg.optString("domain"));
                        }
                        break;
                        case "logConfig": {
                            DebugLog.d("loglimit", "msg=" + msg.optString("config"));
                            // The raw config string is stored; a missing field is stored as an
                            // empty string.
                            AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "key_log_config", msg.optString("config"));
                        }
                        break;
                        case "abTest": {
                            DebugLog.d("AbTestMananger", msg.toString());
                            // Once a group is stored, later abTest messages are ignored unless
                            // "force" is exactly "true".
                            boolean force = "true".equals(msg.optString("force"));
                            String abGroup = AlredorMultiProcessPreference.getStringPreference(App.getInstance(), "key_abtest_group", null);
                            if (!TextUtils.isEmpty(abGroup) && !force)
                                break;
                            JSONArray group = msg.optJSONArray("groups");
                            String name = msg.optString("name");
                            DebugLog.d("AbTestMananger", "namename=" + name);
                            // At least two groups and a non-empty name are needed; otherwise any
                            // stored group is kept.
                            if (group == null || group.length() <= 1 || TextUtils.isEmpty(name)) {
                                break;
                            }
                            long now = System.currentTimeMillis();
                            // The group is chosen by the current time in ms modulo the group
                            // count: now = 1,000 with 3 groups picks index 1.
                            String groupStr = group.optString((int) (now % group.length()));
                            DebugLog.d("AbTestMananger", "groupgroup=" + groupStr);
                            AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "key_abtest_group", groupStr);
                            AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "key_abtest_name", name);
                        }
                        break;

                        case "apmConfig": {
                            // The two APM flags are independent; each is true only for "on".
                            String apmSwitch = msg.optString("apm_switch");
                            boolean apmSwitchOn = "on".equals(apmSwitch);
                            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "apm_switch", apmSwitchOn);
                            String apmReportAllStr = msg.optString("apm_report_all");
                            boolean apmReportAllSwitch = "on".equals(apmReportAllStr);
                            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "apm_report_all", apmReportAllSwitch);
                        }
                        break;
                        case "browser_search_urls": {
                            // Each URL is saved only when non-empty, so either one can be updated
                            // alone.
                            String baseUrl = msg.optString("web_search_base_url", "");
                            if (!TextUtils.isEmpty(baseUrl)) {
                                AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "key_web_search_base_url", baseUrl);
                            }
                            String masSearchUrl = msg.optString("web_search_match_url", "");
                            if (!TextUtils.isEmpty(masSearchUrl)) {
                                AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "key_web_search_match_url", masSearchUrl);
                            }
                        }
                        break;
                        case "candidate_google_sug_config": {
                            String reportSwitch = msg.optString("report_switch");
                            // The report switch is saved only when it is "on" or "off"; the
                            // probability is saved as any non-empty string.
                            if ("on".equals(reportSwitch) || "off".equals(reportSwitch)) {
                                AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "key_google_sug_config_report_switch", reportSwitch);
                            }
                            String reportProbability = msg.optString("report_probability");
                            if (!TextUtils.isEmpty(reportProbability)) {
                                AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "key_google_sug_config_report_probability", reportProbability);
                            }
                        }
                        break;
                        case "translate_mode": {
                            App app = App.getInstance();
                            // This switch is numeric: any non-zero value enables translation, and
                            // a missing value disables it.
                            boolean translateEnable = msg.optInt("switch", 0) != 0;
                            AlredorMultiProcessPreference.saveBooleanPreference(app, "translate_mode_enable", translateEnable);
                        }
                        break;
                        case "sticker_mask": {
                            // Same "on" test as the other boolean switches; any other value stores
                            // false.
                            String stickerMaskSwitchStr = msg.optString("sticker_mask_switch");
                            boolean stickerMaskSwitch = "on".equals(stickerMaskSwitchStr);
                            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "sticker_mask_switch", stickerMaskSwitch);
                        }
                        break;
                        case "web_search_setting": {
                            String webSearchSetiingSwitchStr = msg.optString("main_switch");
                            boolean webSearchSetiingSwitch = "on".equals(webSearchSetiingSwitchStr);
                            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_web_search_main_switch", webSearchSetiingSwitch);
                        }
                        break;
                        case "performanceConfig": {
                            String performanceSwitchStr = msg.optString("switch");
                            boolean performanceSwitch = "on".equals(performanceSwitchStr);
                            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_performance_switch", performanceSwitch);
                        }
                        break;
                        case "input_performance_ipc": {
                            // The next three cases each map a "switch" value of "on" to a separate
                            // input-performance preference key.
                            String ipcSwitchStr = msg.optString("switch");
                            boolean ipcSwitch = "on".equals(ipcSwitchStr);
                            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_input_performance_ipc_switch", ipcSwitch);
                        }
                        break;
                        case "input_performance_del": {
                            String ipcSwitchStr = msg.optString("switch");
                            boolean ipcSwitch = "on".equals(ipcSwitchStr);
                            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_input_performance_del_switch", ipcSwitch);
                        }
                        break;
                        case "input_performance_ipc_reason": {
                            String ipcSwitchStr = msg.optString("switch");
                            boolean ipcSwitch = "on".equals(ipcSwitchStr);
                            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_input_performance_ipc_reason_switch", ipcSwitch);
                        }
                        break;
                        case "voice_logcat": {
                            // Same "on" test, stored as the voice logcat flag.
                            String voiceLog = msg.optString("switch");
                            boolean voiceLogSwitch = "on".equals(voiceLog);
                            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_voice_logcat_switch", voiceLogSwitch);
                        }
                        break;
                        case "dict_okio_download": {
                            // Same "on" test; the preference key matches the message type.
                            String dictDownload = msg.optString("switch");
                            boolean dictOkioDownload = "on".equals(dictDownload);
                            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "dict_okio_download", dictOkioDownload);
                        }
                        break;
                        case "logSwitch": {
                            boolean logSwitchOn = "on".equals(msg.optString("switch"));
                            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_log_switch", logSwitchOn);
                        }
                        break;
                        case "realLogSwitch": {
                            boolean realLogSwitchOn = "on".equals(msg.optString("switch"));
                            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_real_log_switch", realLogSwitchOn);
                        }
                        break;
                        case "RedPoint": {
                            // Gson maps the whole message object onto RedPointBean, which is then
                            // applied through RedPointManager.
                            RedPointBean redPointBean = new Gson().fromJson(msg.toString(), RedPointBean.class);
                            RedPointManager.getInstance();
                            RedPointManager.applyBeans(this, redPointBean);
                            break;
                        }
                        case "predict":
                            // The raw message JSON is forwarded as a broadcast to the keyboard
                            // receiver.
                            KeyboardGlobalReceiver.send(this, "com.baidu.alredor.keyboard.commom.KeyboardGlobalReceiver.push", msg.toString());
                            break;
                        case "update":
                            // A missing "data" object stores an empty string.
                            String updateData = msg.optJSONObject("data") == null ? "" : msg.optJSONObject("data").toString();
                            if (DebugLog.DEBUG) {
                                DebugLog.d("SamLee", "updateData:" + updateData);
                            }
                            AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "key_update_keyboard_dialog", updateData);
                            break;
                        case "notification":
                            PushProcessPreference.getBoolean(App.getInstance(), "key_ignore_notification", true);
                            break;
                        case "Statistic":
                            // A missing offset is stored as 0.
                            AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "key_uu_upload_offset", msg.optInt("UuOffset", 0));
                            break;

                        case "clearcache": {
                            JSONObject data = msg.optJSONObject("data");
                            if (data != null) {
                                // A request_type of 0 or a missing one records the current time as
                                // the skin update time; write failures are ignored.
                                int requestType = data.optInt("request_type");
                                if (requestType == 0) {
                                    try {
                                        AlredorMultiProcessPreference.saveLongPreference(App.getInstance(), "key_skin_update_time", System.currentTimeMillis());
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            break;
                        }
                        case "auto_punctuation":
                            // data is declared here without braces, and "new_update_dialog" and
                            // "keyboard" below reuse it, so this case must stay above them.
                            JSONObject data = msg.optJSONObject("data");
                            // 将服务器的数据写入本地
                            DebugLog.d(TAG, "MESSAGE_TYPE_VOICE_SDK : " + data);
                            if (data != null) {
                                String svConfigSaved = AlredorMultiProcessPreference.getStringPreference(App.getInstance(), "key_voice_config_json", "");
                                String svConfigValue = data.toString();
                                // The voice config is written, and its changed flag raised, only
                                // when the JSON text differs from what is stored.
                                if (!TextUtils.equals(svConfigSaved, svConfigValue)) {
                                    DebugLog.d(TAG, "save voice sdk config.");
                                    AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "key_voice_config_json", svConfigValue);
                                    AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_voice_sdk_changed", true);
                                }
                            }
                            break;

                        case "anrConfig": {
                            if (msg != null) {
                                // The same message is forwarded to both the keyboard and skin
                                // receivers.
                                KeyboardGlobalReceiver.send(this, "com.baidu.alredor.keyboard.commom.KeyboardGlobalReceiver.push", msg.toString());
                                SkinGlobalReceiver.send(this, "com.baidu.alredor.keyboard.commom.SkinGlobalReceiver.push", msg.toString());
                            }
                            break;
                        }
                        case "new_update_dialog":
                            data = msg.optJSONObject("data");
                            if (data != null) {
                                String title = data.optString("title");
                                String summary = data.optString("summary");
                                JSONArray imageArray = data.optJSONArray("image");
                                String version = data.optString("ver");
                                DebugLog.d(TAG, "new update content, title : " + title + ", summary : " + summary + ", image : " + imageArray + ", ver : " + version);
                                // Title, summary and a non-empty image list are all required;
                                // otherwise the stored dialog content is cleared.
                                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(summary) || imageArray == null || imageArray.length() == 0) {
                                    DebugLog.d("TAG", "new update dialog image is null !");
                                    AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "key_new_update_dialog_online_content", "");
                                    break;
                                }

                                try {
                                    JSONArray downloadedImageArray = new JSONArray();
                                    // Downloads run one after another on the calling thread.
                                    // Failed downloads are left out, so "imagedir" may hold fewer
                                    // paths than "image" has links.
                                    for (int index = 0; index < imageArray.length(); index++) {
                                        NetworkUtils.DownloadInfo downloadInfo = new NetworkUtils.DownloadInfo();
                                        downloadInfo.link = imageArray.getString(index);
                                        // The file name is the link's hashCode, so the same link
                                        // always maps to the same path.
                                        downloadInfo.path = NewUpdateParser.updateDir + "/" + String.valueOf(downloadInfo.link.hashCode());
                                        boolean downloadResult = NetworkUtils.syncDownload(downloadInfo);
                                        if (downloadResult) {
                                            downloadedImageArray.put(downloadInfo.path);
                                        }

                                    }
                                    // If a JSONException occurs, data is saved without "imagedir",
                                    // or with only the entries written before the error.
                                    data.put("imagedir", downloadedImageArray);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "key_new_update_dialog_online_content", data.toString());
                            }
                            break;
                        case "keyboard":
                            data = msg.optJSONObject("data");
                            if (data != null) {
                                String id = data.optString("id");
                                String title = data.optString("title");
                                String summary = data.optString("summary");
                                String cancel = data.optString("cancel");
                                String ok = data.optString("ok");
                                String image = data.optString("image");
                                // Messages without an id, a cancel label or an ok label are
                                // ignored.
                                if (TextUtils.isEmpty(id) || TextUtils.isEmpty(cancel) || TextUtils.isEmpty(ok)) {
                                    break;
                                }
                                String url = data.optJSONObject("intent").optString("data");
                                // The installed-package check applies only to store links; other
                                // URLs go straight to saving.
                                if (url.contains("play.google.com")) {
                                    String[] urls = url.split("\\?");
                                    if (urls.length >= 2) {
                                        String param = urls[1];
                                        // Example: the query "id=com.example.app&hl=en" splits
                                        // into two pairs, and the first yields the package name
                                        // com.example.app.
                                        String[] params = param.split("&");
                                        for (int index = 0; index < params.length; index++) {
                                            String pair = params[index];
                                            if (pair.startsWith("id=")) {
                                                String packageName = pair.replace("id=", "");
                                                // 目标应用已安装则不弹出
                                                if (PackageUtils.isInstalled(this, packageName)) {
                                                    // The labeled break leaves the whole switch, so
                                                    // nothing is stored when the target app is already
                                                    // installed.
                                                    break messageSwitch;
                                                }

                                            }
                                        }
                                    }
                                }
                                // With no image, the popup data is stored as received.
                                if (TextUtils.isEmpty(image)) {
                                    AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "key_message_keyboard_popup", data.toString());
                                } else {
                                    NetworkUtils.DownloadInfo downloadInfo = new NetworkUtils.DownloadInfo();
                                    downloadInfo.link = image;
                                    // The image goes to the "message_keyboard" folder under
                                    // external files, named by the link's hashCode.
                                    downloadInfo.path = ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "message_keyboard") + "/" + String.valueOf(downloadInfo.link.hashCode());
                                    boolean downloadResult = NetworkUtils.syncDownload(downloadInfo);
                                    // The popup is saved only after a successful download, with
                                    // "image" replaced by the local path; a failed download stores
                                    // nothing.
                                    if (downloadResult) {
                                        try {
                                            data.put("image", downloadInfo.path);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "key_message_keyboard_popup", data.toString());
                                    }
                                }
                            }
                            break;
                    }
                }
            }

            // Runs after every processed array, even when no report-switch message appeared.
            ReportConfig.updateSwitches(pendingConfig);
            try {
                // A fixed "gdpr_switch_status" message is sent to both receivers, with the new
                // switch config attached as an extra.
                JSONObject msg = new JSONObject();
                msg.put("type", "gdpr_switch_status");
                if (pendingConfig != null) {
                    KeyboardGlobalReceiver.sendWithExtra(this, "com.baidu.alredor.keyboard.commom.KeyboardGlobalReceiver.push", msg.toString(), pendingConfig);
                    SkinGlobalReceiver.sendWithExtra(this, "com.baidu.alredor.keyboard.commom.SkinGlobalReceiver.push", msg.toString(), pendingConfig);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Cleared after every processed array, whether or not a "notification" entry was
            // present.
            PushProcessPreference.putBoolean(App.getInstance(), "key_ignore_notification", false);
        }
    }

    /**
     * Stores the listener under id, replacing any earlier one; it is called at the start of each
     * full refresh.
     */
    public static void registerPushHandler(PushListener listener, String id) {
        pushHandlers.put(id, listener);
    }

    /**
     * Removing an id that was never registered has no effect.
     */
    public static void removePushHandler(String id) {
        pushHandlers.remove(id);
    }

    public MessageService() {
        // The name is given to IntentService for its worker thread.
        super("MessageService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent returns START_NOT_STICKY without calling super, so no work is queued and
        // the system does not restart the service for it.
        if (intent == null) {
            return Service.START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.doNothing();
    }
}
