/*
 * Collects app statistic events, batches or forwards them to a statistic service, and schedules a
 * periodic usage upload. Event calls post messages to one background handler thread, so
 * recordStatistic, flushCache and dispatchIdCounts run one at a time there and share the pending
 * counts, the batch array and the id queue. Events are batched while acquirePending and
 * releasePending calls are open, or for count actions; otherwise each event goes to the service on
 * the main thread. uploadUsage sends a usage JSON at most once per eight-hour window per priority
 * level, and keeps the window start and priority in multi-process preferences. A lifecycle
 * listener blocks uploads after start and triggers one upload at finish.
 */
package com.baidu.alredor.common.statistic;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.dictionarypack.DictionaryLocaleUtils;
import com.android.inputmethod.keyboard.IndicLanguages;
import com.android.inputmethod.latin.settings.CurrentSettings;
import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.baidu.facemoji.constants.PermissionHelper;
import com.baidu.simeji.App;
import com.baidu.alredor.Disposable;
import com.baidu.alredor.Disposable.DisposeReason;
import com.baidu.alredor.DisposeListenerRegistry;
import com.baidu.alredor.ServerConfig.ApiUrls;
import com.baidu.simeji.AlredorIME;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.util.BoundedQueue;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.ProcessUtils;
import com.baidu.alredor.common.util.ReportConfig;
import com.baidu.alredor.common.util.ThreadUtils;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.alredor.dictionary.DictionaryTrace;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.alredor.inputmethod.subtype.SubtypeGroup;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.button.VoiceCandidate;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.preferences.AlredorPreference;
import com.baidu.alredor.skins.customskin.CustomSkinUtils;
import com.baidu.simeji.skins.data.SkinThemeManager;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.util.AreaUtils;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.voice.VoiceInputSwitcher;
import com.baidu.alredor.voice.VoiceSDKManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

import debug.DebugConfig;
import com.baidu.simeji.common.statistic.StatisticManager;
import com.baidu.simeji.common.statistic.StatisticReceiver;

public final class StatisticUtil {
    /**
     * Counts of batched local-only events, keyed "id=extra"; only the handler thread touches it.
     */
    private static HashMap<String, Long> pendingCounts;
    /**
     * Timed event JSON waiting for the next flush; null when nothing is pending.
     */
    private static JSONArray batchArray;
    /**
     * Ids recorded so far, reported as one string under id 200556 by dispatchIdCounts.
     */
    private static BoundedQueue<Integer> statIds;
    /**
     * Start of the eight-hour window of the last successful usage upload; 0 means not yet read
     * from preferences.
     */
    public static long lastUploadTime;
    /**
     * Highest priority uploaded in the current window; 10 is both the default and the "not yet
     * loaded" sentinel.
     */
    public static int uploadPriority;
    /**
     * Last lifecycle reason delivered to the listener; KEY_START makes uploadUsage return at once.
     */
    private static DisposeReason lifecycleState;
    private static long lastFlushTime;
    /**
     * Remainder of the clock modulo the offset in milliseconds; subtracted from the current time
     * to shift the window edges.
     */
    private static long uploadBaseTime;
    /**
     * Offset in seconds; it comes from the "key_uu_upload_offset" preference and is re-read at
     * most once an hour.
     */
    private static int uploadOffset;
    private static int defaultUploadOffset;
    /**
     * Elapsed-realtime of the last offset check; 0 forces the first check in checkUploadOffset.
     */
    private static long lastOffsetCheckTime;
    /**
     * Zero-length array used only as the monitor that serializes upload tasks.
     */
    private static byte[] lock;
    private static final Handler handler;
    /**
     * Number of open acquirePending calls; while above zero, every event is batched instead of
     * sent one by one.
     */
    private static final AtomicInteger pendingRequests;
    /**
     * Highest priority requested since the last finish event; the finish listener uploads at this
     * value and then resets it to 0.
     */
    private static int maxPriority;
    
    /**
     * Ids up to and including 300000 are local-only: they are counted by key when batched, and
     * tagged "ignore_time" when sent directly.
     */
    private static boolean isLocalOnly(final int id) {
        return id <= 300000;
    }
    
    /**
     * Sends the usage report if this priority has not been uploaded yet in the current window. The
     * checks here run on the caller's thread; the network work runs on a worker thread.
     */
    public static void uploadUsage(final int priority) {
        // The priority is remembered even when the call returns early below, so the finish
        // listener can still upload it later.
        if (priority > StatisticUtil.maxPriority) {
            StatisticUtil.maxPriority = priority;
        }
        if (StatisticUtil.lifecycleState == DisposeReason.KEY_START) {
            return;
        }
        // Values are read lazily because another process may have written them; the multi-process
        // preferences are shared.
        if (StatisticUtil.lastUploadTime == 0L) {
            StatisticUtil.lastUploadTime = AlredorMultiProcessPreference.getLongPreference(App.getInstance(), "key_uu_upload", 0L);
        }
        if (StatisticUtil.uploadPriority == 10) {
            StatisticUtil.uploadPriority = AlredorMultiProcessPreference.getIntPreference(App.getInstance(), "key_uu_priority", 10);
        }
        // The offset check runs at most once an hour. lastOffsetCheckTime only moves forward when
        // the value changed.
        if (SystemClock.elapsedRealtime() - StatisticUtil.lastOffsetCheckTime > 3600000L) {
            final int configuredOffset = AlredorMultiProcessPreference.getIntPreference(App.getInstance(), "key_uu_upload_offset", StatisticUtil.uploadOffset);
            if (configuredOffset != StatisticUtil.uploadOffset) {
                StatisticUtil.uploadOffset = configuredOffset;
                if (DebugLog.DEBUG) {
                    DebugLog.d("UU_UPLOAD_OFFSET=" + StatisticUtil.uploadOffset);
                }
                // Example: offset 60 gives modulo 60000, so the base is some value from 0 to 59999
                // ms. It depends on the moment the change was seen.
                StatisticUtil.uploadBaseTime = System.currentTimeMillis() % (StatisticUtil.uploadOffset * 1000);
                StatisticUtil.lastOffsetCheckTime = SystemClock.elapsedRealtime();
            }
        }
        // 8-hour upload window, shifted by the offset; within one window only a higher priority uploads again
        final long windowStart = (System.currentTimeMillis() - StatisticUtil.uploadBaseTime) / 28800000L * 28800000L;
        // Example: if now minus base is 30,000,000 ms, windowStart is 28,800,000. A new window
        // resets the stored priority to 10, so any priority uploads again.
        if (StatisticUtil.lastUploadTime != windowStart) {
            StatisticUtil.uploadPriority = 10;
            AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "key_uu_priority", 10);
        }
        else if (priority <= StatisticUtil.uploadPriority) {
            return;
        }
        // The app-start report with the high level is sent only when the upload reaches priority
        // 30 or more and beats the stored priority.
        if (priority > StatisticUtil.uploadPriority && priority >= 30) {
            reportAppStart(true);
        }
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public final void run() {
                // The lock keeps two queued uploads from building and saving state at the same
                // time.
                synchronized (lock) {
                    // Checked again under the lock, because an earlier task may have raised
                    // uploadPriority since the caller's check. Priority 10 always passes, since a
                    // reset window resets to 10.
                    if (priority > uploadPriority || priority == 10) {
                        final Context app = App.getInstance();
                        final boolean networkAvailable = NetworkUtils.isNetworkAvailable(app);
                        if (!networkAvailable) {
                            // With no network nothing is saved, so the same window and priority
                            // are tried again on the next call.
                            return;
                        }
                        final List<Subtype> enabledSubtypes = SubtypeManager.getEnabledSubtypes();
                        final List<String> unusedDownloadedSubtypes = SubtypeManager.getUnusedDownloadedSubtypes();
                        try {
                            final InputMethodManager inputMethodManager = (InputMethodManager)App.getInstance().getSystemService("input_method");
                            boolean isDefaultIme = false;
                            if (InputMethodUtils.isImeEnabled(App.getInstance(), inputMethodManager) && InputMethodUtils.isCurrentImeSelected(App.getInstance(), inputMethodManager)) {
                                isDefaultIme = true;
                            }
                            // A priority-25 report is dropped unless this IME is both enabled and
                            // currently selected.
                            if (priority == 25 && !isDefaultIme) {
                                return;
                            }
                            final JSONObject jsonObject = new JSONObject();
                            final JSONArray subtypeList = new JSONArray();
                            final Iterator<Subtype> iterator = enabledSubtypes.iterator();
                            while (iterator.hasNext()) {
                                // Enabled subtypes are sent as locale names; unused downloaded
                                // subtypes are sent as their raw strings.
                                subtypeList.put(DictionaryLocaleUtils.getLocaleName(iterator.next().name));
                            }
                            final JSONArray disabledSubtypeList = new JSONArray();
                            final Iterator<String> unusedIterator = unusedDownloadedSubtypes.iterator();
                            while (unusedIterator.hasNext()) {
                                disabledSubtypeList.put(unusedIterator.next());
                            }
                            jsonObject.put("subtypeList", subtypeList);
                            jsonObject.put("disableSubtypeList", disabledSubtypeList);
                            jsonObject.put("isDefault", isDefaultIme);
                            jsonObject.put("priority", priority);
                            jsonObject.put("physicalSize", DisplayUtils.getScreenDiagonal(App.getInstance()));
                            final String uuJson = jsonObject.toString();
                            // Only a successful direct send saves the window and priority. A
                            // failed send hands the same JSON to the statistic service instead and
                            // saves nothing.
                            if (uploadUu(app, uuJson)) {
                                StatisticUtil.lastUploadTime = windowStart;
                                AlredorMultiProcessPreference.saveLongPreference(App.getInstance(), "key_uu_upload", windowStart);
                                uploadPriority = priority;
                                AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "key_uu_priority", priority);
                            }
                            else {
                                ThreadUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        try {
                                            final Intent intent = new Intent();
                                            intent.putExtra("statistic_extra", uuJson);
                                            StatisticReceiver.startStatisticService(app, "com.baidu.alredor.common.push.SEND_UU_STATISTIC", intent);
                                        }
                                        catch (RuntimeException ex) {
                                            DebugLog.e(ex.toString());
                                        }
                                    }
                                });
                            }
                            // At priority 30 the subtype status is also recorded, and pending
                            // action statistics are sent.
                            if (priority == 30) {
                                reportSubtypeStatus(App.getInstance());
                                sendActionStatistic(App.getInstance());
                            }
                        }
                        catch (Exception ex) {}
                        return;
                    }
                    return;
                }
            }
        });
    }
    
    public static void recordId(final int id) {
        recordValue(id, null);
    }
    
    public static void recordIntValue(final int id, final int value) {
        recordValue(id, String.valueOf(value));
    }
    
    /**
     * Ids below 100000 are ignored. The rest become message 1 for the handler thread, so they are
     * recorded in call order and serialized with flushes.
     */
    public static void recordValue(final int id, final String extra) {
        if (id < 100000) {
            return;
        }
        final Message message = StatisticUtil.handler.obtainMessage(1);
        message.arg1 = id;
        message.obj = extra;
        StatisticUtil.handler.sendMessage(message);
    }
    
    /**
     * Runs only on the handler thread. It moves the batch array and all pending counts into one
     * JSON array and passes it to the statistic service.
     */
    private static void flushCache() {
        JSONArray batchArray = StatisticUtil.batchArray;
        // The field is cleared first, so events recorded after this flush start a new array.
        StatisticUtil.batchArray = null;
        if (StatisticUtil.pendingCounts.size() > 0) {
            if (batchArray == null) {
                batchArray = new JSONArray();
            }
            for (final Map.Entry<String, Long> entry : StatisticUtil.pendingCounts.entrySet()) {
                // Keys are built as id + "=" + extra, so the first "=" splits them. Example:
                // "200157=abc" with count 3 becomes createCountJson(200157, "abc", 3).
                final int index = entry.getKey().indexOf("=");
                if (index >= 0) {
                    try {
                        final JSONObject countJson = ActionStatistic.createCountJson(Integer.valueOf(entry.getKey().substring(0, index)), entry.getKey().substring(index + 1), entry.getValue());
                        if (countJson != null) {
                            batchArray.put(countJson);
                        }
                        continue;
                    }
                    catch (NumberFormatException ex) {
                        // An entry whose id part does not parse is skipped; the rest are still
                        // sent.
                        ex.printStackTrace();
                        continue;
                    }
                }
            }
            StatisticUtil.pendingCounts.clear();
        }
        if (batchArray != null) {
            final String batchJson = batchArray.toString();
            // The whole batch travels as one JSON string in the intent; the service is started
            // from the main thread.
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        final Intent intent = new Intent();
                        intent.putExtra("statistic_extra", batchJson);
                        StatisticReceiver.startStatisticService(App.getInstance(), "com.baidu.alredor.common.push.ACTION.WRITE_BATCH_STATISTIC", intent);
                    }
                    catch (Exception ex) {}
                }
            });
        }
    }
    
    private static void requestFlush() {
        // Posting instead of calling keeps the flush behind any record messages already queued.
        StatisticUtil.handler.sendMessage(StatisticUtil.handler.obtainMessage(2));
    }
    
    public static void sendActionStatistic(final Context context) {
        StatisticReceiver.startStatisticService(context, "com.baidu.alredor.common.push.SEND_ACTION_STATISTIC", new Intent());
    }
    
    public static void sendAppUpdate(final Context context) {
        StatisticReceiver.startStatisticService(context, "com.baidu.alredor.common.push.APP_UPDATE", new Intent());
    }
    
    public static void reportNumberRowState() {
        // The number-row setting is reported as 1 or 0 under 200260.
        recordIntValue(200260, AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_number_row_enabled", false) ? 1 : 0);
    }
    
    public static void reportSymbolState() {
        recordIntValue(200289, AlredorMultiProcessPreference.getBooleanPreference(App.getInstance().getApplicationContext(), "key_symbol_enabled", false) ? 1 : 0);
    }
    
    public static void reportEmojiTone(final Context context) {
        // Logs only after the first emoji-tone check for this SDK level has run, and only when a
        // tone was found.
        if (!AlredorMultiProcessPreference.getBooleanPreference(context, "key_first_check_emoji_tone" + Build.VERSION.SDK_INT, true) && AlredorMultiProcessPreference.getBooleanPreference(context, "key_has_emoji_tone", false)) {
            StatisticLogger.logEventById(120784);
        }
    }
    
    public static void reportShareStatus() {
        // Enabled and disabled share status use two separate ids, 100767 and 100768.
        if (AlredorMultiProcessPreference.getBooleanPreference(App.getInstance().getApplicationContext(), "key_share_status_enabled", true)) {
            recordValue(100767, null);
            return;
        }
        recordValue(100768, null);
    }
    
    /**
     * Reports theme, emoji style, sticker order, subtype, dictionary, voice, permission and
     * debug-switch state once per calendar day, keyed on the stored day start.
     */
    public static void reportDailySettings(final Context context) {
        final long lastReportDay = MainProcessPreference.getLong(context, "key_skin_information", 0L);
        // today is the start of the current UTC day, e.g. 1.7e12 ms floors to a multiple of 86400000.
        // The marker is stored before reporting, so these settings go out at most once per day,
        // even if later steps throw.
        final long today = System.currentTimeMillis() / 86400000L * 86400000L;
        if (lastReportDay != today) {
            MainProcessPreference.putLong(context, "key_skin_information", today);
            final String themeId = ThemeManager2.getInstance().getCurrentThemeId();
            final int themeType = ThemeManager2.getInstance().getThemeType();
            final int emojiStyle = AlredorMultiProcessPreference.getIntPreference(context, "key_setting_emoji_style", 1);
            // A theme of type 5 that is a custom skin is reported with type 6. Example: "6:abc"
            // instead of "5:abc".
            if (themeType == 5) {
                if (CustomSkinUtils.isCustomSkin(themeId)) {
                    recordValue(300006, "6:" + themeId);
                }
                else {
                    recordValue(300006, themeType + ":" + themeId);
                }
            }
            else {
                recordValue(300006, themeType + ":" + themeId);
            }
            SkinThemeManager.getInstance().reportSkinUsage();
            // Only styles 0 to 4 are reported; any other stored value sends nothing under 300004.
            switch (emojiStyle) {
                case 0: {
                    recordValue(300004, emojiStyle + ":ONE");
                    break;
                }
                case 1: {
                    recordValue(300004, emojiStyle + ":System");
                    break;
                }
                case 2: {
                    recordValue(300004, emojiStyle + ":TW");
                    break;
                }
                case 3: {
                    recordValue(300004, emojiStyle + ":Default");
                    break;
                }
                case 4: {
                    recordValue(300004, emojiStyle + ":ANDROID");
                    break;
                }
            }
            // An empty preference splits to one empty string, which the isEmpty check skips; each
            // non-empty entry is a separate 200157 event.
            final String[] split = AlredorMultiProcessPreference.getStringPreference(context, "key_sticker_mybox_sort_list", "").split(",");
            for (int i = 0; i < split.length; ++i) {
                if (!TextUtils.isEmpty(split[i])) {
                    recordValue(200157, split[i]);
                }
            }
            recordIntValue(300005, MainProcessPreference.getInt(context, "key_candidatemushroom_font", 0));
            recordValue(100360, null);
            reportSubtypeStatus(context);
            if (AlredorMultiProcessPreference.getBooleanPreference(context, "key_symbol_enabled", false)) {
                recordValue(200291, null);
            }
            final AlredorIME ime = InputViewSwitcher.getInstance().ime;
            // Each link is checked because the IME or its controller may not exist yet when this
            // runs.
            if (ime != null && ime.controller != null && ime.controller.inputState != null && ime.controller.inputState.currentSettings != null) {
                final CurrentSettings currentSettings = InputViewSwitcher.getInstance().ime.controller.inputState.currentSettings.current;
                final int suggestionsEnabled = (currentSettings.mSuggestionsEnabledPerUserSettings ? 1 : 0);
                final int autoCorrectionEnabled = currentSettings.mAutoCorrectionEnabledPerUserSettings ? 1 : 0;
                final int predictionEnabled = (currentSettings.mBigramPredictionEnabled ? 1 : 0);
                recordIntValue(200903, suggestionsEnabled);
                recordIntValue(200902, autoCorrectionEnabled);
                recordIntValue(200904, predictionEnabled);
                if (DebugLog.DEBUG) {
                    DebugLog.d("Statistic", "suggestionsEnabledPerUserSettings " + (suggestionsEnabled != 0) + " autoCorrectionEnabledPerUserSettings " + (autoCorrectionEnabled != 0) + " predictionEnabled " + (predictionEnabled != 0));
                }
            }
            if (VoiceCandidate.isVoiceIconAvailable(ThemeManager2.getInstance().currentTheme)) {
                recordValue(200298, AlredorMultiProcessPreference.getUserId(context));
            }
            if (VoiceSDKManager.getInstance().isServiceEnabled()) {
                recordValue(100458, null);
            }
            reportSubtypeInfo(context);
            if (AlredorMultiProcessPreference.getBooleanPreference(context, "key_number_row_enabled", false)) {
                recordValue(300007, AlredorMultiProcessPreference.getBooleanPreference(context, "num_emoji_bar_show_emoji", false) ? "emoji" : "num");
            }
            // Only the language part before "_" is checked. Example: "hi_IN" checks "hi".
            if (IndicLanguages.isIndicLanguage(AlredorMultiProcessPreference.getStringPreference(context, "key_current_subtype", "en_US").split("_")[0])) {
                recordValue(100491, null);
            }
            reportIndiaLanguages(context);
            // 310003 is recorded only when neither voice option is available and no audio prompt
            // is due.
            if (!VoiceInputSwitcher.isGoogleVoiceAvailable(context) && !VoiceSDKManager.getInstance().isConfigReady()) {
                VoiceSDKManager.getInstance();
                if (!VoiceSDKManager.shouldShowAudioPrompt()) {
                    recordValue(310003, null);
                }
            }
            reportSubtypeDictionaries(context);
            if (AlredorPreference.getBooleanPreference(context, "key_emoji_translate_user_enable", false)) {
                recordValue(100669, null);
            }
            reportRegionDictionary(context);
            sendActionStatistic(context);
            final PermissionHelper permissionHelper = new PermissionHelper(context);
            // Each permission group is "off" if any permission in it is denied, otherwise "on".
            if (permissionHelper.isAnyDenied(PermissionHelper.STORAGE_PERMISSIONS)) {
                recordValue(300012, "off");
            }
            else {
                recordValue(300012, "on");
            }
            if (permissionHelper.isAnyDenied(PermissionHelper.AUDIO_PERMISSIONS)) {
                recordValue(300013, "off");
            }
            else {
                recordValue(300013, "on");
            }
            if (permissionHelper.isAnyDenied(PermissionHelper.PHONE_PERMISSIONS)) {
                recordValue(300014, "off");
            }
            else {
                recordValue(300014, "on");
            }
            if (permissionHelper.isAnyDenied(PermissionHelper.CONTACTS_PERMISSIONS)) {
                recordValue(300015, "off");
            }
            else {
                recordValue(300015, "on");
            }
            recordValue(300016, AlredorMultiProcessPreference.getBooleanPreference(context, "key_user_open_auto_correction", true) ? "1" : "0");
            // The three log-switch events are logged only in debug builds.
            if (DebugConfig.isEnabled()) {
                if (TextUtils.equals(AlredorMultiProcessPreference.getStringPreference(context, "session_log_pickup_switch", "0"), "1")) {
                    StatisticLogger.logEventById(100944);
                }
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("session_log_switch", false)) {
                    StatisticLogger.logEventById(100945);
                }
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("wordlog_switch", false)) {
                    StatisticLogger.logEventById(100946);
                }
            }
            StatisticLogger.logEvent(210081, AreaUtils.getSubtypeParams() + "|" + DictionaryTrace.getDictionaryDescription());
        }
    }
    
    /**
     * Only for area "IN". If a mixed-input family array exists, the first English member triggers
     * the report and the method returns; if no member is English it returns without reporting.
     * Only a null array falls through to the current subtype.
     */
    private static void reportRegionDictionary(final Context context) {
        if (!TextUtils.equals(AlredorMultiProcessPreference.getStringPreference(context, "key_current_area", ""), "IN")) {
            return;
        }
        final String[] mixedInputFamilyArray = SubtypeManager.getMixedInputFamilyArray();
        familyCheck: {
            if (mixedInputFamilyArray == null) {
                break familyCheck;
            }
            int i = 0;
            while (i < mixedInputFamilyArray.length) {
                if (DictionaryUtils.isEnglishLocale(mixedInputFamilyArray[i])) {
                    recordValue(200398, SubtypeManager.getMixedInputFamily());
                    if (AlredorMultiProcessPreference.getBooleanPreference(context, "key_user_with_mini_dic_in", false)) {
                        recordValue(200399, SubtypeManager.getMixedInputFamily());
                    }
                    // At most one 200398 event per call, even if several family members are
                    // English.
                    return;
                }
                else {
                    ++i;
                }
            }
            return;
        }
        final Subtype currentSubtype = SubtypeManager.getCurrentSubtype();
        if (DictionaryUtils.isEnglishLocale(currentSubtype.name)) {
            recordValue(200398, currentSubtype.name);
            if (AlredorMultiProcessPreference.getBooleanPreference(context, "key_user_with_mini_dic_in", false)) {
                recordValue(200399, currentSubtype.name);
            }
        }
    }
    
    /**
     * Records the current subtype with its system and emoji dictionary markers. Example, mixed
     * input of A and B: "A&B-|-sysA-|-emojiA-|-sysB-|-emojiB". Example, single subtype hi:
     * "hi|sys|emoji|-|-".
     */
    private static void reportSubtypeDictionaries(final Context context) {
        final String currentSubtypeName = AlredorMultiProcessPreference.getStringPreference(context, "key_current_subtype", "en_US");
        final Subtype subtypeByName = SubtypeManager.getSubtypeByName(currentSubtypeName);
        final StringBuilder sb = new StringBuilder();
        if (SubtypeManager.isMixedInputActive(subtypeByName)) {
            final String[] mixedInputFamilyArray = SubtypeManager.getMixedInputFamilyArray();
            final StringBuilder familyNames = new StringBuilder();
            for (int i = 0; i < mixedInputFamilyArray.length; ++i) {
                familyNames.append(mixedInputFamilyArray[i]);
                if (i < mixedInputFamilyArray.length - 1) {
                    familyNames.append("&");
                }
            }
            sb.append(familyNames.toString());
            for (int j = 0; j < mixedInputFamilyArray.length; ++j) {
                final String sysMd5Pref = DictionaryUtils.getSysMd5Pref(mixedInputFamilyArray[j]);
                final String emojiMd5Pref = DictionaryUtils.getEmojiMd5Pref(mixedInputFamilyArray[j]);
                sb.append("-|-");
                sb.append(sysMd5Pref);
                sb.append("-|-");
                sb.append(emojiMd5Pref);
            }
        }
        else {
            final String sysMd5Pref = DictionaryUtils.getSysMd5Pref(currentSubtypeName);
            final String emojiMd5Pref = DictionaryUtils.getEmojiMd5Pref(currentSubtypeName);
            sb.append(currentSubtypeName);
            sb.append("|");
            sb.append(sysMd5Pref);
            sb.append("|");
            sb.append(emojiMd5Pref);
            sb.append("|-|-");
        }
        recordValue(300011, sb.toString());
    }
    
    /**
     * Records "names|hasLocaleDict|hasLanguageDict" under 310001, using the enabled members of the
     * mixed group when mixed input is active. Example: "en_US&hi|0|1" when "hi" has no system
     * dictionary but "hi" as a language does.
     */
    public static void reportSubtypeStatus(final Context context) {
        final String currentSubtypeName = AlredorMultiProcessPreference.getStringPreference(context, "key_current_subtype", "en_US");
        final Subtype subtypeByName = SubtypeManager.getSubtypeByName(currentSubtypeName);
        if (subtypeByName != null && SubtypeManager.isMixedInputActive(subtypeByName)) {
            final SubtypeGroup mixedInputGroup = SubtypeManager.findMixedInputGroup(subtypeByName);
            if (mixedInputGroup != null && mixedInputGroup.getEnabledNames().length > 0) {
                final StringBuilder sb = new StringBuilder();
                boolean hasLocaleDict = true;
                boolean hasLanguageDict = true;
                final String[] enabledNames = mixedInputGroup.getEnabledNames();
                for (int length = enabledNames.length, i = 0; i < length; ++i) {
                    final String name = enabledNames[i];
                    sb.append(name);
                    sb.append("&");
                    // en_US members are skipped, so a group holding only en_US reports 1 and 1. A
                    // language of "en" always counts as having a language dictionary.
                    if (!Locale.US.toString().equals(name)) {
                        final String localeLanguage = name.split("_")[0];
                        hasLocaleDict &= DictionaryUtils.hasSysDict(name.toLowerCase());
                        hasLanguageDict &= ("en".equalsIgnoreCase(localeLanguage) || DictionaryUtils.hasSysDict(localeLanguage));
                    }
                }
                // Removes the trailing "&"; the loop runs at least once because the enabled list
                // was checked to be non-empty.
                sb.deleteCharAt(sb.length() - 1);
                recordValue(310001, sb.toString() + "|" + (hasLocaleDict ? 1 : 0) + "|" + ((hasLanguageDict ? 1 : 0) & 0x1));
                return;
            }
        }
        final String localeLanguage = currentSubtypeName.split("_")[0];
        boolean hasLocaleDict;
        boolean hasLanguageDict;
        // en_US is reported as having both dictionaries without looking them up.
        if (Locale.US.toString().equalsIgnoreCase(currentSubtypeName)) {
            hasLocaleDict = true;
            hasLanguageDict = true;
        }
        else {
            hasLocaleDict = DictionaryUtils.hasSysDict(currentSubtypeName.toLowerCase());
            hasLanguageDict = ("en".equalsIgnoreCase(localeLanguage) || DictionaryUtils.hasSysDict(localeLanguage));
        }
        recordValue(310001, currentSubtypeName + "|" + (hasLocaleDict ? 1 : 0) + "|" + ((hasLanguageDict ? 1 : 0) & 0x1));
    }
    
    /**
     * Records the active layout with the subtype name under 310002. When the stored subtype is not
     * found, it also records the name and all known subtype names under 300010, and the layout
     * stays "unknown".
     */
    private static void reportSubtypeInfo(final Context context) {
        final String currentSubtypeName = AlredorMultiProcessPreference.getStringPreference(context, "key_current_subtype", "en_US");
        String activeLayout = "unknown";
        if (SubtypeManager.getSubtypeByName(currentSubtypeName) != null) {
            activeLayout = SubtypeManager.getActiveLayout(SubtypeManager.getSubtypeByName(currentSubtypeName));
        }
        else {
            final StringBuilder sb = new StringBuilder();
            sb.append(currentSubtypeName + "|");
            final Iterator<Subtype> iterator = SubtypeManager.getAllSubtypes().iterator();
            while (iterator.hasNext()) {
                sb.append(iterator.next().name);
                sb.append(",");
            }
            // Removes the last comma; with no subtypes at all it removes the "|" after the name
            // instead.
            sb.deleteCharAt(sb.length() - 1);
            recordValue(300010, sb.toString());
        }
        recordValue(310002, activeLayout + "-" + currentSubtypeName);
    }
    
    /**
     * Only for area "IN": records the area, and with mixed input on, one 300009 event per mixed
     * group with its enabled names joined by "&".
     */
    private static void reportIndiaLanguages(final Context context) {
        final String currentArea = AlredorMultiProcessPreference.getStringPreference(context, "key_current_area", "none");
        if (!TextUtils.equals(currentArea, "IN")) {
            return;
        }
        recordValue(300008, currentArea);
        if (AlredorMultiProcessPreference.getBooleanPreference(context, "key_language_mixed_input", false)) {
            for (final SubtypeGroup group : SubtypeManager.getMixedInputGroups()) {
                final StringBuilder sb = new StringBuilder();
                for (int i = 0; i < group.getEnabledNames().length; ++i) {
                    sb.append(group.getEnabledNames()[i]);
                    if (i != group.getEnabledNames().length - 1) {
                        sb.append("&");
                    }
                }
                recordValue(300009, sb.append(",").append(currentArea).toString());
            }
        }
    }
    
    /**
     * Each call must be matched by releasePending; while any are open, events collect in the
     * batch.
     */
    public static void acquirePending() {
        StatisticUtil.pendingRequests.incrementAndGet();
    }
    
    public static void releasePending() {
        // Only the release that brings the count back to zero posts a flush.
        if (StatisticUtil.pendingRequests.decrementAndGet() == 0) {
            requestFlush();
        }
    }
    
    public static void flush() {
        requestFlush();
    }
    
    /**
     * Records the package of the default IME under 200060 only when this IME is not the selected
     * one. Any failure is printed and ignored.
     */
    public static void reportInputMethodState(final Context context) {
        try {
            final InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService("input_method");
            if (!InputMethodUtils.isCurrentImeSelected(context, inputMethodManager)) {
                final String defaultImePackageName = InputMethodUtils.getDefaultImePackageName(context, inputMethodManager);
                if (!TextUtils.isEmpty(defaultImePackageName)) {
                    recordValue(200060, defaultImePackageName);
                }
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    public static void reportAppStart(final boolean highPriority) {
        // High priority reports level 30 and normal reports level 20; both then start the
        // app-start service action.
        if (highPriority) {
            AppsflyerUtil.reportLevelAchieved(App.getInstance(), 30);
        }
        else {
            AppsflyerUtil.reportLevelAchieved(App.getInstance(), 20);
        }
        StatisticReceiver.startStatisticService(App.getInstance(), "com.baidu.alredor.common.push.APP_START", new Intent());
    }
    
    public static void reportIdCounts() {
        // Message 3 makes the handler thread run dispatchIdCounts after the events already queued.
        StatisticUtil.handler.sendMessage(StatisticUtil.handler.obtainMessage(3));
    }
    
    public static void reportWeeklySubtypes(final Context context) {
        // The stored marker is written before reporting, so a later failure does not repeat the
        // report for the same marker value.
        final long lastReportWeek = MainProcessPreference.getLong(context, "key_upload_every_week", 0L);
        final long currentWeek = System.currentTimeMillis() / 604800000L * 86400000L;
        if (lastReportWeek != currentWeek) {
            MainProcessPreference.putLong(context, "key_upload_every_week", currentWeek);
            final StringBuilder sb = new StringBuilder();
            final List<Subtype> enabledSubtypes = SubtypeManager.getEnabledSubtypes();
            for (int i = 0; i < enabledSubtypes.size(); ++i) {
                sb.append(enabledSubtypes.get(i).name);
                if (i != enabledSubtypes.size() - 1) {
                    sb.append("&");
                }
            }
            recordValue(200550, sb.toString());
        }
    }
    
    public static void reportBlockMonitor() {
        // Logged only when the block-monitor switch preference is on; it defaults to off.
        if (!AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_block_monitor_switch", false)) {
            return;
        }
        StatisticLogger.logEventById(101286);
    }
    
    // Batches events while requests are pending or for count actions; otherwise hands each one to the receiver
    private static void recordStatistic(final int id, final String extra) {
        // Runs on the handler thread. With global reporting off, the event is neither queued nor
        // sent.
        if (!ReportConfig.isGlobalReportEnabled()) {
            return;
        }
        // The listed ids, and all ids of 400000 and above, are left out of the id queue that
        // 200556 reports.
        if (id != 200450 && id != 200452 && id != 200518 && id != 210009 && id != 210035 && id != 100629 && id != 100630 && id != 100631 && id != 200444 && id != 200465 && id != 200442 && id != 200466 && id != 200443 && id != 200451 && id < 400000) {
            StatisticUtil.statIds.add(id);
        }
        if (StatisticUtil.pendingRequests.get() > 0 || ActionStatistic.isCountAction(id)) {
            // Local-only events are merged by id and extra. Example: 200157 with "a" recorded
            // twice gives key "200157=a" with count 2. Reaching 100 distinct keys flushes
            // everything.
            if (isLocalOnly(id)) {
                final String key = id + "=" + extra;
                if (StatisticUtil.pendingCounts.containsKey(key)) {
                    StatisticUtil.pendingCounts.put(key, StatisticUtil.pendingCounts.get(key) + 1L);
                }
                else {
                    StatisticUtil.pendingCounts.put(key, 1L);
                }
                if (StatisticUtil.pendingCounts.size() >= 100) {
                    flushCache();
                }
                return;
            }
            // Other batched events keep their own timestamped JSON. The check before adding keeps
            // the array at no more than 100 entries.
            final JSONObject actionJsonWithTime = ActionStatistic.createActionJsonWithTime(id, extra, isLocalOnly(id));
            if (actionJsonWithTime != null) {
                if (StatisticUtil.batchArray != null && StatisticUtil.batchArray.length() >= 100) {
                    flushCache();
                }
                if (StatisticUtil.batchArray == null) {
                    StatisticUtil.batchArray = new JSONArray();
                }
                StatisticUtil.batchArray.put(actionJsonWithTime);
            }
        }
        else {
            // Without open requests and for non-count actions, each event is sent to the service
            // on its own.
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    final Intent intent = new Intent();
                    intent.putExtra("statistic_id", id);
                    // An empty extra is left out of the intent.
                    if (!TextUtils.isEmpty(extra)) {
                        intent.putExtra("statistic_extra", extra);
                    }
                    if (isLocalOnly(id)) {
                        intent.putExtra("ignore_time", true);
                    }
                    StatisticReceiver.startStatisticService(App.getInstance(), "com.baidu.alredor.common.push.ACTION.WRITE_STATISTIC", intent);
                }
            });
        }
    }
    
    private static void dispatchIdCounts() {
        // The id list goes through recordValue, so it is queued on the handler thread like any
        // event.
        recordValue(200556, StatisticUtil.statIds.toString());
        // The send is delayed 100 ms on the main thread, which gives the queued 200556 event time
        // to reach the service first.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                sendActionStatistic(App.getInstance());
            }
        }, 100L);
    }
    
    /**
     * Runs on the first call and then at most hourly. Unlike uploadUsage, it always moves
     * lastOffsetCheckTime and also refreshes whether statistic logging is on.
     */
    private static void checkUploadOffset() {
        if (StatisticUtil.lastOffsetCheckTime == 0L || SystemClock.elapsedRealtime() - StatisticUtil.lastOffsetCheckTime > 3600000L) {
            final int configuredOffset = AlredorMultiProcessPreference.getIntPreference(App.getInstance(), "key_uu_upload_offset", StatisticUtil.uploadOffset);
            if (configuredOffset != StatisticUtil.uploadOffset) {
                StatisticUtil.uploadOffset = configuredOffset;
                if (DebugLog.DEBUG) {
                    DebugLog.d("UU_UPLOAD_OFFSET=" + StatisticUtil.uploadOffset);
                }
                StatisticUtil.uploadBaseTime = System.currentTimeMillis() % (StatisticUtil.uploadOffset * 1000);
            }
            StatisticUtil.lastOffsetCheckTime = SystemClock.elapsedRealtime();
            StatisticLogger.setLogEnabled(AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_log_switch", true));
        }
    }
    
    /**
     * Builds and installs the statistic manager config on first use, then returns whether the
     * direct usage send succeeded.
     */
    private static boolean uploadUu(final Context context, final String uuJson) {
        if (StatisticManager.CONFIG == null) {
            final StatisticConfig.Builder builder = new StatisticConfig.Builder();
            builder.guid = AlredorMultiProcessPreference.getUserId(context);
            builder.proName = App.getInstance().product;
            builder.channel = App.getInstance().channel;
            builder.version = "2.3.1";
            builder.packet = "com.facemoji.lite.zte";
            builder.executor = WorkerThreadPool.getInstance();
            builder.debugEnabled = false;
            builder.uploadUrl = ApiUrls.uuUrl;
            builder.appKey = ApiUrls.actUrl;
            // The token is read at init time only; later changes to the preference do not reach an
            // existing config.
            builder.pToken = AlredorMultiProcessPreference.getStringPreference(context, "pasta_token", "");
            StatisticManager.init(builder.build());
        }
        return UuReporter.sendUuStatistic(context, uuJson);
    }
    
    static {
        StatisticUtil.pendingCounts = new HashMap<String, Long>(128);
        StatisticUtil.statIds = new BoundedQueue<Integer>();
        StatisticUtil.lastUploadTime = 0L;
        StatisticUtil.uploadPriority = 10;
        StatisticUtil.lastFlushTime = 0L;
        // Default offset in seconds, used when no "key_uu_upload_offset" preference is stored.
        StatisticUtil.defaultUploadOffset = 60;
        StatisticUtil.uploadOffset = AlredorMultiProcessPreference.getIntPreference(App.getInstance(), "key_uu_upload_offset", StatisticUtil.defaultUploadOffset);
        StatisticUtil.uploadBaseTime = System.currentTimeMillis() % (StatisticUtil.uploadOffset * 1000);
        StatisticUtil.lastOffsetCheckTime = 0L;
        // A zero-length array is enough to serve as a synchronized monitor.
        StatisticUtil.lock = new byte[0];
        // One dedicated looper thread handles all messages, so the collections it uses need no
        // locking.
        final HandlerThread handlerThread = new HandlerThread("StatisticUtil");
        handlerThread.start();
        // 1: record an event, 2: flush the batch, 3: report the collected ids
        handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public final boolean handleMessage(final Message msg) {
                switch (msg.what) {
                    case 1: {
                        // String.valueOf turns a null extra into the text "null" before
                        // recordStatistic sees it.
                        recordStatistic(msg.arg1, String.valueOf(msg.obj));
                        break;
                    }
                    case 2: {
                        flushCache();
                        break;
                    }
                    case 3: {
                        dispatchIdCounts();
                        break;
                    }
                }
                return true;
            }
        });
        // The lifecycle listener is registered only when ProcessUtils.isCurrentProcess(app, null)
        // is true.
        if (ProcessUtils.isCurrentProcess(App.getInstance(), null)) {
            final Disposable disposable = new Disposable() {
                @Override
                public final void onDispose(final DisposeReason lifecycleState) {
                    // The reason is stored for both events; after KEY_START, uploadUsage returns
                    // at once until another reason arrives.
                    StatisticUtil.lifecycleState = lifecycleState;
                    if (StatisticUtil.lifecycleState == DisposeReason.KEY_FINISH) {
                        // On finish, the offset is refreshed, one upload runs at the highest
                        // priority requested so far, and the maximum is reset to 0.
                        checkUploadOffset();
                        uploadUsage(maxPriority);
                        StatisticUtil.maxPriority = 0;
                    }
                }
            };
            DisposeListenerRegistry.getInstance().addListener(disposable, DisposeReason.KEY_FINISH);
            DisposeListenerRegistry.getInstance().addListener(disposable, DisposeReason.KEY_START);
        }
        pendingRequests = new AtomicInteger();
    }
}
