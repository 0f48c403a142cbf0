/*
 * Runs one voice-typing session at a time for the keyboard, through a lazily created singleton. It
 * chooses between the speech SDK and the system voice input, starts and stops SDK recognition, and
 * turns the SDK's named events into composing and committed text in the current editor.
 * startVoiceInput checks the field, the microphone permission and the cached voice config, then
 * either switches to the system voice input or calls startSdkInput, which creates the event
 * manager and view, builds the JSON parameters and sends asr.start. onEvent then drives the
 * session: asr.begin captures the cursor and the text before it, asr.partial updates the composing
 * word, and asr.finish commits it and handles errors. Flags such as inputActive, speechEnded,
 * stopSent and asrFinished are shared between these callbacks and the main-thread handler, which
 * delays pauses and restarts recognition once the previous one has finished.
 */
package com.baidu.alredor.voice;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.RecognitionListener;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import com.android.inputmethod.latin.InputTextUtils;
import com.android.inputmethod.latin.TextEditor;
import com.android.inputmethod.latin.input.SuggestedWord;
import com.baidu.facemoji.constants.PermissionHelper;
import com.baidu.simeji.App;
import com.baidu.simeji.AlredorIME;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.statistic.PerformanceSwitch;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.debug.ServerEnvironment;
import com.baidu.simeji.debug.input.TimeManager;
import com.baidu.simeji.dictionary.AlredorDictionary;
import com.baidu.alredor.dictionary.voicelog.VoiceWordLogManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.logsaver.LogConfigBuilder;
import com.baidu.alredor.logsaver.Logcat;
import com.baidu.alredor.permission.PermissionActivity;
import com.baidu.alredor.permission.PermissionCallback;
import com.baidu.simeji.permission.PermissionManager;
import com.baidu.simeji.plutus.PlutusProxy;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.util.ToastManager;
import com.baidu.simeji.voice.VoiceConfigFetcher;
import com.baidu.simeji.voice.VoiceConfigItem;
import com.baidu.simeji.voice.VoiceConstants;
import com.baidu.simeji.voice.VoiceContract;
import com.baidu.simeji.voice.VoiceInputSwitcher;
import com.baidu.simeji.voice.VoiceInputView;
import com.baidu.simeji.voice.VoiceLanguageUtils;
import com.baidu.simeji.voice.VoiceListener;
import com.baidu.simeji.voice.VoiceStats;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.baidu.speech.utils.LogUtil;
import com.zalbetia.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the string overload of onEvent from the speech SDK carries work; the RecognitionListener
 * callbacks are either called from it or left empty, and the sensor callbacks do nothing.
 */
public class VoiceSDKManager implements RecognitionListener, VoiceContract.VoicePresenter, EventListener, SensorEventListener {
    private static VoiceSDKManager instance;
    /**
     * Test-environment builds show extra toasts, ask the SDK for raw audio and enable the dump in
     * stop().
     */
    public static final boolean debug = ServerEnvironment.isTestEnvironment();
    /**
     * Null until refreshConfig first reads the preference; after that the in-memory value is used
     * and only setDynamicConfigChanged changes it.
     */
    private volatile Boolean dynamicConfigChanged;
    public VoiceListener resultListener;
    /**
     * Bound to the main looper, so every case below runs on the main thread whichever thread posts
     * the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by postPauseMessage: pauses through setActive(true), which does nothing
                // once input is inactive, and shows the result unless the SDK has already reported
                // end of speech.
                case 960:
                    if (DebugLog.DEBUG) {
                        DebugLog.d("VoiceSDKManager", " Handler : pause");
                    }
                    setActive(true);
                    if (!endOfSpeech && view != null) {
                        view.showResult();
                    }
                    break;
                // Sent 2 s after setActive while the word is paused: commits what was recognised,
                // clears it and stops recognition.
                case 961:
                    if (DebugLog.DEBUG) {
                        DebugLog.d("VoiceSDKManager", " Handler : pause delayed");
                    }
                    if (ime != null) {
                        commitPartialText();
                        voiceInput.reset();
                    }
                    if (eventManager != null) {
                        stopAsr();
                    }
                    break;

                // Commits and clears the pending word but leaves recognition running.
                case 963:
                    if (ime != null) {
                        commitPartialText();
                    }
                    voiceInput.reset();
                    break;

                // Sent by startSdkInput when starting from the view: starts recognition only after
                // asr.finish has set asrFinished, otherwise checks again in 500 ms, removing any
                // queued copy so only one check waits at a time.
                case 962:
                    if (asrFinished) {
                        startAsr();
                    } else {
                        handler.removeMessages(962);
                        handler.sendEmptyMessageDelayed(962, 500);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Editor state taken from the IME at speech start; used to read the cursor and to finish
     * composing.
     */
    public TextEditor inputLogic;
    /**
     * JSON text sent with asr.start; startAsr and stopAsr do nothing while it is null, so
     * buildAsrParams must run first.
     */
    public String asrParams;
    public EventManager eventManager;
    public AlredorIME ime;
    public String model;
    /**
     * Selection start after the last update of the composing word, -1 when unknown; a partial
     * result is dropped when the cursor no longer matches it.
     */
    public int cursorPos = -1;
    public int startCursorPos = -1;
    /**
     * True while a partial result sits in voiceInput and has not been committed.
     */
    public boolean pendingCommit = false;
    public boolean committing = false;
    public VoiceStats stats = new VoiceStats();
    /**
     * Session serial number from asr.sn or asr.finish, passed to the result listener and the error
     * stats.
     */
    public String serialNumber = "";
    /**
     * True from startSdkInput until the session is paused, restored or ended; setActive returns
     * early when it is false, so a second pause does nothing.
     */
    public boolean inputActive;
    /**
     * Output of the last committed word, kept for the dump in stop().
     */
    public CharSequence commitText = "";
    /**
     * Cached switch, null until first read; setMuted clears it so each session reads the
     * preference again.
     */
    public Boolean logcatEnabled;
    public String lastCommitText;
    public boolean speechBegun;
    /**
     * The word being recognised: before/after context, latest input text and the paused and
     * deprecated flags; replaced at each speech start and reset after a commit.
     */
    public SuggestedWord voiceInput = new SuggestedWord();
    public volatile Boolean speechConfigChanged;
    /**
     * Once true, partial results and the commit in asr.finish are skipped; asr.ready and asr.begin
     * clear it.
     */
    public boolean speechEnded = false;
    /**
     * Forces the next refreshConfig to reload even when no key has changed.
     */
    public boolean configDirty = false;
    /**
     * Lets only the first partial result of an utterance record the first-result statistics.
     */
    private boolean hasPartial;
    private boolean configValid;
    private String lastDictKey;
    private String lastConfigKey;
    private boolean endOfSpeech;
    private VoiceContract.VoiceView view;
    /**
     * Set by stopAsr and cleared at speech start; asr.exit restarts recognition only while it is
     * false.
     */
    private boolean stopSent = false;
    /**
     * Cleared by startAsr and set by asr.finish; the 962 check waits on it so a restart from the
     * view follows the previous recognition's finish.
     */
    private boolean asrFinished = false;
    private List<String> history = new ArrayList<String>();
    /**
     * Time of the previous asr.ready, 0 before the first; it is never reset, so intervals can span
     * sessions.
     */
    private long readyTime = 0;
    private long speechStartTime = 0;
    /**
     * 0 means no partial has been timed in this utterance; the first partial sets it to 0 again so
     * no interval is measured for it.
     */
    private long lastPartialTime = 0;
    /**
     * Cached copy of a stored switch and the time it was read; the -1 time makes the first use
     * read it.
     */
    private String errorSnSwitch = "0";
    private long errorSnSwitchTime = -1;
    /**
     * Per-pid switch read by refreshConfig; both it and configValid must be true for SDK input.
     */
    private boolean pidEnabled = true;

    private VoiceSDKManager() {
    }

    /**
     * Double-checked locking creates the single manager on first use.
     */
    public static VoiceSDKManager getInstance() {
        if (instance == null) {
            synchronized (VoiceSDKManager.class) {
                if (instance == null) {
                    instance = new VoiceSDKManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reloads pid, url and model from the cached voice config when anything that selects the
     * config has changed, but not while a view exists, so a running session keeps its settings.
     * Example: on the first call lastConfigKey and lastDictKey are null, equals returns false, and
     * a full refresh happens; a later call with the same locales and dictionary and all flags
     * false does nothing and keeps the earlier configValid and pidEnabled.
     */
    private void refreshConfig() {
        String localeKey = VoiceLanguageUtils.joinLocales("|");
        String dictKey = AlredorDictionary.getActiveMiniDictName();
        // The speech flag is read from the preference on every refresh: the message that sets it
        // is written in another process, and no listener hands it on.
        speechConfigChanged = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_speech_config_changed", false);
        boolean speechChanged = speechConfigChanged;
        if (dynamicConfigChanged == null) {
            dynamicConfigChanged = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_voice_dynamic_config_changed", false);
        }
        boolean dynamicChanged = dynamicConfigChanged;
        boolean localeChanged = !localeKey.equals(lastConfigKey);
        boolean dictChanged = !dictKey.equals(lastDictKey);
        boolean fullRefresh = speechChanged || dynamicChanged || localeChanged || dictChanged || configDirty;
        if (fullRefresh && !hasPresenter()) {
            String miniConfig = VoiceLanguageUtils.getCachedConfig();
            // configValid starts false and becomes true only when the cached text parses with both
            // pid and url present; an empty cache or the default marker leaves it false, while pid
            // and url keep their earlier values.
            configValid = false;
            if (!TextUtils.isEmpty(miniConfig) && !"default_voice_cache".equals(miniConfig)) {
                VoiceConfigItem miniConfigItem = VoiceConfigItem.parse(miniConfig);
                if (miniConfigItem != null && !TextUtils.isEmpty(miniConfigItem.pid) && !TextUtils.isEmpty(miniConfigItem.url)) {
                    configValid = true;
                    model = miniConfigItem.model;
                    this.pid = miniConfigItem.pid;
                    this.url = miniConfigItem.url;
                }
            }
            // The pid switch is stored under a key built from the pid and defaults to off, so an
            // empty pid leaves the service disabled.
            pidEnabled = false;
            if (!TextUtils.isEmpty(pid)) {
                String localTaskIdKey = VoiceLanguageUtils.buildLocaleKey(pid);
                pidEnabled = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), localTaskIdKey, false);
            }
            // Recording the keys and clearing both flags, in memory and in the stored preferences,
            // makes later calls do nothing until something changes again.
            lastDictKey = dictKey;
            lastConfigKey = localeKey;
            configDirty = false;
            speechConfigChanged = false;
            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_speech_config_changed", false);
            setDynamicConfigChanged(false);
        }
    }

    /**
     * Refreshes first, then needs both a parsed config and the pid switch; isServiceEnabled
     * applies the same test.
     */
    public final boolean isConfigReady() {
        refreshConfig();
        return configValid && pidEnabled;
    }

    // 默认展示权限弹窗
    public static boolean shouldShowAudioPrompt() {
        return MainProcessPreference.getBoolean(App.getInstance(), "key_voice_audio_should_shown", true);
    }

    public final boolean isServiceEnabled() {
        refreshConfig();
        return pidEnabled && configValid;
    }

    private boolean isNetworkReady() {
        return NetworkUtils.isNetworkAvailable(App.getInstance()) && isServiceEnabled();
    }

    /**
     * True when the system voice input is missing but the SDK config is ready, or when there is a
     * network and the service is enabled; with no network and the system input present it is
     * false.
     */
    public final boolean canUseVoice() {
        return (!VoiceInputSwitcher.isGoogleVoiceAvailable(ime) && isConfigReady()) || isNetworkReady();
    }

    /**
     * Entry point from the keyboard; from only picks which start statistic is recorded (0, 1 or
     * 2), and pendingCommit lets the system-voice path commit the composing word first.
     */
    public final void startVoiceInput(final boolean pendingCommit, final int from) {
        PlutusProxy.getInstance().onVoiceServiceStart();
        VoiceWordLogManager.getInstance().finishEditing(false);
        // Non-text fields refuse voice input with a toast before any permission or config work.
        if (!VoiceInputSwitcher.isTextInputField(ime)) {
            ToastManager.getInstance().showToast(R.string.password_deny_voice_input, Toast.LENGTH_SHORT);
            return;
        }

        if (canUseVoice()) {
            StatisticUtil.recordId(100690);
        }

        PermissionHelper permissionHelper = new PermissionHelper(App.getInstance());
        // With the microphone permission the system voice input is chosen whenever the SDK service
        // is disabled; the SDK is used only when it is enabled.
        if (permissionHelper.isGranted(App.getInstance(), "android.permission.RECORD_AUDIO")) {
            if (ime != null && !isServiceEnabled() && VoiceInputSwitcher.isGoogleVoiceAvailable(ime)) {
                startGoogleVoice(from, pendingCommit);
            } else if (isServiceEnabled()) {
                startVoiceSdk(from, pendingCommit);
            } else {
                startGoogleVoice(from, pendingCommit);
            }
        } else {
            // permission_tag counts starts made without the permission, beginning at 1 and capped
            // at 5. Trace: calls reading 1, 2 and 3 only increment; the fourth reads 4, which is
            // above 3, so from then on the system voice input is used when available instead of
            // asking again.
            int permissionTag = MainProcessPreference.getInt(App.getInstance(), "permission_tag", 1);
            if (permissionTag > 3) {
                if (ime != null && VoiceInputSwitcher.isGoogleVoiceAvailable(ime)) {
                    startGoogleVoice(from, pendingCommit);
                    StatisticUtil.recordId(100783);
                    return;
                }

                StatisticUtil.recordId(100784);
            }
            if (permissionTag <= 4) {
                permissionTag++;
            }
            MainProcessPreference.putInt(App.getInstance(), "permission_tag", permissionTag);
            // Either requests the permission directly, starting voice input on grant, or opens the
            // permission activity when a guide should be shown; that second path does not start
            // voice input itself.
            if (!PermissionManager.getInstance().shouldShowGuide(new String[]{"android.permission.RECORD_AUDIO"}, "permission_voice_denied")) {
                requestPermissionAndStart(from, pendingCommit);
            } else {
                PermissionActivity.launch(App.getInstance(), new String[]{"android.permission.RECORD_AUDIO"});
            }
        }
    }

    /**
     * Requests the audio permission with request code 103 and, once granted, repeats the same
     * SDK-or-system choice as startVoiceInput; this callback handles only the grant.
     */
    private void requestPermissionAndStart(final int from, final boolean pendingCommit) {
        PermissionManager.getInstance().requestPermission(App.getInstance(), new PermissionCallback() {
            @Override
            public void onGranted() {
                if (ime != null && !isServiceEnabled() && VoiceInputSwitcher.isGoogleVoiceAvailable(ime)) {
                    startGoogleVoice(from, pendingCommit);
                } else if (isServiceEnabled()) {
                    startVoiceSdk(from, pendingCommit);
                } else {
                    startGoogleVoice(from, pendingCommit);
                }
            }
        }, PermissionHelper.AUDIO_PERMISSIONS, 103, true);
    }

    /**
     * Switches to the system voice input. The voice config is fetched first so a later start may
     * find the SDK service enabled; search boxes get a toast and no switch.
     */
    private void startGoogleVoice(int from, boolean pendingCommit) {
        if (DebugLog.DEBUG) {
            DebugLog.d("VoiceSDKManager", "use google voice");
        }
        VoiceConfigFetcher.fetchVoiceConfig();
        if (VoiceInputSwitcher.isSearchBoxEditor()) {
            ToastManager.getInstance().showToast(R.string.txt_voice_typing_cannot_be_useed, Toast.LENGTH_LONG);
            return;
        }
        if (ime != null && pendingCommit) {
            ime.controller.suggestionController.commitWord(ime.controller.inputState.currentSettings.current);
        }
        VoiceInputSwitcher.switchToVoiceInput(ime);
        // Values of from other than 0, 1 and 2 record no statistic.
        switch (from) {
            case 0:
                StatisticUtil.recordId(100711);
                break;
            case 1:
                StatisticUtil.recordId(100713);
                break;
            case 2:
                StatisticUtil.recordId(100715);
                break;
        }
    }

    /**
     * The SDK path is taken only with a network; otherwise it falls back to the system input. With
     * a network it switches the input view, starts recognition at once through startSdkInput(true)
     * and records the session start.
     */
    private void startVoiceSdk(int from, boolean pendingCommit) {
        if (NetworkUtils.isNetworkAvailable(App.getInstance())) {
            if (DebugLog.DEBUG) {
                DebugLog.d("VoiceSDKManager", "use voice sdk");
            }
            InputViewSwitcher.getInstance().toggleViewType(0);
            startSdkInput(true);
            VoiceInputSwitcher.reportVoiceSwitch();
            StatisticUtil.recordId(100423);
            reportSessionStart();
            switch (from) {
                case 0:
                    StatisticUtil.recordId(100710);
                    break;
                case 1:
                    StatisticUtil.recordId(100712);
                    break;
                case 2:
                    StatisticUtil.recordId(100714);
                    break;
            }
        } else {
            startGoogleVoice(from, pendingCommit);
        }
    }

    /**
     * Creates the SDK event manager and the voice view only when absent, so they last between
     * utterances until setMuted drops them. Returns false after recording a permission prompt if
     * RECORD_AUDIO is not granted (0 is PackageManager.PERMISSION_GRANTED), and the caller then
     * stops before marking input active.
     */
    private boolean initEventManager() {
        if (eventManager == null) {
            eventManager = EventManagerFactory.create(App.getInstance(), "asr");
            eventManager.registerListener(this);
        }
        if (view == null) {
            view = new VoiceInputView(App.getInstance());
            view.setPresenter(this);
        }
        view.showListening(false);
        int permission = android.support.v4.content.ContextCompat.checkSelfPermission(App.getInstance(), "android.permission.RECORD_AUDIO");
        if (permission != 0) {
            markPermissionShown();
            return false;
        }
        return true;
    }

    /**
     * Copies the last prompt time to the prev key before stamping the new one, then feeds the
     * counter that can turn off the audio prompt.
     */
    private static void markPermissionShown() {
        StatisticUtil.recordId(100480);
        MainProcessPreference.putBoolean(App.getInstance(), "key_voice_audio_permission_showed", true);
        long lastTimestamp = MainProcessPreference.getLong(App.getInstance(), "key_voice_audio_permission_timestamp", 0L);
        MainProcessPreference.putLong(App.getInstance(), "key_voice_audio_permission_prev_timestamp", lastTimestamp);
        MainProcessPreference.putLong(App.getInstance(), "key_voice_audio_permission_timestamp", System.currentTimeMillis());
        updateAudioPermissionCount();
    }

    private void postPauseMessage() {
        handler.sendEmptyMessage(960);
    }

    /**
     * Presenter start from the view: unlike the keyboard path, recognition waits behind the 962
     * check instead of starting at once.
     */
    @Override
    public final void start() {
        startSdkInput(false);
    }

    /**
     * Order matters: initEventManager must succeed before inputActive is set, and buildAsrParams
     * must run before startAsr, which does nothing while asrParams is null. endOfSpeech is cleared
     * so the next 960 pause shows the result again.
     */
    private void startSdkInput(boolean onInit) {
        if (debug) {
            DebugLog.d("VoiceSDKManager", "startVoiceSDKInput: ");
        }

        VoiceWordLogManager.getInstance().finishEditing(false);
        reportSessionPrepare();
        logVoice("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550", false);
        logVoice("startVoiceSDKInput: ", false);
        if (!initEventManager()) {
            return;
        }
        inputActive = true;
        view.showReady();
        buildAsrParams();
        startLogcat();
        if (onInit) {
            startAsr();
        } else {
            handler.sendEmptyMessage(962);
        }
        endOfSpeech = false;
        if (ime != null) {
            ime.controller.suggestionController.refreshSuggestions();
        }
    }

    /**
     * Sets up the file logger in the voice record directory only when the logcat switch is on;
     * debug builds pass a different priority value.
     */
    private void startLogcat() {
        if (!isLogcatEnabled()) {
            return;
        }
        LogConfigBuilder logConfig = Logcat.newConfigBuilder();
        logConfig.setDirectory(FileUtils.ensurePathExist(VoiceConstants.voiceRecordDir));
        logConfig.tag = "voicelogcat";
        if (debug) {
            logConfig.setPriority(63);
        } else {
            logConfig.setPriority(16);
        }
        logConfig.setType(63);
        Logcat.init(App.getInstance(), logConfig.build());
    }

    /**
     * asrFinished is cleared after sending, so the 962 check waits for this recognition's
     * asr.finish.
     */
    public final void startAsr() {
        if (eventManager == null || asrParams == null) {
            return;
        }
        if (DebugLog.DEBUG) {
            DebugLog.d("VoiceSDKManager", "asrStart : " + asrParams);
        }
        logVoice("asrStart param: " + asrParams + "," + "time:", false);
        eventManager.send("asr.start", asrParams, null, 0, 0);
        asrFinished = false;
    }

    /**
     * stopSent is set before the stop so the asr.exit that follows does not restart recognition.
     */
    public final void stopAsr() {
        if (eventManager == null || asrParams == null) {
            return;
        }
        if (DebugLog.DEBUG) {
            DebugLog.d("VoiceSDKManager", "asr stop");
        }
        stopSent = true;
        logVoice("asr stop : ", false);
        eventManager.send("asr.stop", new JSONObject().toString(), null, 0, 0);
    }

    /**
     * Collects the SDK options in a map and serialises it into asrParams. Example: pid "p" and url
     * "u" give JSON holding "pid":"p" and "decoder-server.url":"u" beside the fixed options, and
     * realtime-data is itself a JSON string nested inside the outer JSON.
     */
    private void buildAsrParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("dec-type", 1);
        params.put("nlu", "enable");
        // Debug builds ask the SDK for the audio data and an output file.
        if (debug) {
            params.put("accept-audio-data", true);
            params.put("outfile", "/sdcard/out.pcm");
        }
        params.put("vad.endpoint-timeout", 3000);
        String mPid = pid;
        String mUrl = url;
        // A missing pid or url switches the keyboard to the system voice input, but the parameters
        // below are still built with those values.
        if (TextUtils.isEmpty(mPid) || TextUtils.isEmpty(mUrl)) {
            VoiceInputSwitcher.switchToVoiceInput(ime);
            StringBuilder sb = new StringBuilder();
            sb.append("VoiceSDKManager").append(" ").append("initMap()...")
                    .append("url or pid is null. mPid = " + mPid + " mUrl = " + mUrl);
        }
        params.put("decoder", 0);
        params.put("decoder-server.url", mUrl);
        params.put("pid", mPid);
        params.put("key", "YOUR_ASR_APP_KEY");
        params.put("decoder-server.app", VoiceConstants.packageName);
        params.put("decoder-server.uid", AlredorMultiProcessPreference.getUserId(App.getInstance()));
        params.put("log_level", 0);
        LogUtil.setLogLevel(0);
        params.put("vad", "dnn");
        params.put("mic.volume-freq", 2);
        try {
            if (ime != null) {
                EditorInfo info = ime.getCurrentInputEditorInfo();
                // 0x400000ff keeps EditorInfo's action bits (IME_MASK_ACTION, 0xff) and
                // IME_FLAG_NO_ENTER_ACTION (0x40000000) and drops the other option flags.
                int imeAction = info.imeOptions & 0x400000ff;
                // The test is exact equality, so only a field whose sole flag is multi-line
                // reports no action; a multi-line field that also has an auto-correct flag keeps
                // its action.
                if ((info.inputType & InputType.TYPE_MASK_FLAGS) == InputType.TYPE_TEXT_FLAG_MULTI_LINE) { // 判断是否为多行（文本框）
                    imeAction = 0;
                }
                // Describes the host app and field to the server; a JSONException skips only this
                // block, and the remaining parameters are still built.
                JSONObject realtimeData = new JSONObject();
                realtimeData.put("app_version", 449);
                realtimeData.put("system_version", Build.VERSION.SDK_INT);
                realtimeData.put("os", "facemoji-android");
                realtimeData.put("app", info.packageName);
                realtimeData.put("input_type", info.inputType);
                realtimeData.put("input_action", imeAction);
                params.put("realtime-data", realtimeData.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject json = new JSONObject(params);
        asrParams = json.toString();
    }

    /**
     * Pauses the current session and does nothing unless input is active. A paused word is kept,
     * and stopping waits 2 s through message 961, which replaces any earlier pending 961;
     * otherwise recognition stops now and, when isFast, the recognised text is committed and
     * cleared immediately.
     */
    @Override
    public final void setActive(boolean isFast) {
        if (!inputActive) {
            return;
        }
        if (debug) {
            DebugLog.d("VoiceSDKManager", "pauseVoiceSDKInput: ");
        }
        logVoice("pauseVoiceSDKInput: ", false);
        inputActive = false;
        if (view != null) {
            view.showError();
        }
        if (voiceInput.paused) {
            handler.removeMessages(961);
            handler.sendEmptyMessageDelayed(961, 2000);
        } else {
            pendingCommit = false;
            if (eventManager != null) {
                stopAsr();
            }
            if (isFast) {
                if (ime != null) {
                    commitPartialText();
                }
                if (voiceInput != null) {
                    voiceInput.reset();
                }
            }
        }
    }

    /**
     * Discards the word without committing; speechEnded makes later partial results and the commit
     * in asr.finish be skipped.
     */
    public final void cancelVoiceInput() {
        if (voiceInput != null) {
            voiceInput.reset();
        }
        inputActive = false;
        pendingCommit = false;
        speechEnded = true;
        if (eventManager != null) {
            stopAsr();
        }
    }

    /**
     * Ends the session: flushes stats, posts a pause, commits the text unless isMute, then shows
     * the view's final state and drops the view and the event manager, so the next start builds
     * fresh ones. When the word was paused, the last committed text is written back as its input
     * before committing.
     */
    @Override
    public final void setMuted(boolean isMute) {
        if (debug) {
            DebugLog.d("VoiceSDKManager", "finishVoiceSDKInput: " + isMute);
        }
        inputActive = false;
        pendingCommit = false;
        speechEnded = true;
        if (ime != null) {
            ime.controller.suggestionController.resetComposer();
        }

        if (stats.isValid()) {
            stats.report();
        }
        stats.reset();
        postPauseMessage();
        if (!isMute) {
            if (voiceInput.paused) {
                voiceInput.input = lastCommitText;
            }
            if (ime != null) {
                commitPartialText();
            }
        }
        voiceInput.reset();
        if (view != null) {
            view.showProgress(isMute);
            view = null;
        }
        if (eventManager != null) {
            // A stop sent before asr.finish arrived is counted separately.
            if (!asrFinished) {
                StatisticUtil.recordId(100741);
            }
            stopAsr();
            eventManager.unregisterListener(this);
            eventManager = null;
        }
        logcatEnabled = null;
    }

    /**
     * Debug-only: writes the last serial number and committed text to a file named by the current
     * millis in the voice directory, or toasts when either is empty.
     */
    @Override
    public final void stop() {
        if (!debug) {
            return;
        }
        if (TextUtils.isEmpty(serialNumber) || TextUtils.isEmpty(commitText)) {
            ToastManager.getInstance().showToast("empty !!", Toast.LENGTH_SHORT);
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("sn : ").append(serialNumber).append("\n").append(" commitText : ").append(commitText);
        String fileName = System.currentTimeMillis() + ".txt";
        try {
            boolean result = FileUtils.saveTextToStorage(VoiceConstants.snandVoiceDir + fileName, sb.toString());
            if (result) {
                ToastManager.getInstance().showToast("saved success !! sn : " + serialNumber + "\uff0c" + " commitText : " + commitText, Toast.LENGTH_SHORT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the gap since the previous ready event when it is at most 1800 ms: readies 1200 ms
     * apart record 1200, 2500 ms apart record nothing.
     */
    @Override
    public void onReadyForSpeech(Bundle params) {
        if (DebugLog.DEBUG) {
            DebugLog.d("VoiceSDKManager", "onReadyForSpeech");
        }
        long now = System.currentTimeMillis();
        if (readyTime != 0) {
            int diff = (int) (now - readyTime);
            if (DebugLog.DEBUG) {
                DebugLog.d("VoiceSDKManager", "ready interval : " + diff);
            }
            logVoice("ready partial : " + diff + "," + "time: ", false);
            if (diff <= 1800) {
                StatisticUtil.recordIntValue(200515, diff);
            }
        }
        readyTime = now;

        // Counter shared with updateAudioPermissionCount: negative values count permission
        // prompts, positive ones count ready events. While the prompt is off, a negative count
        // restarts at 1 and a count of 5 turns the prompt back on; while it is on, each ready
        // event resets the count to 0.
        if (!MainProcessPreference.getBoolean(App.getInstance(), "key_voice_audio_should_shown", true)) {
            int count = MainProcessPreference.getInt(App.getInstance(), "key_voice_audio_permission_status_count", 0);
            if (count >= 0) {
                count++;
            } else {
                count = 1;
            }

            if (count >= 5) {
                MainProcessPreference.putBoolean(App.getInstance(), "key_voice_audio_should_shown", true);
            }
            MainProcessPreference.putInt(App.getInstance(), "key_voice_audio_permission_status_count", count);
        } else {
            MainProcessPreference.putInt(App.getInstance(), "key_voice_audio_permission_status_count", 0);
        }
    }

    /**
     * Starts an utterance: flushes the previous stats, then, unless the word is paused, times the
     * session, replaces voiceInput and captures the cursor and the text around it as context for
     * the new word.
     */
    @Override
    public void onBeginningOfSpeech() {
        if (DebugLog.DEBUG) {
            DebugLog.d("VoiceSDKManager", "onBeginningOfSpeech");
        }
        if (stats.isValid()) {
            stats.report();
        }
        stats.reset();
        speechBegun = false;
        if (voiceInput.paused) {
            return;
        }

        TimeManager manager = TimeManager.Holder.getInstance();
        if (PerformanceSwitch.isPerformanceEnabled()) {
            manager.startTiming("voice_total");
        }

        speechStartTime = System.currentTimeMillis();

        StatisticUtil.recordId(100635);
        hasPartial = false;
        handler.removeMessages(960);
        if (ime != null) {
            inputLogic = ime.getSuggestionState();
            if (committing) {
                commitPartialText();
                pendingCommit = false;
            }
            // startCursorPos keeps the utterance start, while cursorPos follows each update of the
            // composing word.
            cursorPos = inputLogic.getSelectionStart();
            startCursorPos = cursorPos;
            voiceInput = new SuggestedWord();
            InputConnection connection = inputLogic.getInputConnection();
            CharSequence precedingChars = connection != null ? connection
                    .getTextBeforeCursor(30, 0) : null;
            // Take the last word before the cursor, together with the spaces after it
            String before = null;
            if (!TextUtils.isEmpty(precedingChars)) {
                boolean space = false;
                int len = precedingChars.length();
                // Scans the up to 30 characters back from the cursor. Without trailing spaces it
                // stops at the first character that is neither a space nor accepted by
                // isLetterNotPi and keeps it, so "a,b" gives ",b" when b is accepted and the comma
                // is not; if the scan runs out, all of the text is kept. With trailing spaces it
                // keeps them plus the one character before them, so "ab  " gives "b  ", but leaves
                // out a newline, so "x\n  " gives "  ".
                for (int i = 0; i < len; ++i) {
                    char ch = precedingChars.charAt(len - i - 1);
                    if (space && ' ' != ch) {
                        if ('\n' == ch) {
                            before = precedingChars.subSequence(len - i, len)
                                    .toString();
                        } else {
                            before = precedingChars.subSequence(len - i - 1, len)
                                    .toString();
                        }
                        break;
                    } else {
                        if (!InputTextUtils.isLetterNotPi(ch) && ' ' != ch) {
                            before = precedingChars.subSequence(len - i - 1, len)
                                    .toString();
                            break;
                        }
                        if (' ' == ch) {
                            space = true;
                        }
                    }
                    if (i == len - 1) {
                        before = precedingChars.toString();
                    }
                }
            }
            voiceInput.before = before;
            String after = null;
            after = inputLogic.getWordAt(after);
            voiceInput.after = after;
            if (view != null) {
                view.showHint();
            }
            // Clearing stopSent lets asr.exit restart recognition again for this utterance.
            stopSent = false;
        }
    }

    /**
     * Commits voiceInput through the input handler, finishes composing and tells the listener;
     * empty input or no IME does nothing. voiceInput is not reset here, so the callers in this
     * class reset or replace it afterwards.
     */
    public final void commitPartialText() {
        if (ime != null && voiceInput != null
                && !TextUtils.isEmpty(voiceInput.input)) {
            ime.controller.inputHandler.onSuggestedWordInput(voiceInput);
            if (inputLogic != null) {
                inputLogic.finishComposing();
            }
            notifyResult(voiceInput);
        }
    }

    /**
     * Maps the SDK volume to 0..1 for the view: 2000 or more gives 1, 8 up to 2000 scales linearly
     * (1000 gives 0.5), below 8 gives 0.
     */
    @Override
    public void onRmsChanged(float rmsdB) {
        float volume = 0;
        if (rmsdB >= 2000) {
            volume = 1;
        } else {
            if (rmsdB >= 8) {
                volume = rmsdB / 2000;
            }
        }
        if (view != null) {
            view.showVolume(volume);
        }
    }

    @Override
    public void onEndOfSpeech() {
        if (DebugLog.DEBUG) {
            DebugLog.d("VoiceSDKManager", "onEndOfSpeech");
        }
        // Only stops the 960 pause from showing the result.
        endOfSpeech = true;
    }

    /**
     * The SDK delivers partial and final results through onEvent, so these callbacks stay empty.
     */
    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onError(int error) {
    }

    @Override
    public void onResults(Bundle results) {
    }

    /**
     * Called from asr.finish unless speech has ended: commits the recognised word, keeps its
     * output for the dump in stop(), resets it and reads the cursor again so the next partial
     * compares against the new position.
     */
    private void commitVoiceText() {
        pendingCommit = false;
        committing = true;
        SuggestedWord voiceInput = this.voiceInput;
        committing = false;
        if (voiceInput != null && !TextUtils.isEmpty(voiceInput.input)) {
            String input = voiceInput.input;
            commitPartialText();
            if (debug) {
                ToastManager.getInstance().showToast("commitText finished : " + voiceInput.output, Toast.LENGTH_SHORT);
            }
            commitText = voiceInput.output;
            voiceInput.reset();
            logVoice("Commit VoiceText input : " + input + ", output: " + commitText + ",time: ", true);
        }
        if (inputLogic != null) {
            cursorPos = inputLogic.getSelectionStart();
        }
    }


    /**
     * The Bundle overload from RecognitionListener only logs; SDK events arrive through the string
     * overload.
     */
    @Override
    public void onEvent(int eventType, Bundle params) {
        if (DebugLog.DEBUG) {
            DebugLog.d("VoiceSDKManager", "onEvent");
        }
    }

    /**
     * A view exists only from initEventManager until setMuted; refreshConfig uses this to avoid
     * reloading during a session.
     */
    public final boolean hasPresenter() {
        return view != null;
    }


    /**
     * Does nothing without a view. Shows listening again, optionally clears the word, and if input
     * is active stops recognition without committing.
     */
    public final void restoreInput(boolean reset) {
        if (!hasPresenter()) {
            return;
        }
        if (DebugLog.DEBUG) {
            DebugLog.d("VoiceSDKManager", "restore: ");
        }
        if (view != null) {
            view.showListening(true);
        }
        if (reset && voiceInput != null) {
            voiceInput.reset();
        }
        if (inputActive) {
            pendingCommit = false;
            inputActive = false;
            stopAsr();
            if (view != null) {
                view.showError();
            }
        }
    }

    /**
     * Counts consecutive permission prompts as negative values: a positive count restarts at -1,
     * otherwise it decreases, and at -5 the audio prompt is turned off. Trace from 0: -1, -2, -3,
     * -4, then -5 turns it off. While the prompt is off the count is reset to 0.
     */
    private static void updateAudioPermissionCount() {
        if (MainProcessPreference.getBoolean(App.getInstance(), "key_voice_audio_should_shown", true)) {
            int count = MainProcessPreference.getInt(App.getInstance(), "key_voice_audio_permission_status_count", 0);
            if (count > 0) {
                count = -1;
            } else {
                count--;
            }

            if (count <= -5) {
                MainProcessPreference.putBoolean(App.getInstance(), "key_voice_audio_should_shown", false);
            }
            MainProcessPreference.putInt(App.getInstance(), "key_voice_audio_permission_status_count", count);
        } else {
            MainProcessPreference.putInt(App.getInstance(), "key_voice_audio_permission_status_count", 0);
        }
    }

    /**
     * Dispatches SDK events by name; the names are distinct, so only the matching branch runs, and
     * a return inside a branch ends the whole call.
     */
    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {

        // asr.ready and asr.begin clear speechEnded so results of the new recognition are accepted
        // again.
        if (name.equals("asr.ready")) {
            speechEnded = false;
            DebugLog.d("VoiceSDKManager", "SpeechConstant.CALLBACK_EVENT_ASR_READY");
            logVoice("SpeechConstant.CALLBACK_EVENT_ASR_READY : ", false);
            onReadyForSpeech(null);
        }
        if (name.equals("asr.begin")) {
            speechEnded = false;
            DebugLog.d("VoiceSDKManager", "SpeechConstant.CALLBACK_EVENT_ASR_BEGIN");
            logVoice("SpeechConstant.CALLBACK_EVENT_ASR_BEGIN : ", false);
            onBeginningOfSpeech();
        }
        // asr.sn carries the session serial number, which is passed with the model to the
        // listener's onTextRecognized.
        if (name.equals("asr.sn")) {
            DebugLog.d("VoiceSDKManager", "SpeechConstant.CALLBACK_EVENT_ASR_SERIALNUMBER : " + params);
            try {
                if (TextUtils.isEmpty(params)) {
                    return;
                }
                JSONObject object = new JSONObject(params);
                serialNumber = object.optString("sn");
                logVoice("SpeechConstant.CALLBACK_EVENT_ASR_SERIALNUMBER : " + serialNumber + "," + "time: ", false);
                if (debug) {
                    ToastManager.getInstance().showToast("sn get : " + serialNumber, Toast.LENGTH_SHORT);
                }

                if (resultListener != null) {
                    resultListener.onTextRecognized(serialNumber, model);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The raw volume value drives the level meter through onRmsChanged.
        if (name.equals("asr.volume")) {
            try {
                if (TextUtils.isEmpty(params)) {
                    return;
                }
                JSONObject object = new JSONObject(params);
                int current = object.optInt("volume");
                int percent = object.optInt("volume-percent");
                onRmsChanged(current);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (name.equals("asr.end")) {
            DebugLog.d("VoiceSDKManager", "SpeechConstant.CALLBACK_EVENT_ASR_END");
            logVoice("SpeechConstant.CALLBACK_EVENT_ASR_END: ", false);
            onEndOfSpeech();
            if (speechEnded) {
                return;
            }
        }
        if (name.equals("asr.partial")) {
            try {
                if (TextUtils.isEmpty(params)) {
                    return;
                }
                JSONObject object = new JSONObject(params);
                DebugLog.d("VoiceSDKManager", "SpeechConstant.CALLBACK_EVENT_ASR_PARTIAL, params : " + object.toString());
                // Results typed third_result are ignored; all others carry best_result.
                if (!object.optString("result_type").equals("third_result")) {
                    String results = object.optString("best_result");
                    DebugLog.d("VoiceSDKManager", "partial: " + results);
                    logVoice("CALLBACK_EVENT_ASR_PARTIAL best_result : " + results + "," + "time: ", false);
                    // After a cancel, error or exit no partial text is shown.
                    if (speechEnded) {
                        return;
                    }
                    if (!TextUtils.isEmpty(results)) {
                        if (!TextUtils.isEmpty(results)) {
                            // The first non-empty partial of an utterance records the first-result
                            // statistics and stops the total timer; lastPartialTime is zeroed so
                            // no interval is measured for it.
                            if (!hasPartial) {
                                StatisticUtil.recordId(100636);
                                StatisticUtil.recordValue(200545, serialNumber);
                                TimeManager manager = TimeManager.Holder.getInstance();
                                if (PerformanceSwitch.isPerformanceEnabled()) {
                                    manager.stopTiming("voice_total");
                                }
                                hasPartial = true;
                                lastPartialTime = 0;
                            }
                            // While paused the text is only stored, to be committed later by
                            // message 961 or setMuted.
                            if (voiceInput.paused) {
                                voiceInput.input = results;
                                pendingCommit = true;
                            } else {
                                // If the cursor moved since the last update or the word is marked
                                // deprecated, the word is dropped and nothing is shown.
                                if ((inputLogic != null && cursorPos != inputLogic
                                        .getSelectionStart())
                                        || voiceInput.deprecated) {
                                    pendingCommit = false;
                                    voiceInput.reset();
                                } else {
                                    // The interval between partials is recorded in whole seconds:
                                    // 2500 ms records 2.
                                    if (lastPartialTime != 0) {
                                        int diff = (int) (System.currentTimeMillis() - lastPartialTime);
                                        if (DebugLog.DEBUG) {
                                            DebugLog.d("VoiceSDKManager", "partial interval : " + diff);
                                        }
                                        logVoice("partial interval : " + diff + "," + "time: ", false);
                                        StatisticUtil.recordIntValue(200516, diff / 1000);
                                    }
                                    lastPartialTime = System.currentTimeMillis();

                                    // Updates the composing word in the editor and remembers the
                                    // cursor it leaves, -1 when no editor state was captured.
                                    voiceInput.input = results;
                                    pendingCommit = true;
                                    ime.controller.inputHandler
                                            .onUpdateSuggestedWord(voiceInput);
                                    if (inputLogic != null) {
                                        cursorPos = inputLogic
                                                .getSelectionStart();
                                    } else {
                                        cursorPos = -1;
                                    }
                                }
                            }
                        }
                    }
                    if (ime != null) {
                        ime.controller.suggestionController.refreshSuggestions();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // asr.finish ends one recognition: asrFinished releases the 962 check, the error fields
        // choose the handling, and the finally block records durations and commits the word unless
        // speech has ended, even when params are empty or fail to parse.
        if (name.equals("asr.finish")) {
            DebugLog.d("VoiceSDKManager", "SpeechConstant.CALLBACK_EVENT_ASR_FINISH");
            DebugLog.d("VoiceSDKManager", "finsih:" + params);
            logVoice("SpeechConstant.CALLBACK_EVENT_ASR_FINISH params: " + params + "," + "time: ", false);
            asrFinished = true;
            try {
                if (TextUtils.isEmpty(params)) {
                    return;
                }
                JSONObject object = new JSONObject(params);
                int errorCode = object.optInt("error");
                int subErrorCode = object.optInt("sub_error");

                serialNumber = object.optJSONObject("origin_result").optString("sn");
                DebugLog.d("VoiceSDKManager", "result: " + object.toString());
                // Sub-errors 3101 and 3102 are logged and the session paused; error 6 gets a
                // too-long toast; 0 and 7 need nothing; any other code ends the session.
                if (subErrorCode == 3101 || subErrorCode == 3102) {
                    VoiceStats.logInput(errorCode, subErrorCode, isErrorWithSnEnabled(), serialNumber);
                    postPauseMessage();
                } else if (errorCode == 6) {
                    ToastManager.getInstance().showToast("Oops, the speech is too long.", Toast.LENGTH_SHORT);
                    VoiceStats.logInput(errorCode, subErrorCode, isErrorWithSnEnabled(), serialNumber);
                } else if (errorCode == 0 || errorCode == 7) {
                    // no error to handle
                } else {
                    if (DebugLog.DEBUG) {
                        DebugLog.d("VoiceSDKManager", "onError : " + errorCode + ", subError : " + subErrorCode);
                    }
                    notifyError();
                    logVoice("onError : " + errorCode + "," + "subError : " + subErrorCode + ", time : ", false);

                    StatisticUtil.recordValue(200309, errorCode
                            + "/" + InputViewSwitcher.getInstance().getCurrentPackageName());
                    VoiceStats.logInput(errorCode, subErrorCode, isErrorWithSnEnabled(), serialNumber);

                    // setMuted(false) commits the text and sets speechEnded, so the commit in
                    // finally is skipped afterwards.
                    setMuted(false);

                    if (VoiceInputSwitcher.isSearchBoxEditor()) {
                        ToastManager.getInstance().showToast(R.string.txt_voice_typing_cannot_be_useed, Toast.LENGTH_LONG);
                    } else {
                        if (ime != null && VoiceInputSwitcher.isGoogleVoiceAvailable(ime)) {
                            StatisticUtil.recordId(100785);
                        }

                        VoiceInputSwitcher.switchToVoiceInput(ime);
                    }

                    // Error 3 with sub-error 3001 to 3007 and error 9 are recorded as permission
                    // prompts; the listed codes record one shared statistic.
                    switch (errorCode) {
                        case 3:
                            if (subErrorCode >= 3001 && subErrorCode <= 3007) {
                                markPermissionShown();
                            }
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 10:
                            StatisticUtil.recordId(100422);
                            break;
                        case 9:
                            markPermissionShown();
                            break;
                        default:
                            break;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Durations are recorded in whole seconds and their start times zeroed so a second
                // finish does not count them again.
                if (lastPartialTime != 0) {
                    StatisticUtil.recordIntValue(200517, (int) (System
                            .currentTimeMillis() - lastPartialTime) / 1000);
                    lastPartialTime = 0;
                }
                if (speechStartTime != 0) {
                    StatisticUtil.recordIntValue(200522, (int) (System
                            .currentTimeMillis() - speechStartTime) / 1000);
                    speechStartTime = 0;
                }
                if (!speechEnded) {
                    commitVoiceText();
                }
            }
        }
        // asr.error marks speech ended and tells the listener; recognition is not stopped here.
        if (name.equals("asr.error")) {
            speechEnded = true;
            notifyError();
            DebugLog.d("VoiceSDKManager", "SpeechConstant.CALLBACK_EVENT_ASR_ERROR");
            logVoice("SpeechConstant.CALLBACK_EVENT_ASR_ERROR params: " + params + "," + "time: ", false);
        }
        if (name.equals("asr.exit")) {
            DebugLog.d("VoiceSDKManager", "SpeechConstant.CALLBACK_EVENT_ASR_EXIT");
            speechEnded = true;
            logVoice("SpeechConstant.CALLBACK_EVENT_ASR_EXIT: ", false);
            // When the SDK exits without stopAsr having been called, recognition is started again,
            // keeping listening continuous.
            if (!stopSent) {
                startAsr();
            }
        }
        if (name.equals("asr.cancel")) {
            DebugLog.d("VoiceSDKManager", "SpeechConstant.CALLBACK_EVENT_ASR_CANCEL");
            logVoice("SpeechConstant.CALLBACK_EVENT_ASR_CANCEL: ", false);
        }
        if (name.equals("asr.loaded")) {
            DebugLog.d("VoiceSDKManager", "SpeechConstant.CALLBACK_EVENT_ASR_LOADED");
            logVoice("SpeechConstant.CALLBACK_EVENT_ASR_LOADED: ", false);
        }
        if (name.equals("asr.unloaded")) {
            DebugLog.d("VoiceSDKManager", "SpeechConstant.CALLBACK_EVENT_ASR_UNLOADED");
            logVoice("SpeechConstant.CALLBACK_EVENT_ASR_UNLOADED: ", false);
        }
        if (name.equals("asr.long-speech.finish")) {
            DebugLog.d("VoiceSDKManager", "SpeechConstant.CALLBACK_EVENT_ASR_LONG_SPEECH");
            logVoice("SpeechConstant.CALLBACK_EVENT_ASR_LONG_SPEECH: ", false);
        }
    }

    /**
     * Reads the switch again at most every 5 minutes; the initial time -1 makes the first call
     * read it, and Math.abs also forces a read if the clock moves back by more than 5 minutes.
     * Only the value "1" enables it.
     */
    private boolean isErrorWithSnEnabled() {
        long currentTime = System.currentTimeMillis();
        long duration = 5 * 60 * 1000;
        if (Math.abs(currentTime - errorSnSwitchTime) > duration) {
            errorSnSwitch = AlredorMultiProcessPreference.getStringPreference(App.getInstance().getApplicationContext(), "voice_error_with_sn_switch", "0");
            errorSnSwitchTime = currentTime;
        }
        return errorSnSwitch.equals("1");
    }

    /**
     * Reads the switch once and caches it until setMuted clears it.
     */
    private boolean isLogcatEnabled() {
        if (logcatEnabled == null) {
            logcatEnabled = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_voice_logcat_switch", false);
        }
        return logcatEnabled;
    }

    /**
     * Appends the current time in milliseconds to the message, so texts ending in "time:" are
     * followed by the timestamp; realtime is passed on to write.
     */
    public final void logVoice(String log, boolean realtime) {
        if (!isLogcatEnabled()) {
            return;
        }
        log += System.currentTimeMillis();
        Logcat.getInstance().newEntry()
                .tag("VoiceSDKManager")
                .message(log)
                .write(realtime);
    }

    public final void reportSessionStart() {
        StatisticUtil.recordValue(200553, buildStatsKey());
    }

    private void reportSessionPrepare() {
        StatisticUtil.recordValue(200554, buildStatsKey());
    }

    /**
     * Joins model, locales and dictionary language with slashes; if joinLocales gives "en&fr",
     * model "m" and dictionary "en" give "m/en&fr/en", and an unset model appears as "null".
     */
    public final String buildStatsKey() {
        String localeKey = VoiceLanguageUtils.joinLocales("&");
        String dictKey = VoiceLanguageUtils.getDictLanguage();
        String key = model + "/" + localeKey + "/" + dictKey;
        return key;
    }

    private void notifyResult(SuggestedWord suggestedWord) {
        if (resultListener != null) {
            resultListener.onSuggestionPicked(suggestedWord);
        }
    }

    private void notifyError() {
        if (resultListener != null) {
            resultListener.onVoiceCancelled();
        }
    }

    /**
     * Updates both the in-memory flag that refreshConfig reads and the stored preference.
     */
    public final void setDynamicConfigChanged(boolean changed) {
        dynamicConfigChanged = changed;
        AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_voice_dynamic_config_changed", changed);
    }

    /**
     * Set by refreshConfig from the cached config and read by buildAsrParams.
     */
    public String pid;
    public String url;

    /**
     * Set while this manager listens to a sensor; the IME unregisters it and clears the field when
     * it is destroyed.
     */
    public SensorManager sensorManager;
    public boolean keepShowing;
    public boolean orientationChanged;
    public boolean keyboardShown;

    public final void setKeyboardShown(boolean shown) {
        keyboardShown = shown;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
