/*
 * Implements the keyboard's input method service. The constructor wires process-wide registries.
 * onCreate builds the settings, the preference listeners and the theme state, and onDestroy tears
 * them down again. Each showing passes through onStartInput, onCreateInputView, onStartInputView
 * and onWindowShown, then onFinishInputView, onFinishInput and onWindowHidden; sessionInfo and
 * sceneContext carry timing and scene data between these calls for statistics. The nested
 * ImeHandler runs suggestion, shift-state and keyboard-reload work as numbered messages, and the
 * finish callbacks are deferred while message 1 is queued. setCustomInputConnection installs a
 * synthetic EditorInfo and connection for in-keyboard editors, and the overridden getters then
 * return them.
 */
package com.baidu.simeji;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.inputmethodservice.ExtractEditText;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import bolts.Task;

import app.context.AppContext;
import app.context.ImeContext;
import app.context.InputMethodHelper;
import app.context.registry.ImeContextRegistry;
import app.suggestion.InputViewRegistry;

import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.keyboard.internal.KeyboardState;
import com.android.inputmethod.latin.InputController;
import com.android.inputmethod.latin.SuggestionSource;
import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.android.inputmethod.latin.utils.LocaleLayoutUtils;
import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.android.inputmethod.latin.utils.ViewLayoutUtils;
import com.android.inputmethod.latin.Dictionary;
import com.baidu.facemoji.util.DataCollectionHelper;
import com.baidu.global.lib.task.Task2;
import com.baidu.alredor.clipboard.ClipboardItem;
import com.baidu.simeji.common.AppendSwitch;
import com.baidu.simeji.common.context.ThemeContextHelper;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.redpoint.RedPointManager;
import com.baidu.alredor.common.statistic.ActionStatistic;
import com.baidu.alredor.common.statistic.KeyboardTracker;
import com.baidu.alredor.common.statistic.PerformanceSwitch;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.common.tracker.TimeTracker;
import com.baidu.simeji.common.upgrade.UpgradeManager;
import com.baidu.simeji.common.util.PackageUtils;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.simeji.common.util.InputSessionUtils;
import com.baidu.alredor.common.util.RegionManager;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.debug.input.ImeLifecycleTimer;
import com.baidu.simeji.debug.input.TimeManager;
import com.baidu.alredor.dictionary.DictionaryConfig;
import com.baidu.simeji.dictionary.log.output.EmptyOutputEntry;
import com.baidu.simeji.dictionary.log2.SessionLogHelper;
import com.baidu.simeji.dictionary.log.session.SessionLogWriter;
import com.baidu.simeji.dictionary.log.session.WordLogUploader;
import com.baidu.alredor.dictionary.voicelog.VoiceWordLogManager;
import com.baidu.simeji.dictionary.manager.DictionaryManager;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.simeji.egg.EggManager;
import com.baidu.simeji.egg.EggServerData;
import com.baidu.simeji.egg.EggsDataManager;
import com.baidu.simeji.inputmethod.InputMediator;
import com.baidu.simeji.inputmethod.EmojiTranslateHelper;
import com.baidu.simeji.inputmethod.InputSession;
import com.baidu.simeji.inputmethod.InputStateHolder;
import com.baidu.simeji.inputmethod.RegisterReceiversTask;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.alredor.inputview.CandidateViewManager;
import com.baidu.simeji.inputview.InputView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.simeji.inputview.candidate.CandidateMenuView;
import com.baidu.simeji.inputview.convenient.emoji.EmojiManager;
import com.baidu.simeji.inputview.convenient.emoji.EmojiResourceUpdater;
import com.baidu.simeji.inputview.SkinResourceCheckTask;
import com.baidu.simeji.inputview.ZipThemeCheckTask;
import com.baidu.alredor.inputview.convenient.emoji.filter.EmojiSceneFactory;
import com.baidu.alredor.inputview.convenient.font.MushroomFont;
import com.baidu.alredor.inputview.convenient.gif.data.HahamojiShareContentManager;
import com.baidu.alredor.inputview.convenient.gif.data.EmojiHintContinuation;
import com.baidu.alredor.inputview.convenient.gif.data.LocalGifLoader;
import com.baidu.alredor.inputview.convenient.gif.data.ProviderRefreshCallable;
import com.baidu.alredor.inputview.convenient.spoof.StickerCategory;
import com.baidu.alredor.keyboard.emoji.RecentEmojiCache;
import com.baidu.simeji.monitor.FrameMonitor;
import com.baidu.simeji.packagefilter.PackageFilter;
import com.baidu.simeji.plutus.PlutusProxy;
import com.baidu.simeji.plutus.business.offset.ScreenOffsetHelper;
import com.baidu.simeji.plutus.business.popup.SearchSuggestionPopup;
import com.baidu.simeji.popupwindow.update.UpdateManager;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.alredor.preferences.MultiPreferenceCache;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.preferences.AlredorPreference;
import com.baidu.alredor.skins.entry.ResourceSkinEntry;
import com.baidu.simeji.sticker.manager.StickerRedPointManager;
import com.baidu.alredor.sync.SaveUserSceneTask;
import com.baidu.alredor.theme.ApkTheme;
import com.baidu.simeji.theme.DynamicTheme;
import com.baidu.alredor.theme.SkinTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.theme.ZipCustomTheme;
import com.baidu.simeji.util.AreaUtils;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.util.EmailSuggestUtils;
import com.baidu.alredor.util.SceneMonitor;
import com.baidu.alredor.util.abtest.AbTestManager;
import com.baidu.simeji.voice.VoiceConfigFetcher;
import com.baidu.simeji.voice.VoiceInputSwitcher;
import com.baidu.alredor.voice.VoiceSDKManager;
import com.baidu.alredor.voice.VoiceStatsIdleHandler;
import com.baidu.alredor.widget.keyboardialog.KeyboardDialogManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.alredor.keyboardbridge.ImeCallbackAdapter;
import com.c.c.SubRegistry;
import com.c.c.SuggestionHandlerSub;
import com.lantavel.core.ime.api.ImeHolder;
import com.lantavel.core.bridge.CoreRegistry;
import com.zalbetia.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.alredor.Disposable;
import com.baidu.alredor.DisposeListenerRegistry;
import com.baidu.alredor.KeyboardEvents;
/**
 * Input method implementation for Qwerty'ish keyboard.
 */
public class AlredorIME extends InputMethodService {
    /**
     * Static, so onWindowHidden reads the value written by the most recent onStartInputView, even
     * across service instances in the same process.
     */
    public static boolean shareActive;
    /**
     * Written from info.inputType in onStartInputView only when the main keyboard view exists;
     * otherwise the previous value stays.
     */
    public static int lastInputType;
    public static boolean sessionEnabled = true;
    private static final String TAG = AlredorIME.class.getSimpleName();

    /**
     * Each registered listener receives newSelStart and newSelEnd from every onUpdateSelection,
     * after the suggestion update and in insertion order.
     */
    public interface SelectionListener {
        void onSelectionChanged(int st, int ed);
    }

    /**
     * Posted to the worker pool as networkCheckTask on every onStartInputView. Because the service
     * is held through a WeakReference, a queued task does not keep it reachable, and run does
     * nothing once it has been collected.
     */
    static final class WifiCheckRunnable implements Runnable {
        private WeakReference<AlredorIME> imeRef;

        public WifiCheckRunnable(AlredorIME ime) {
            imeRef = new WeakReference<AlredorIME>(ime);
        }

        @Override
        public void run() {
            AlredorIME alredorIME = imeRef.get();
            if (alredorIME != null) {
                NetworkUtils.isWifi(alredorIME.getApplicationContext());
            }
        }
    }

    /**
     * Non-null only while setCustomInputConnection has installed a synthetic editor;
     * getCurrentInputEditorInfo returns it in place of the framework's EditorInfo.
     */
    public EditorInfo currentEditorInfo;
    /**
     * Created in onCreate when absent, then cleared and set to null in onDestroy, so adding a
     * listener outside that span throws NullPointerException.
     */
    public ArrayList<SelectionListener> selectionListeners;
    //输入场景的context
    private String sceneContext;

    /**
     * Synthetic EditorInfo objects for the three custom editor kinds; each init method builds its
     * object once and later switches reuse it.
     */
    private EditorInfo recommendEditorInfo;
    private EditorInfo translateEditorInfo;
    private EditorInfo searchEditorInfo;
    /**
     * Connection override paired with currentEditorInfo. setCustomInputConnection stores whatever
     * it receives, and null makes getCurrentInputConnection fall back to the framework connection.
     */
    private InputConnection currentConnection;

    /**
     * Built lazily by getPackageFilter and set back to null in onFinishInputView, so each input
     * session builds a fresh filter on first use.
     */
    private PackageFilter packageFilter;

    /**
     * Set at the end of onConfigurationChanged when a voice presenter exists; the next
     * onStartInputView finishes composing once more and clears it.
     */
    private boolean voiceActive;

    /**
     * A field initializer, so the handler already exists when the constructor body registers it as
     * the suggestion handler sub.
     */
    public final ImeHandler handler = new ImeHandler(this);

    /**
     * True at construction and after each onWindowHidden, false from the end of onStartInputView.
     * The skin animation for fewer than three previous showings plays only while it is still true.
     */
    public boolean inputFinished = true;
    /**
     * True between onStartInputView and onFinishInputView.
     */
    public boolean inputViewStarted = false;

    /**
     * Time of the last onWindowShown; onWindowHidden subtracts it to get the visible duration,
     * which it records only when positive.
     */
    private long windowShownTime = 0;

    private final Runnable networkCheckTask = new WifiCheckRunnable(this);

    public int editorKind = -1;  //editorKind = -1,没有启动自定义；editorKind >= 0, 自定义公共类的种类

    /**
     * Filled by onStartInputView, onFinishInputView, onWindowShown and onWindowHidden, then zeroed
     * at the end of onWindowHidden so that each showing is measured on its own.
     */
    private InputSessionInfo sessionInfo = new InputSessionInfo();
    /**
     * Holds the timestamps and editor details of a single showing; onWindowHidden uses them to
     * detect a keyboard that was hidden almost at once.
     */
    public static final class InputSessionInfo {
        public long startTime;//onStartInputView函数中赋值，系统每次调用上屏键盘时，会调用onStartInputView函数
        public long finishTime;//onFinishInputView函数中赋值，系统每次调用离屏键盘时，会调用onFinishInputView函数
        /**
         * Written by onWindowShown and onWindowHidden respectively; their difference is the
         * visible duration used in the quick-hide check.
         */
        public long windowShowTime;
        public long windowHideTime;
        /**
         * Copied from the EditorInfo in onStartInputView. A null value means no start was recorded
         * for this showing and disables the quick-hide check.
         */
        public String packageName;
        public CharSequence actionLabel;
        public int inputType;
    }

    /**
     * Process-wide singletons fetched at construction. The constructor fills registry fields on
     * the first, and onCreate stores the ImeContext on the second.
     */
    public CoreRegistry appManager = CoreRegistry.getInstance();
    public KeyboardEvents alredorManager = KeyboardEvents.getInstance();

    /**
     * True until the first onWindowShown of this instance; it chooses between the cold and hot
     * timer keys in onShowInputRequested and onWindowShown.
     */
    private boolean coldStart = true;
    /**
     * True only for this instance's first onStartInputView. The persistent first-pick statistics
     * are checked only then; later starts report red-point visibility instead.
     */
    private boolean firstPick = true;

    private ImeHelper imeHelper;

    private EmojiTranslateHelper lazyHelper;

    /**
     * Created in the constructor with this service and registered as the lifecycle sub; almost
     * every callback below routes its work through it.
     */
    public final InputMediator controller;

    public final KeyboardDialogManager keyboardDialogManager;

    /**
     * True on API level 21 or later; it is passed to controller.getInputView whenever the input
     * view is created or replaced.
     */
    private final boolean hasLollipop;

    /**
     * Wires the process-wide registries before any lifecycle callback runs. The ImeHolder is
     * filled and the settings holder created before DictionaryManager, because both are passed to
     * its constructor; the controller and the dialog manager come afterwards. Cold-start timer
     * keys are discarded when too much time has passed since TimeManager.coldStartMillis: a
     * service created 3 s after that point loses start_cold, and one created 6 s after it also
     * loses new_start_cold.
     */
    public AlredorIME() {
        super();
        TimeTracker.startTrack("event_ime_create", null);
        TimeManager timeManager = TimeManager.Holder.getInstance();
        if (System.currentTimeMillis() - TimeManager.coldStartMillis > 1000) {
            timeManager.startTimes.remove("start_cold");
        }
        if (System.currentTimeMillis() - TimeManager.coldStartMillis > 5000) {
            timeManager.startTimes.remove("new_start_cold");
        }
        timeManager.startTiming("ime_create");

        App.getInstance();
        imeHelper = new ImeHelper();

        CoreRegistry registry = appManager;
        ImeCallbackAdapter callbackAdapter = new ImeCallbackAdapter(this);
        registry.imeComponent = ImeHolder.getInstance();
        ImeHolder holder = registry.imeComponent;
        holder.inputService = this;
        holder.delegate = callbackAdapter;
        // The static instance and the registry field point to the same holder, whose inputService
        // is this service, so both lookups lead here.
        ImeHolder.instance = holder;
        registry.settingsHolder = new com.android.inputmethod.latin.settings.SettingsHolder();
        registry.dictionaryManager = new DictionaryManager(registry.imeComponent, registry.settingsHolder);

        controller = new InputMediator(this);
        SubRegistry.getInstance().lifecycleSub = controller;

        keyboardDialogManager = new KeyboardDialogManager(this);
        hasLollipop = android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? false : true;

        SubRegistry.getInstance().suggestionHandlerSub = this.handler;
    }

    /**
     * Builds the helper on the first call and returns that same instance afterwards for the life
     * of the service.
     */
    public final EmojiTranslateHelper getLazyHelper() {
        if (lazyHelper == null) {
            lazyHelper = new EmojiTranslateHelper(this);
        }
        return lazyHelper;
    }

    /**
     * The field is nulled in onFinishInputView, so the first call after each finished session
     * builds a new filter.
     */
    public final PackageFilter getPackageFilter() {
        if (packageFilter == null) {
            packageFilter = new PackageFilter();
        }
        return packageFilter;
    }

    /**
     * Rebuilds the keyboard in place: finishes the current view, installs a new view from the
     * controller, resets the keyboard and restarts with the current editor info and restarting set
     * to true. Because restarting is true, the fresh-start work in onStartInputView is skipped,
     * such as the popup check, the share manager setup and the keyboard dialog. The keyboard
     * reload still runs there when the field differs from the stored input attributes.
     */
    public final void refreshInputView() {
        onFinishInputView(false);
        setInputView(controller.getInputView(hasLollipop));
        controller.resetKeyboard();
        onStartInputView(getCurrentInputEditorInfo(), true);
        updateFullscreenMode();
    }

    /**
     * Resets the keyboard, refreshes the view layouts and reloads the dictionary, in that order,
     * without finishing or restarting the input view.
     */
    public final void resetKeyboard() {
        controller.resetKeyboard();
        controller.inputView.refreshLayouts();
        controller.reloadDictionary();
    }

    /**
     * Returns the suggestion controller's word composer, or null when there is no suggestion
     * controller.
     */
    public final InputController getComposingState() {
        if (controller != null) {
            com.android.inputmethod.latin.input.SuggestionListener logic = controller.suggestionController;
            if (logic != null) {
                return logic.getWordComposer();
            }
        }
        return null;
    }

    /**
     * Returns the suggestion controller's settings cast to SuggestionSource, or null when there is
     * no suggestion controller; onConfigurationChanged and onStartInputView check for null before
     * using it.
     */
    public final SuggestionSource getSuggestionState() {
        if (controller != null) {
            com.android.inputmethod.latin.input.SuggestionListener logic = controller.suggestionController;
            if (logic != null) {
                return (SuggestionSource) logic.getSettings();
            }
        }
        return null;
    }

    //当服务第一次被创建时候被调用
    @Override
    public void onCreate() {
        // The base onCreate runs first, so the service window exists before getWindow is used at
        // the end of this method. The method then attaches contexts, reads the handler delays,
        // wires settings and the preference caches, resolves night mode and the theme, connects
        // the view switcher and registers receivers and the voice manager, and finally sets up the
        // window.
        super.onCreate();
        TimeManager.Holder.getInstance().startTiming("ime_oncreate");
        ImeLifecycleTimer.onLifecycleEvent("ime_lifecycle_cool_start");
        ImeLifecycleTimer.onLifecycleEvent("ime_lifecycle_onCreate");

        ThemeContextHelper.attach(this);
        alredorManager.imeContext = new ImeContext(this);
        ImeContextRegistry.getInstance().imeContext = alredorManager.imeContext;
        InputViewRegistry.getInstance().controller = new InputMethodHelper(this);

        // The handler's owner is this service, so this reads the two delays from resources;
        // setShowing uses the first as the delay for message 4, and postUpdateShiftState uses the
        // second for message 0.
        AlredorIME ime = handler.ownerReference.get();
        if (ime != null) {
            Resources resources = ime.getResources();
            handler.delayInMillisecondsToUpdateSuggestions =
                    resources.getInteger(R.integer.config_delay_in_milliseconds_to_update_suggestions);
            handler.delayInMillisecondsToUpdateShiftState =
                    resources.getInteger(R.integer.config_delay_in_milliseconds_to_update_shift_state);
        }

        LocaleLayoutUtils.loadLocaleLayoutMap(controller.ime.getApplicationContext());
        // The settings manager receives the context, the resources, the default preferences with a
        // change listener and the multi-process preference file; onDestroy undoes each of these
        // steps.
        com.android.inputmethod.latin.settings2.SettingsManager settings = controller.inputState;
        Context context = controller.ime;
        settings.context = context;
        settings.resources = context.getResources();
        settings.defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        settings.defaultPreferences.registerOnSharedPreferenceChangeListener(settings);
        settings.keyboardPreferences = context.getSharedPreferences("alredor_multi_preference", Context.MODE_PRIVATE);
        // Only the keys listed here on "alredor_multi_preference" are delivered to the settings
        // listener, because listenAll is false. A new key must be added here for its changes to be
        // seen.
        settings.mainPreferenceCache = new MultiPreferenceCache.ListenerEntry("alredor_multi_preference", settings);
        settings.mainPreferenceCache.matchAllKeys = false;
        settings.mainPreferenceCache.keys.add("key_need_change_theme");
        settings.mainPreferenceCache.keys.add("key_keyboard_font_size");
        settings.mainPreferenceCache.keys.add("key_share_status_enabled");
        settings.mainPreferenceCache.keys.add("key_keyboard_music_enable_switch");
        settings.mainPreferenceCache.keys.add("key_keyboard_music_volume");
        settings.mainPreferenceCache.keys.add("key_keyboard_dynamic");
        settings.mainPreferenceCache.keys.add("key_language_mixed_input");
        settings.mainPreferenceCache.keys.add("key_current_subtype");
        settings.mainPreferenceCache.keys.add("num_emoji_bar_show_emoji");
        settings.mainPreferenceCache.keys.add("num_emoji_bar_guide_anim");
        settings.mainPreferenceCache.keys.add("key_cache_emoji_ranking_md5");
        settings.mainPreferenceCache.keys.add("key_emoji_ranking_effective_time");
        settings.mainPreferenceCache.keys.add("key_emoji_ranking_dead_time");
        settings.mainPreferenceCache.keys.add("key_emoji_ranking_updated");
        settings.mainPreferenceCache.keys.add("key_emoji_ranking_img_url");
        settings.mainPreferenceCache.keys.add("key_emoji_ranking_img_download_succ");
        settings.mainPreferenceCache.keys.add("key_speech_config_changed");
        settings.mainPreferenceCache.keys.add("key_sauto_space_punctuation_enable");
        // Registration makes changes to the listed keys reach the settings object; onDestroy
        // unregisters both caches and sets them to null.
        MultiPreferenceCache.registerListener(settings.mainPreferenceCache);
        // A second cache, on the subtype preference file, follows only the three subtype keys
        // added below.
        settings.subtypePreferences = context.getSharedPreferences("profile_enable_subtype", Context.MODE_PRIVATE);
        settings.secondaryPreferenceCache = new MultiPreferenceCache.ListenerEntry("profile_enable_subtype", settings);
        settings.secondaryPreferenceCache.matchAllKeys = false;
        settings.secondaryPreferenceCache.keys.add("key_enable_subtype");
        settings.secondaryPreferenceCache.keys.add("key_mixed_input_family");
        settings.secondaryPreferenceCache.keys.add("key_subtype_download_finish");
        MultiPreferenceCache.registerListener(settings.secondaryPreferenceCache);
        // The controller is added as a settings listener before loadFromIme builds the first
        // settings; onDestroy removes it at the start of its settings teardown.
        controller.inputState.listeners.add(controller);
        controller.inputState.loadFromIme(controller.ime);
        if (ThemeManager2.getInstance().isThemeApplied()) {
            String themeId = ThemeManager2.getInstance().getCurrentThemeId();
            // A theme whose id ends with ":piano" triggers an extra inputState.enableSound() call.
            if (!TextUtils.isEmpty(themeId) && themeId.endsWith(":piano")) {
                controller.inputState.enableSound();
            }
        }

        ThemeManager2 themeManager = ThemeManager2.getInstance();
        Context themeContext = controller.ime;
        // In night mode, when the resolved theme is an ApkTheme, the saved key_ime_switch_to is
        // not one hard-coded package and a theme id exists, the black skin is applied and the
        // pick-up flag is saved. loadCurrentTheme below therefore runs after any such switch.
        if (themeContext != null && themeContext.getResources() != null) {
            // This is true only when the system is in night mode.
            themeManager.nightMode = (themeContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            ThemeApi theme = themeManager.resolveCurrentTheme(themeContext);
            if (theme != null && theme instanceof ApkTheme
                    && !TextUtils.equals(AlredorMultiProcessPreference.getStringPreference(themeContext, "key_ime_switch_to", ""),
                    "com.google.android.googlequicksearchbox")) {
                String themeId = themeManager.getCurrentThemeId();
                if (themeManager.nightMode && !TextUtils.isEmpty(themeId)) {
                    new ResourceSkinEntry("black", 0, 0, 0, "").applyThemeWithStat(AppContext.context, 0, false);
                    AlredorMultiProcessPreference.saveBooleanPreference(AppContext.context, "operation_keyboard_pick_up", true);
                }
            }
        }
        StatisticLogger.logEventById(101291);
        ThemeManager2.getInstance().loadCurrentTheme(controller.ime);
        VoiceInputSwitcher.resetSwitchedToVoice();

        // Connects the shared view switcher to this service and to a new keyboard holder. The
        // holder's imeContext comes from the ImeContext created earlier in this method, so that
        // assignment must stay above.
        InputViewSwitcher inputViewSwitcher = controller.inputView;
        InputViewSwitcher.INSTANCE.ime = controller.ime;
        inputViewSwitcher.keyboardSwitcher = KeyboardEvents.createKeyboardHolder();
        InputViewRegistry.getInstance().keyboardHolder = inputViewSwitcher.keyboardSwitcher;
        inputViewSwitcher.keyboardSwitcher.imeContext = inputViewSwitcher.ime.alredorManager.imeContext;
        // The keyboard height is updated asynchronously; onComputeInsets later reads it through
        // getKeyboardHeightWithPadding.
        KeyboardHeightManager.updateAsync(inputViewSwitcher.keyboardSwitcher.imeContext.context);

        controller.clipboardHelper = new ClipboardItem();
        SubRegistry.getInstance().clipboardSub = controller.clipboardHelper;
        SubRegistry.getInstance().coolFontSub = MushroomFont.getInstance();
        // Receivers are registered on the worker pool; a failure to submit the task is logged and
        // onCreate continues. onDestroy's unregister calls go through this class's override, which
        // swallows errors.
        try {
            WorkerThreadPool.getInstance().execute(new RegisterReceiversTask(controller));
        } catch (Exception e) {
            DebugLog.e(e);
        }
        PlutusProxy.getInstance().onCreate();
        if (selectionListeners == null) {
            selectionListeners = new ArrayList<>();
        }
        VoiceSDKManager.getInstance().ime = this;
        // Returning false removes the idle handler after its first run, so the headset receiver is
        // registered once, when the main queue first goes idle, and not inside onCreate itself.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                com.android.inputmethod.latin.SoundManager.getInstance().registerHeadsetReceiver(App.getInstance());
                return false;
            }
        });

        ImeLifecycleTimer.reportLifecycleEvent("ime_lifecycle_onCreate");
        ImeLifecycleTimer.onLifecycleEvent("ime_lifecycle_onCreate_2_onStartInput");
        TimeTracker.endTrack("event_ime_create", null);
        // hotStartMillis recorded here is what onShowInputRequested compares against when it drops
        // stale cold-start keys.
        TimeManager timeManager = TimeManager.Holder.getInstance();
        TimeManager.hotStartMillis = System.currentTimeMillis();
        timeManager.stopTiming("ime_create");
        TimeManager.Holder.getInstance().stopTiming("ime_oncreate");

        Dialog dialog = getWindow(); // Gets the entire dialog window.
        dialog.getWindow().setWindowAnimations(R.style.KbdAnimationDialog);
        // The navigation bar is set to black for a single device model, and only on API level 21
        // or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && TextUtils.equals("MI 8 Lite", Build.MODEL)) {
            dialog.getWindow().setNavigationBarColor(Color.BLACK);
        }
        // From API level 29 the decor view opts out of the system's forced dark mode, so the theme
        // colors are drawn as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            View decorView = dialog.getWindow().getDecorView();
            if (decorView != null) decorView.setForceDarkAllowed(false);
        }
    }

    /**
     * Tears down roughly in reverse of onCreate: first the pending handler messages, then the
     * switch-away statistics, popups, receivers and dictionary session, then the view switcher
     * references, the theme, the settings listeners, the logs, voice and sound, and last the base
     * onDestroy. Several singletons have their static instance fields set to null.
     */
    @Override
    public void onDestroy() {
        // Dropping every queued message first keeps pending suggestion or keyboard work from
        // running against views that are released below.
        handler.removeCallbacksAndMessages(null);

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The word-log upload and the statistics are sent only when isCurrentImeSelected is false and getDefaultImePackageName returns a
        // non-empty package other than the Google quick search box.
        if (!InputMethodUtils.isCurrentImeSelected(AlredorIME.this, inputMethodManager)) {
            // Whatever this returns, even when empty, is saved as key_ime_switch_to after the
            // block; onCreate compares that preference when it decides on the night-mode theme
            // switch.
            String imePkg = InputMethodUtils.getDefaultImePackageName(AlredorIME.this, inputMethodManager);

            if (!TextUtils.isEmpty(imePkg) && !"com.google.android.googlequicksearchbox"
                    .equals(imePkg)) {
                try {
                    SessionLogHelper helper = SessionLogHelper.getInstance();
                    if (DebugLog.DEBUG) {
                        DebugLog.d("SessionLogHelper", "uploadWordLogImmediately");
                    }
                    // A word-log upload task is posted only when the helper reports a pending log.
                    if (helper.hasPendingLog()) {
                        WordLogUploader uploader = WordLogUploader.getInstance();
                        WordLogUploader.post(new WordLogUploader.UploadTask(uploader));
                    }
                    JSONObject object = new JSONObject();
                    object.put("ime", imePkg);
                    object.put("ctx", sceneContext);
                    object.put("ts", ExternalStrageUtil.getExternalTotalSize());
                    object.put("fs", ExternalStrageUtil.getSDAvailableSize());

                    // total RAM in GB, cached in preferences
                    Context appContext = App.getInstance();
                    // Total RAM is computed once and cached as a string in preferences. The
                    // divisor turns bytes into gigabytes, so 4294967296 bytes gives about 4.0.
                    // Below API level 16 the value is 0.0, and without an ActivityManager it stays
                    // empty.
                    String totalRam;
                    if (appContext == null) {
                        totalRam = "";
                    } else {
                        totalRam = AlredorMultiProcessPreference.getStringPreference(appContext, "total_ram", "");
                        if (TextUtils.isEmpty(totalRam)) {
                            ActivityManager activityManager = (ActivityManager) appContext.getSystemService(ACTIVITY_SERVICE);
                            if (activityManager == null) {
                                totalRam = "";
                            } else {
                                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                                activityManager.getMemoryInfo(info);
                                totalRam = String.valueOf(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? info.totalMem / 1.0737418E09F : 0.0F);
                                AlredorMultiProcessPreference.saveStringPreference(appContext, "total_ram", totalRam);
                            }
                        }
                    }
                    object.put("tm", totalRam);

                    // available RAM in MB
                    Context memoryContext = App.getInstance();
                    // Available RAM is read fresh on each destroy and converted from bytes to
                    // megabytes by two divisions by 1024, so 3221225472 bytes gives 3072.
                    String availRam;
                    if (memoryContext == null) {
                        availRam = "";
                    } else {
                        ActivityManager activityManager = (ActivityManager) memoryContext.getSystemService(ACTIVITY_SERVICE);
                        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                        activityManager.getMemoryInfo(info);
                        availRam = String.valueOf(info.availMem / 1024L / 1024L);
                    }
                    object.put("fm", availRam);
                    StatisticUtil.recordValue(200525, object.toString());
                    StatisticUtil.reportIdCounts();
                    //记录innerpick
                    String scene = sceneContext;
                    try {
                        InputMethodManager imm = (InputMethodManager) App.getInstance()
                                .getSystemService(INPUT_METHOD_SERVICE);
                        String currentIme = InputMethodUtils.getDefaultImePackageName(App.getInstance(), imm);
                        JSONObject pickup = new JSONObject();
                        pickup.put("scene", TextUtils.isEmpty(scene) ? "" : scene);
                        pickup.put("ime", currentIme);
                        pickup.put("model", Build.MODEL);
                        App.getInstance();
                        pickup.put("lang", LocaleLayoutUtils.getDictionaryLanguage());
                        pickup.put("app_version", 449);
                        pickup.put("system_version", Build.VERSION.SDK_INT);
                        pickup.put("country", RegionManager.getRegion(App.getInstance()));
                        ActionStatistic.saveAction(App.getInstance(), 200895, pickup.toString(), false);
                    } catch (Exception e) {
                        DebugLog.e(e);
                    }

                    // Statistic writes are only scheduled here. A JSONException anywhere in this
                    // block skips the rest of it, but key_ime_switch_to is still saved below.
                    StatisticLogger.scheduleCacheWrite();
                } catch (JSONException e) {
                    DebugLog.e(e.toString());
                }
            }

            AlredorMultiProcessPreference.saveStringPreference(AlredorIME.this,
                    "key_ime_switch_to",
                    TextUtils.isEmpty(imePkg) ? "" : imePkg);
        }

        // A showing search-suggestion popup is dismissed before the views it depends on are
        // released.
        CandidateViewManager candidateViewManager = InputViewSwitcher.getInstance().candidateController;
        if (candidateViewManager != null) {
            SearchSuggestionPopup popup = candidateViewManager.plutusHelper;
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
        }

        // The clipboard listener is removed and the manager set to null; a later onStartInputView
        // registers a new one when it finds the field null.
        if (controller.clipboardManager != null) {
            controller.clipboardManager.removePrimaryClipChangedListener(controller);
            controller.clipboardManager = null;
        }
        LocalBroadcastManager.getInstance(controller.ime).unregisterReceiver(controller.dictionaryUpdateReceiver);
        // These receivers are unregistered through controller.ime, an AlredorIME, so the
        // unregisterReceiver override further down catches any Throwable and the teardown
        // continues even for a receiver that was never registered.
        controller.ime.unregisterReceiver(controller.connectivityReceiver);
        controller.ime.unregisterReceiver(controller.dictionaryInstallReceiver);
        controller.ime.unregisterReceiver(controller.miuiRegionReceiver);
        // Closes the dictionary session; onWindowHidden only flushes this same session on each
        // hide.
        controller.dictionaryManager.session.close();

        // The view switcher is reachable through static lookups, so every reference it holds to
        // views, to the keyboard holder and to this service is cleared.
        InputViewSwitcher inputViewSwitcher = controller.inputView;
        inputViewSwitcher.clearInputView();
        InputViewSwitcher.resetConvenientStates();
        inputViewSwitcher.currentView = null;
        inputViewSwitcher.ime = null;
        if (inputViewSwitcher.keyboardSwitcher != null) {
            inputViewSwitcher.keyboardSwitcher.resetView();
            inputViewSwitcher.keyboardSwitcher = null;
        }
        inputViewSwitcher.keyboardContainer = null;
        inputViewSwitcher.delegate = null;

        PlutusProxy.getInstance().onDestroy();
        // The current theme is kept while the keyboard is switched to voice input; otherwise it is
        // released and set to null.
        if (!VoiceInputSwitcher.isSwitchedToVoice()) {
            ThemeManager2 themeManager = ThemeManager2.getInstance();
            if (themeManager.currentTheme != null) {
                themeManager.currentTheme.release();
                themeManager.currentTheme = null;
            }
        }

        // Reverses the settings wiring from onCreate: the listener is removed, both preference
        // caches are unregistered and nulled, the default preference listener is removed and the
        // context dropped.
        controller.inputState.listeners.remove(controller);
        com.android.inputmethod.latin.settings2.SettingsManager settings = controller.inputState;
        MultiPreferenceCache.unregisterListener(settings.mainPreferenceCache);
        MultiPreferenceCache.unregisterListener(settings.secondaryPreferenceCache);
        settings.defaultPreferences.unregisterOnSharedPreferenceChangeListener(settings);
        settings.mainPreferenceCache = null;
        settings.secondaryPreferenceCache = null;
        settings.context = null;
        controller.inputHandler = null;

        // The writer is marked inactive, one empty entry is written, buffered entries are cleared
        // and both static instance fields are set to null.
        SessionLogWriter writer = SessionLogHelper.getInstance().writer;
        writer.active = false;
        writer.write(new EmptyOutputEntry(""));
        writer.entries.clear();
        SessionLogWriter.instance = null;
        SessionLogHelper.instance = null;

        // Detaches voice input from this service: the sensor listener is removed, output is muted
        // and the result listener dropped.
        VoiceSDKManager voiceManager = VoiceSDKManager.getInstance();
        voiceManager.ime = null;
        if (voiceManager.sensorManager != null) {
            voiceManager.sensorManager.unregisterListener(voiceManager);
            voiceManager.sensorManager = null;
        }
        voiceManager.setMuted(true);
        voiceManager.resultListener = null;

        // Unregisters the headset receiver added by the idle handler in onCreate, then releases
        // the sound manager and clears its static instance.
        com.android.inputmethod.latin.SoundManager.getInstance().unregisterHeadsetReceiver(App.getInstance());
        com.android.inputmethod.latin.SoundManager soundManager = com.android.inputmethod.latin.SoundManager.getInstance();
        soundManager.release();
        com.android.inputmethod.latin.SoundManager.instance = null;
        if (selectionListeners != null) {
            selectionListeners.clear();
            selectionListeners = null;
        }
        // The base onDestroy runs only after all the local teardown above.
        keyboardDialogManager.destroy();
        super.onDestroy();
        App.doNothing();
    }

    /**
     * Settings are rebuilt only when the orientation or the hardware-keyboard state changed. A
     * rotation discards deferred IMS callbacks, reloads the dictionary and the keyboard if the
     * view is shown, finishes composing and reloads the theme; any other change only refreshes the
     * language flag and night mode. Voice input, the alert dialog and smart reply are reset
     * afterwards for every configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // When an offset is needed, the popup is dismissed through candidateController, which must
        // then exist along with its popup.
        if (ScreenOffsetHelper.shouldOffset()) {
            InputViewSwitcher.getInstance().candidateController.plutusHelper.dismiss();
        }

        com.android.inputmethod.latin.settings2.BaseSettings previousSettings = controller.inputState.currentSettings;
        boolean orientationChanged = previousSettings.orientation != newConfig.orientation;
        boolean hardwareKeyboardChanged = previousSettings.hardwareKeyboardVisible != com.android.inputmethod.latin.settings2.SettingsManager.isHardwareKeyboardVisible(newConfig);

        if (orientationChanged || hardwareKeyboardChanged) {
            controller.inputState.loadFromIme(controller.ime);
            // previousSettings now holds the rebuilt values. The hardware-keyboard check below
            // therefore reads the new hardwareKeyboardVisible.
            previousSettings = controller.inputState.currentSettings;
        }

        if (orientationChanged) {
            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "operation_keyboard_pick_up", true);
            ImeHandler imeHandler = controller.ime.handler;
            // Removing message 1 and resetting the pending flags discards any finish or start
            // callbacks that onFinishInputView or onFinishInput had deferred;
            // isOrientationChanging then records the rotation on the handler.
            imeHandler.removeMessages(1);
            imeHandler.resetPendingImsCallback();
            imeHandler.isOrientationChanging = true;
            // The owner is this service, so the dictionary reload and the keyboard reset run only
            // while its input view is shown.
            AlredorIME ime = imeHandler.ownerReference.get();
            if (ime != null && ime.isInputViewShown()) {
                ime.controller.reloadDictionary();
                ime.controller.resetKeyboard();
            }

            controller.suggestionController.finishComposing();
            KeyboardHeightManager.requestUpdate();
            StatisticLogger.logEventById(101290);
            ThemeManager2.getInstance().loadCurrentTheme(controller.ime);//横竖屏主题会不同，重新加载
        } else {
            DataCollectionHelper.refreshEnglishFlag();
            ThemeManager2.getInstance().updateNightMode(controller.ime, newConfig.uiMode);//夜间模式
        }

        // The state is reset only when the hardware-keyboard value changed and the new settings
        // have hardwareKeyboardVisible set.
        if (hardwareKeyboardChanged && previousSettings.hardwareKeyboardVisible) {
            controller.suggestionController.resetState();
        }
        // A showing dialog is dismissed only when the new orientation is landscape, and
        // language_recommend_shown is saved as false before that.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && controller.dialog != null && controller.dialog.isShowing()) {
            AlredorPreference.saveBooleanPreference(controller.ime, "language_recommend_shown", false);
            controller.dialog.dismiss();
        }
        // Disposables registered for screen switches are notified before the base
        // onConfigurationChanged runs.
        DisposeListenerRegistry.getInstance().notifyDispose(Disposable.DisposeReason.SCREEN_SWITCH);
        super.onConfigurationChanged(newConfig);
        // This is recorded here and used by the next onStartInputView, which calls finishComposing() on the
        // suggestion state once more.
        voiceActive = VoiceSDKManager.getInstance().hasPresenter();
        if (voiceActive && getSuggestionState() != null) {
            getSuggestionState().finishComposing();
        }

        // Voice input is reset on every configuration change, not only on rotations: keepShowing
        // is cleared, output is muted only while attached to a service, the voice input is reset
        // and orientationChanged is set to true even when only night mode changed.
        VoiceSDKManager voiceManager = VoiceSDKManager.getInstance();
        if (DebugLog.DEBUG) {
            DebugLog.d("VoiceSDKManager", "onOrientationChanged: ");
        }
        voiceManager.keepShowing = false;
        if (voiceManager.ime != null) {
            voiceManager.setMuted(true);
        }
        voiceManager.voiceInput.reset();
        voiceManager.orientationChanged = true;
        voiceManager.setKeyboardShown(false);

        // For every configuration change the voice editing log is finished without commit, the
        // alert dialog is dismissed and smart reply is hidden.
        VoiceWordLogManager.getInstance().finishEditing(false);
        keyboardDialogManager.dismissAlertDialog();
        InputViewSwitcher.getInstance().hideSmartReply();
    }

    /**
     * Returns the controller's view for this API level between two lifecycle timer events;
     * refreshInputView builds its replacement view the same way.
     */
    @Override
    public View onCreateInputView() {
        ImeLifecycleTimer.reportLifecycleEvent("ime_lifecycle_onStartInput_2_onCreateInputView");
        ImeLifecycleTimer.onLifecycleEvent("ime_lifecycle_onCreateInputView");
        View inputView = controller.getInputView(hasLollipop);
        ImeLifecycleTimer.reportLifecycleEvent("ime_lifecycle_onCreateInputView");
        ImeLifecycleTimer.onLifecycleEvent("ime_lifecycle_onCreateInputView_2_onStartInputView");
        return inputView;
    }

    /**
     * 将非编辑框子视图的背景改为白色
     */
    @Override
    public View onCreateExtractTextView() {
        // Only direct children are recolored. Nested views and the ExtractEditText keep their
        // backgrounds, and a view that is not a ViewGroup is returned unchanged.
        View view = super.onCreateExtractTextView();
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = ((ViewGroup) view);
            for (int i = 0, length = viewGroup.getChildCount(); i < length; i++) {
                View child = viewGroup.getChildAt(i);
                if (!(child instanceof ExtractEditText)) {
                    child.setBackgroundColor(Color.WHITE);
                }
            }

        }
        return view;
    }

    /**
     * Wraps onStartInputInternal in lifecycle timer events. onFinishInput can also call
     * onStartInputInternal directly, with a null EditorInfo and false, when a start was recorded
     * as pending.
     */
    @Override
    public void onStartInput(EditorInfo editorInfo, boolean restarting) {
        ImeLifecycleTimer.reportLifecycleEvent("ime_lifecycle_onCreate_2_onStartInput");
        ImeLifecycleTimer.onLifecycleEvent("ime_lifecycle_onStartInput");
        onStartInputInternal(editorInfo, restarting);
        ImeLifecycleTimer.reportLifecycleEvent("ime_lifecycle_onStartInput");
        ImeLifecycleTimer.onLifecycleEvent("ime_lifecycle_onStartInput_2_onCreateInputView");
    }

    //每次上屏键盘时会调用该函数。
    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        // Runs on every showing. The session info and the scene string are recorded first, and
        // privateImeOptions or certain field ids choose a pending view type; then the base method
        // runs. The main block runs only when the keyboard view exists: it reloads settings for a
        // different field, may switch to an English subtype, and sets up the clipboard strip, the
        // animations and the gesture flags. Fullscreen, the append switch, the keyboard dialog and
        // the voice state are handled on every call.
        ImeLifecycleTimer.reportLifecycleEvent("ime_lifecycle_onCreateInputView_2_onStartInputView");
        ImeLifecycleTimer.onLifecycleEvent("ime_lifecycle_onStartInputView");

        // These fields feed the quick-hide check in onWindowHidden, which zeroes them again.
        sessionInfo.startTime = System.currentTimeMillis();
        sessionInfo.packageName = info.packageName;
        sessionInfo.actionLabel = info.actionLabel;
        sessionInfo.inputType = info.inputType;

        inputViewStarted = true;
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "onStartInputViewInternal");
        }

        // Update checks, the emoji resource download and the usage upload start on every showing,
        // restarts included.
        UpdateManager.getInstance().checkUpdate();
        EmojiResourceUpdater.checkAndDownloadZip();
        StatisticUtil.acquirePending();
        StatisticUtil.uploadUsage(30);

        String packageName = info.packageName;
        // The scene string is five fields joined by "|": package, locale, imeOptions, masked
        // imeOptions and restarting. The mask keeps the low action byte plus bit 0x40000000; for
        // example, 0x12000006 masks to 6.
        sceneContext = info.packageName + "|" + controller.inputState.currentSettings.locale.toString() + "|" + info.imeOptions + "|"
                + (info.imeOptions & 0x400000ff) + "|" + restarting;
        // This is true only for the action_bar_edit field in the com.facemoji.lite.zte package.
        // onWindowHidden broadcasts "alredor.action.hide.share" while it is set.
        shareActive = packageName.equals("com.facemoji.lite.zte") && info.fieldId == R.id.action_bar_edit;

        InputViewSwitcher inputViewSwitcher = controller.inputView;
        if (info != null) {
            // Two field ids of one hard-coded package choose the panel directly: 1, together with
            // the emoji last-position preference set to 1, or 11 for stickers.
            if (info.packageName.equals("com.facemoji.lite.zte")) {
                int fieldId = info.fieldId;
                if (fieldId == R.id.setting_dic_adduser_candidate) {
                    MainProcessPreference.putInt(App.getInstance(), "key_keyboard_emoji_last_position", 1);
                    inputViewSwitcher.pendingViewType = 1;
                } else if (fieldId == R.id.sticker_apply_edit) {
                    inputViewSwitcher.pendingViewType = 11;
                }
            }
            // The same choice can come from privateImeOptions. For the sticker marker, the text
            // between the first and second ':' becomes the sticker target package, so "x:pkg"
            // yields "pkg"; with no ':' the target is left unchanged but view type 11 is still
            // set.
            String privateData = info.privateImeOptions;
            if (privateData != null) {
                if (privateData.contains("simejiglobal_extapk_emoji")) {
                    MainProcessPreference.putInt(App.getInstance(), "key_keyboard_emoji_last_position", 1);
                    inputViewSwitcher.pendingViewType = 1;
                } else if (privateData.contains("simejiglobal_extapk_sticker")) {
                    String[] parts = privateData.split(":");
                    if (parts.length > 1) {
                        StickerCategory.getInstance().targetPackage = parts[1];
                    }
                    inputViewSwitcher.pendingViewType = 11;
                }
            }
        }

        StatisticUtil.recordValue(200057, sceneContext);

        // The Wi-Fi check goes to the worker pool, and the voice statistics run at the next idle
        // moment of the main queue.
        WorkerThreadPool.getInstance().execute(networkCheckTask, true);
        VoiceSDKManager voiceManager = VoiceSDKManager.getInstance();
        Looper.myQueue().addIdleHandler(new VoiceStatsIdleHandler(voiceManager));

        RedPointManager.getInstance().clearCache();

        if (firstPick) {
            firstPick = false;
            // key_first_pick_keyboard defaults to true, so the first-pick statistics and the
            // first-entry timestamps are written once and the key is then saved as false.
            if (AlredorMultiProcessPreference.getBooleanPreference(this, "key_first_pick_keyboard", true)) {
                StatisticUtil.recordValue(200056, packageName);
                StatisticUtil.recordId(100773);
                AlredorMultiProcessPreference.saveBooleanPreference(this, "key_first_pick_keyboard", false);
                // 记录app安装后第一次显示键盘的时间点
                AlredorPreference.saveLongPreference(this, "key_first_time_enter_alredor_timestamp", System.currentTimeMillis());
                AlredorPreference.saveBooleanPreference(this, "key_first_time_check_dic_for_new_user", true);
            }
        } else {
            RedPointManager.getInstance().reportIfVisible(this, "key_emoji");
            MainProcessPreference.putBoolean(this, "red_point_key_emoji_showed", true);
            RedPointManager.getInstance().reportIfVisible(this, "candidate_mushroom");
            RedPointManager.getInstance().reportIfVisible(this, "candidate_theme");
            RedPointManager.getInstance().reportIfVisible(this, "candidate_sticker");
        }

        // The base onStartInputView runs after the scene and statistics work and before the
        // keyboard view setup below.
        super.onStartInputView(info, restarting);

        // Work done only on fresh starts. The popup flag needs both preferences still false and
        // more than 1800000 ms, thirty minutes, since the first-entry timestamp. If that timestamp
        // was never saved, the default 0 makes the elapsed time equal to the whole clock value, so
        // the time check passes.
        if (!restarting) {
            AreaUtils.applyAreaSettings();
            final long firstTimeEnterAlredor = AlredorPreference.getLongPreference(this, "key_first_time_enter_alredor_timestamp", 0);
            // 弹窗开关
            if (!MainProcessPreference.getBoolean(this, "key_emoji_translate_redpoint_dialog_state", false)
                    && !AlredorPreference.getBooleanPreference(this, "key_emoji_translate_user_enable", false)
                    && System.currentTimeMillis() - firstTimeEnterAlredor > 1800000L
                    && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN || getPackageFilter().contains(packageName))) {
                JSONArray jsonArray = new JSONArray();
                try {
                    JSONObject object = new JSONObject();
                    object.put("key", "candidate_mushroom");
                    object.put("value", "1");
                    jsonArray.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RedPointManager.getInstance();
                RedPointManager.applyJsonArray(App.getInstance(), jsonArray);
                MainProcessPreference.putBoolean(this, "key_emoji_translate_redpoint_dialog_state", true);
                MainProcessPreference.putInt(this, "key_emoji_translate_new_dialog_state", 1);
            }

            // The share manager is set up once per process: a provider refresh in the background,
            // then loading local GIFs, then the emoji hint on the UI thread, chained in that
            // order.
            HahamojiShareContentManager shareManager = HahamojiShareContentManager.getInstance();
            if (!shareManager.initialized) {
                shareManager.initialized = true;
                shareManager.bmojiInstalled = PackageUtils.isInstalled(App.getInstance(), "com.baidujp.bmoji");
                boolean refresh = shareManager.shouldRefresh();
                Task.callInBackground(new ProviderRefreshCallable(shareManager, refresh))
                        .continueWith(new LocalGifLoader(shareManager))
                        .continueWith(new EmojiHintContinuation(shareManager), Task.UI_THREAD_EXECUTOR);
            }
        }

        // A new keyboard height is requested on every showing, before the keyboard view is
        // configured.
        KeyboardHeightManager.requestUpdate();
        MainKeyboardView mainKeyboardView = controller.inputView.mainKeyboardView;
        com.android.inputmethod.latin.settings2.BaseSettings settingsValues = controller.inputState.currentSettings;
        if (mainKeyboardView != null) {
            if (info != null) {
                lastInputType = info.inputType;
            }
            com.android.inputmethod.latin.InputAttributes inputAttributes = settingsValues.inputAttributes;
            // The field counts as the same only when a non-null info matches inputAttributes.mInputType by inputType and
            // matches inputAttributes.mEditorInfo by package name. Otherwise the settings are rebuilt for the new editor
            // before they are read below.
            boolean isDifferentTextField = !(info != null && inputAttributes.mEditorInfo != null
                    && info.inputType == inputAttributes.mInputType
                    && TextUtils.equals(info.packageName, inputAttributes.mEditorInfo.packageName));
            if (isDifferentTextField) {
                controller.inputState.loadFromIme(controller.ime);
                settingsValues = controller.inputState.currentSettings;
            }
            // Both the session log helper and its writer receive this EditorInfo.
            SessionLogHelper sessionLogHelper = SessionLogHelper.getInstance();
            sessionLogHelper.editorInfo = info;
            sessionLogHelper.writer.editorInfo = info;
            // The clipboard listener is registered once and stays until onDestroy removes it.
            if (controller.clipboardManager == null) {
                controller.clipboardManager = (ClipboardManager) controller.ime.getSystemService(CLIPBOARD_SERVICE);
                controller.clipboardManager.addPrimaryClipChangedListener(controller);
            }
            // needsReload is true for a fresh start, or for a restart into a different field. A
            // restart into the same field only refreshes height and layout in the else branch
            // below.
            boolean needsReload = !restarting || isDifferentTextField;
            boolean connectionNotReady;
            // With a hardware keyboard visible, the typed-text update, the locale check and the
            // suggestion start are skipped, and connectionNotReady is false.
            if (!settingsValues.hardwareKeyboardVisible) {
                controller.suggestionController.updateTypedText(SubtypeManager.getCurrentSubtype().getTag("ComposingProcessor"), settingsValues.current);
                // The controller's locale is updated only when it differs from the current
                // dictionary's locale; a null locale skips the update.
                Locale locale = InputMediator.getLocale();
                if (locale != null && !locale.equals(controller.dictionaryManager.getCurrentDictionary().getLocale())) {
                    controller.updateLocale(false);
                }
                VoiceWordLogManager.getInstance().finishEditing(true);
                // When suggestionController.getSettings().isActive() is false, connectionNotReady stays true and the keyboard layout is
                // reloaded further down. Otherwise a delayed resume of suggestions is posted.
                controller.suggestionController.onStartInputView();
                if (!controller.suggestionController.getSettings().isActive()) {
                    connectionNotReady = true;
                } else {
                    controller.ime.handler.setShowing(true, true);
                    connectionNotReady = false;
                }
            } else {
                connectionNotReady = false;
            }
            if (needsReload) {
                mainKeyboardView.resetKeyboardState();
                // InputStateHolder remembers an automatic English switch: active blocks a second
                // switch, and pendingText keeps the name of the previous subtype.
                InputStateHolder stateHolder = InputStateHolder.getInstance();
                // switch to an English layout for fields that need latin input
                boolean switchToEnglish;
                // The switch applies to email, URI and password fields, except a URI field that is
                // also a search editor. For example, the first password field opened while a
                // non-latin subtype is active switches to en_US. Later fields leave the subtype
                // alone until onWindowHidden or onFinishInputViewInternal resets the holder.
                if ((InputTypeUtils.isEmailInputType(info.inputType) || InputTypeUtils.isUriInputType(info.inputType) || InputTypeUtils.isAnyPasswordInputType(info.inputType))
                        && (!InputTypeUtils.isUriInputType(info.inputType) || !InputTypeUtils.isSearchEditor(info))) {
                    int inputType = info.inputType;
                    // A datetime field with the time variation is excluded from the automatic English switch.
                    if ((inputType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_DATETIME || (inputType & InputType.TYPE_MASK_VARIATION) != InputType.TYPE_DATETIME_VARIATION_TIME) {
                        Subtype subtype = SubtypeManager.getSubtypeByName(SubtypeManager.getCurrentSubtypeString());
                        switchToEnglish = (subtype == null || !TextUtils.equals(subtype.modeTag, "latin"))
                                && !stateHolder.active;
                    } else {
                        switchToEnglish = false;
                    }
                } else {
                    switchToEnglish = false;
                }
                if (switchToEnglish) {
                    stateHolder.active = true;
                    stateHolder.pendingText = SubtypeManager.getCurrentSubtypeString();
                    SubtypeManager.setCurrentSubtype(SubtypeManager.getSubtypeByName("en_US"));
                }
                // connectionNotReady is true only when suggestions were started but their settings
                // report inactive; the keyboard is then fully reset.
                if (connectionNotReady) {
                    controller.resetKeyboard();
                }
                // Email fields show suggestions after the email helper is reset, and URL-mode
                // fields hide them.
                if (settingsValues.inputAttributes.mIsEmailField) {
                    EmailSuggestUtils.reset();
                    controller.suggestionController.showSuggestions(null, null);
                } else if (controller.ime.isUrlInputMode()) {
                    controller.suggestionController.hideSuggestions(null, null);
                }
            } else if (restarting) {
                controller.inputView.onHeightChange(controller.getCursorPosition(),
                        controller.ime.getCurrentRecapitalizeState());
                controller.inputView.onLayoutChange(controller.getCursorPosition(),
                        controller.getSelectionEnd());
            }

            // Emoji sending targets the package of getCurrentInputEditorInfo, which for a custom
            // editor is the synthetic info carrying this app's own package.
            String currentPackage = controller.ime.getCurrentInputEditorInfo().packageName;
            EmojiManager.getInstance().targetPackage = currentPackage;

            InputViewSwitcher switcher = controller.inputView;
            // The view container is cleared only when the previous showing was more than 300 ms
            // ago; a quicker restart keeps its children. The timestamp is refreshed either way.
            if (switcher.viewContainer != null && System.currentTimeMillis() - switcher.timestamp > 300L) {
                switcher.viewContainer.removeAllViews();
            }
            switcher.timestamp = System.currentTimeMillis();
            switcher.pendingAction = null;
            switcher.setViewType(0, true);
            // A zip custom theme gets an immediate resource check on the worker pool and a dynamic
            // theme gets a posted check; both checks run on every showing.
            ThemeApi theme = ThemeManager2.getInstance().currentTheme;
            boolean hasAnimation;
            if (theme != null) {
                hasAnimation = theme.hasAnimation();
                if (theme instanceof ZipCustomTheme) {
                    ZipCustomTheme skinTheme = (ZipCustomTheme) theme;
                    WorkerThreadPool.getInstance().executeImmediate(new SkinResourceCheckTask(switcher, skinTheme));
                }
                if (theme instanceof DynamicTheme) {
                    DynamicTheme dynamicTheme = (DynamicTheme) theme;
                    Task2.post(new ZipThemeCheckTask(switcher, dynamicTheme));
                }
            } else {
                hasAnimation = false;
            }
            // The skin animation plays only in portrait and only for an animated theme. Below
            // three counted plays it needs inputFinished to still be true, that is, before this
            // method clears it; from three on it needs at least 300000 ms, five minutes, since
            // switchStartTime. With a count of 2 and inputFinished false, nothing plays.
            if (hasAnimation && switcher.ime.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                int animationCount = AlredorMultiProcessPreference.getIntPreference(switcher.ime, "key_skin_animation_count", 0);
                if (animationCount < 3) {
                    if (switcher.ime.inputFinished) {
                        switcher.showSkinAnimation(animationCount);
                    }
                } else if (System.currentTimeMillis() - switcher.switchStartTime >= 300000L) {
                    switcher.showSkinAnimation(animationCount);
                }
            }

            // While the clipboard strip is enabled, any queued message 4 is dropped. Restarts in
            // one hard-coded package only notify a change; other cases show the clipboard
            // suggestion.
            if (controller.clipboardHelper.isEnabled()) {
                controller.ime.handler.removeMessages(4);
                if (TextUtils.equals(currentPackage, "com.facebook.orca") && restarting) {
                    controller.notifyChanged();
                } else {
                    controller.showInputView(controller.clipboardHelper.suggestion, false);
                }
            }

            // The keyboard view is told whether a dictionary exists. When none does, the
            // dictionary locale is reported, or the subtype name if that locale is null.
            boolean mainDictionaryAvailable = controller.dictionaryManager.getCurrentDictionary().hasDictionaryForLocale();
            mainKeyboardView.setMainDictionaryAvailability(mainDictionaryAvailable);
            mainKeyboardView.setKeyPreviewTapParams(settingsValues.keyboardSettings.keyPreviewPopupOn, settingsValues.keyboardSettings.keyPreviewPopupDismissDelay);
            mainKeyboardView.setSlidingKeyInputPreviewEnabled(settingsValues.keyboardSettings.keyPreviewPopupOn);
            // Gesture input starts from the settings. It is turned off for an editor in one
            // hard-coded package that reports initialSelStart -1, and for any east Asian space
            // state; a disabled result is recorded as a statistic further down.
            boolean previewEnabled = settingsValues.gestureEnabled;
            if (info != null && info.initialSelStart == -1 && info.packageName.equals("com.whatsapp")) {
                StatisticUtil.recordId(320001);
                previewEnabled = false;
            }
            if (controller.suggestionController.getSpaceState().isEastAsian()) {
                previewEnabled = false;
            }
            mainKeyboardView.setGestureFlags(previewEnabled, settingsValues.gestureTrail, settingsValues.gestureFloating);
            if (!mainDictionaryAvailable) {
                String dictionaryLocale = SubtypeManager.getDictionaryLocale();
                String subtypeLocale = SubtypeManager.getCurrentSubtype().name;
                StatisticUtil.recordValue(320003, dictionaryLocale != null ? dictionaryLocale : subtypeLocale);
                StatisticUtil.recordValue(100633, dictionaryLocale == null ? subtypeLocale : dictionaryLocale);
            } else if (AlredorPreference.getBooleanPreference(controller.ime, "key_first_time_check_dic_for_new_user", false)) {
                AlredorPreference.saveBooleanPreference(controller.ime, "key_first_time_check_dic_for_new_user", false);
                long firstEnterTime = AlredorPreference.getLongPreference(controller.ime, "key_first_time_enter_alredor_timestamp",
                        0L);
                long elapsed = System.currentTimeMillis() - firstEnterTime;
                StatisticUtil.recordValue(210039, SubtypeManager.getCurrentSubtype().name + "|" + elapsed);
            }
            if (info != null && (InputTypeUtils.isPasswordInputType(info.inputType) || InputTypeUtils.isVisiblePasswordInputType(info.inputType))) {
                StatisticUtil.recordId(320002);
            }
            if (!previewEnabled) {
                StatisticUtil.recordId(320006);
            }
            InputViewSwitcher rootSwitcher = controller.inputView;
            if (rootSwitcher.inputView != null) {
                rootSwitcher.inputView.onStartInputView();
            }
            InputSessionUtils.onStartInputView();
            VoiceSDKManager.getInstance();
            controller.voiceInputActive = VoiceSDKManager.shouldShowAudioPrompt();
            PlutusProxy.getInstance().onStartInputView(info, restarting);
        }

        // updateFullscreenMode runs on every call, even when the keyboard view does not exist yet.
        updateFullscreenMode();
        com.android.inputmethod.latin.settings2.BaseSettings currentSettings = controller.inputState.currentSettings;
        if (info != null && TextUtils.equals(info.packageName, "com.android.vending")) {
            // The append switch is stored only for com.android.vending, and only when InputTypeUtils.isSearchEditor(info) is
            // false and the current settings have isSuggestionsRequested(). For every other package, AppendSwitch is
            // disabled.
            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_current_input_append_enbale",
                    !InputTypeUtils.isSearchEditor(info) && currentSettings != null && currentSettings.current.isSuggestionsRequested());
        } else {
            AppendSwitch.setEnabled(false);
        }
        // The session log receives the package of the effective editor info, synthetic or
        // framework, and an empty text.
        EditorInfo currentInputEditorInfo = getCurrentInputEditorInfo();
        if (currentInputEditorInfo != null) {
            SessionLogHelper sessionLogHelper = SessionLogHelper.getInstance();
            sessionLogHelper.packageName = currentInputEditorInfo.packageName;
            sessionLogHelper.updateText("");
        }
        // Cleared only here, after the skin animation check above has read it.
        inputFinished = false;
        // The keyboard dialog is considered only on fresh starts.
        if (!restarting) {
            keyboardDialogManager.showDialogIfNecessary();
        }
        VoiceSDKManager.getInstance().setKeyboardShown(true);
        // Red points on the candidate menu are refreshed on each showing while the menu view
        // exists.
        CandidateMenuView menuView = InputViewSwitcher.getInstance().getCandidateMenuView();
        if (menuView != null) {
            menuView.refreshRedPoint();
            AbTestManager.getInstance();
            if (AbTestManager.isSearchOut()) {
                StatisticUtil.recordId(100707);
            }
            AbTestManager.getInstance();
            if (AbTestManager.isSearchOut() && !SceneMonitor.isStickerScene()) {
                StatisticUtil.recordValue(200501, info.packageName);
            }
        }
        DisposeListenerRegistry.getInstance().notifyDispose(Disposable.DisposeReason.KEY_START);
        // Consumes the flag set by onConfigurationChanged: composing is finished once more and the
        // flag is cleared.
        if (voiceActive) {
            voiceActive = false;
            if (getSuggestionState() != null) {
                getSuggestionState().finishComposing();
            }
        }
        ImeLifecycleTimer.reportLifecycleEvent("ime_lifecycle_onStartInputView");
        ImeLifecycleTimer.onLifecycleEvent("ime_lifecycle_onStartInputView_2_onWindowShown");
    }

    /**
     * Ends suggestion input and resets fonts at once. The internal finish is deferred while
     * handler message 1 is queued: only the pending flag is set, and onFinishInput replays it
     * later. Without such a message it runs now and appliedEditorInfo is cleared. Session finish,
     * the popup, disposables, the emoji cache and the package filter are handled in every case,
     * and egg data work is posted to the worker pool.
     */
    @Override
    public void onFinishInputView(boolean finishingInput) {
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "onFinishInputView");
        }
        controller.suggestionController.onFinishInput();

        sessionInfo.finishTime = System.currentTimeMillis();
        inputViewStarted = false;

        MushroomFont.resetFont(this);
        MushroomFont.disableFont();

        // defer while an IMS callback is still pending
        if (handler.hasMessages(1)) {
            handler.hasPendingFinishInputView = true;
        } else {
            AlredorIME ime = handler.ownerReference.get();
            if (ime != null) {
                ime.onFinishInputViewInternal(finishingInput);
                handler.appliedEditorInfo = null;
            }
        }

        InputSession.finish();

        RedPointManager.updateStickerTimer();

        CandidateViewManager candidateViewManager = InputViewSwitcher.getInstance().candidateController;
        if (candidateViewManager != null) {
            SearchSuggestionPopup popup = candidateViewManager.plutusHelper;
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
        }

        DisposeListenerRegistry.getInstance().notifyDispose(Disposable.DisposeReason.KEY_FINISH);

        RecentEmojiCache.clearCache();

        packageFilter = null;
        // When eggs are disabled, the worker only initializes the egg manager and returns.
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!EggManager.enabled) {
                    App.getInstance();
                    EggManager.init();
                    return;
                }
                EggsDataManager manager = EggsDataManager.getInstance();
                for (EggServerData data : manager.eggs.values()) {
                    if (!TextUtils.isEmpty(data.popName) && data.popupData == null) {
                        break;
                    }
                }
                if (manager.eggs.size() != 0) {
                    int maxCount = manager.maxCount;
                    int minCount = manager.minCount;
                }
            }
        });
    }

    /**
     * While message 1 is queued, only the pending flag is set. Otherwise the deferred callbacks
     * replay in order: the view finish, with the pending finish-input flag as its argument, then
     * the pending finish-input, then a pending start with a null EditorInfo. After that the flags
     * are reset and onFinishInputInternal runs once more for this call. isSubViewShown is cleared
     * in both cases.
     */
    @Override
    public void onFinishInput() {

        if (handler.hasMessages(1)) {
            handler.hasPendingFinishInput = true;
        } else {
            AlredorIME ime = handler.ownerReference.get();
            if (ime != null) {
                if (handler.hasPendingFinishInputView) {
                    ime.onFinishInputViewInternal(handler.hasPendingFinishInput);
                }
                if (handler.hasPendingFinishInput) {
                    ime.onFinishInputInternal();
                }
                if (handler.hasPendingStartInput) {
                    ime.onStartInputInternal(null, false);
                }

                handler.resetPendingImsCallback();

                ime.onFinishInputInternal();
            }
        }

        InputViewSwitcher.getInstance().isSubViewShown = false;
    }

    /**
     * The base start runs first, then the scene monitor update, font loading and the mediator's
     * start notification; editorInfo may be null when onFinishInput replays a pending start.
     */
    private void onStartInputInternal(EditorInfo editorInfo, boolean restarting) {
        super.onStartInput(editorInfo, restarting);

        SceneMonitor.updateScene(this, editorInfo);
        MushroomFont.loadFont();
        InputMediator.notifyStartInput(editorInfo, restarting);
    }

    /**
     * Starts the cold or the hot open timers. On a cold start, start_cold is dropped if more than
     * 1 s, and new_start_cold if more than 5 s, have passed since hotStartMillis, which is set at
     * the end of onCreate. onWindowShown stops whichever timers were started here.
     */
    @Override
    public boolean onShowInputRequested(int flags, boolean configChange) {
        if (coldStart) {
            TimeTracker.startTrack("event_open_keyboard_cold", null);
            TimeManager timeManager = TimeManager.Holder.getInstance();
            if (System.currentTimeMillis() - TimeManager.hotStartMillis > 1000) {
                timeManager.startTimes.remove("start_cold");
            }
            if (System.currentTimeMillis() - TimeManager.hotStartMillis > 5000) {
                timeManager.startTimes.remove("new_start_cold");
            }
            timeManager.startTiming("input_view_create_cold");
        } else {
            TimeManager.Holder.getInstance().startTiming("input_view_create_hot");
            TimeTracker.startTrack("event_open_keyboard_hot", null);
            ImeLifecycleTimer.onLifecycleEvent("ime_lifecycle_warm_start");
        }
        return super.onShowInputRequested(flags, configChange);
    }

    @Override
    public void onWindowShown() {
        // Stamps the window show time for sessionInfo and for the hide-duration statistic, saves
        // the pick-up flag as true and records the scene statistics.
        super.onWindowShown();
        ImeLifecycleTimer.reportLifecycleEvent("ime_lifecycle_onStartInputView_2_onWindowShown");
        ImeLifecycleTimer.onLifecycleEvent("ime_lifecycle_onWindowShown");
        NetworkUtils.resetNetworkType(App.getInstance());
        sessionInfo.windowShowTime = System.currentTimeMillis();
        windowShownTime = System.currentTimeMillis();
        AlredorMultiProcessPreference.saveBooleanPreference(this, "operation_keyboard_pick_up", true);
        StatisticUtil.recordValue(210011, sceneContext);
        StatisticUtil.recordValue(200551, AreaUtils.getSubtypeParams());

        PlutusProxy.getInstance().onWindowShown();
        // The frame monitor starts from zeroed counters as a Choreographer frame callback;
        // onWindowHidden removes it and zeroes the counters again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && FrameMonitor.enabled) {
            FrameMonitor monitor = FrameMonitor.getInstance();
            if (FrameMonitor.enabled) {
                monitor.frameCount = 0;
                monitor.lastFrameTimeNanos = 0L;
                Choreographer.getInstance().postFrameCallback(monitor);
            }
        }

        // A locale that is neither English nor covered by a system dictionary is reported on each
        // showing.
        String locale = DictionaryUtils.getCurrentLocale();
        if (!DictionaryUtils.isEnglishLocale(locale) &&
                !DictionaryUtils.hasSysDict(locale)) {
            StatisticUtil.recordValue(200511, locale);
        }

        // The first showing stops the cold timers and clears coldStart; later showings stop the
        // hot ones.
        if (coldStart) {
            TimeTracker.endTrack("event_open_keyboard_cold", null);
            TimeManager timeManager = TimeManager.Holder.getInstance();
            timeManager.stopTiming("input_view_create_cold");
            timeManager.stopTiming("start_cold");
            timeManager.stopTiming("new_start_cold");
            coldStart = false;
        } else {
            TimeManager.Holder.getInstance().stopTiming("input_view_create_hot");
            TimeTracker.endTrack("event_open_keyboard_hot", null);
        }
        com.android.inputmethod.latin.smartreply.SmartReplyState.getInstance().enabled = true;
        DisposeListenerRegistry.getInstance().notifyDispose(Disposable.DisposeReason.WINDOW_SHOW);
        VoiceConfigFetcher.fetchVoiceConfig();
        ImeLifecycleTimer.reportLifecycleEvent("ime_lifecycle_onWindowShown");
    }

    @Override
    public void onWindowHidden() {
        // Resets the state of one showing: the quick-hide statistic, the session fields, the views
        // and popups, the frame monitor, smart reply and the dictionary session buffer, then posts
        // the saved scene.
        super.onWindowHidden();
        DictionaryUtils.notifyDictInstalled();
        sessionInfo.windowHideTime = System.currentTimeMillis();
        AlredorMultiProcessPreference.saveBooleanPreference(this, "operation_keyboard_pick_up", false);
        // A showing counts as abnormal when a package was recorded, the window stayed up at most
        // 1000 ms and input view start to finish took at most 500 ms. For example, shown at 10000,
        // hidden at 10600, started at 9950 and finished at 10300 records the package, label, type
        // and 600.
        boolean invalidTimeSlot =
                sessionInfo.packageName != null &&
                        sessionInfo.windowHideTime - sessionInfo.windowShowTime <= 1000 &&
                        sessionInfo.finishTime - sessionInfo.startTime <= 500;
        if (invalidTimeSlot) {
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "keyboard exception hided");
            }
            StatisticUtil.recordValue(200508,
                    sessionInfo.packageName + "|" + sessionInfo.actionLabel + "|" + sessionInfo.inputType + "|" + (int) (sessionInfo.windowHideTime - sessionInfo.windowShowTime));

        }
        // Every session field returns to zero or null, so the next showing's check does not see
        // stale values.
        sessionInfo.startTime = 0;
        sessionInfo.finishTime = 0;
        sessionInfo.windowShowTime = 0;
        sessionInfo.windowHideTime = 0;
        sessionInfo.packageName = null;
        sessionInfo.actionLabel = null;
        sessionInfo.inputType = 0;

        // The view switcher goes back to view type 0, the keyboard view state is reset, voice is
        // muted, the popup and smart reply are hidden and the English switch state is reset.
        if (controller.inputView != null) {
            controller.inputView.toggleViewType(0);
        }

        InputViewSwitcher switcher = controller.inputView;
        if (switcher.keyboardSwitcher != null) {
            switcher.keyboardSwitcher.resetView();
        }
        MainKeyboardView mainKeyboardView = switcher.mainKeyboardView;
        if (mainKeyboardView != null) {
            mainKeyboardView.resetKeyboardState();
        }
        VoiceSDKManager.getInstance().setMuted(true);
        if (switcher.popupController != null) {
            switcher.popupController.setVisible(false);
        }
        if (switcher.smartReplyContainer != null) {
            switcher.smartReplyContainer.setVisibility(View.GONE);
        }
        InputStateHolder.getInstance().reset();
        if (controller.dialog != null && controller.dialog.isShowing()) {
            controller.dialog.dismiss();
        }

        PlutusProxy.getInstance().onWindowHidden();
        if (shareActive) {
            Intent intent = new Intent();
            intent.setAction("alredor.action.hide.share");
            sendBroadcast(intent);
        }

        inputFinished = true;

        // Visible time in milliseconds since the last onWindowShown; only a positive result is
        // recorded.
        int cost = (int) (System.currentTimeMillis() - windowShownTime);
        if (cost > 0) {
            StatisticUtil.recordIntValue(210001, cost);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && FrameMonitor.enabled) {
            FrameMonitor monitor = FrameMonitor.getInstance();
            if (FrameMonitor.enabled) {
                Choreographer.getInstance().removeFrameCallback(monitor);
                monitor.frameCount = 0;
                monitor.lastFrameTimeNanos = 0L;
            }
        }
        StatisticLogger.refreshRealLogSwitch();

        com.android.inputmethod.latin.smartreply.SmartReplyState.getInstance().enabled = false;

        // Buffered dictionary session data is flushed on each hide; onDestroy closes the session.
        DictionaryManager dictionaryManager = controller.dictionaryManager;
        if (dictionaryManager.session != null) {
            dictionaryManager.session.flush();
        }

        // The task receives the scene string as it stands at hide time.
        final String sceneContextCopy = sceneContext;
        Task2.post(new SaveUserSceneTask(sceneContextCopy));
        EmojiSceneFactory.clearApkCache();

        StickerRedPointManager.getInstance().refresh();
        InputViewSwitcher.getInstance().resetViewType();

        UpgradeManager.getInstance().upgradeVersion = null;
    }

    /**
     * Runs the base onFinishInput, the proxy's finish, dismisses every key drawer popup and
     * finishes the voice editing log. It is reached only through onFinishInput.
     */
    private void onFinishInputInternal() {
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "onFinishInputInternal");
        }
        super.onFinishInput();
        PlutusProxy.getInstance().onFinishInput();
        if (controller.inputView.mainKeyboardView != null) {
            controller.inputView.mainKeyboardView.keyDrawer.dismissAll();
        }
        VoiceWordLogManager.getInstance().finishEditing(false);
    }

    /**
     * Resets keyboard and suggestion state after a view finish. It notifies the controller, resets
     * suggestions, clears the hide and skin-apply flags, stops the start animation and shows the
     * keyboard container again, then resets views, caches, the dictionary and statistics.
     * onFinishInputView calls it directly, or onFinishInput replays it.
     */
    private void onFinishInputViewInternal(boolean finishingInput) {
        if (!controller.suggestionController.isSuggestionsEnabled()) {
            // The base class finish is skipped while suggestionController.isSuggestionsEnabled() is true. The local
            // cleanup below runs in either case.
            super.onFinishInputView(finishingInput);
        }

        controller.notifyChanged();
        controller.suggestionController.resetState();
        MainKeyboardView mainKeyboardView = controller.inputView.mainKeyboardView;
        SimpleDraweeView animationView = controller.inputView.startAnimationView;
        AlredorMultiProcessPreference.saveBooleanPreference(controller.ime, "key_hide_keyboard", false);
        AlredorMultiProcessPreference.saveBooleanPreference(controller.ime, "key_skin_apply", false);
        // Detaches the animation controller and removes the pending hide runnable before the
        // animation view is hidden.
        if (animationView != null) {
            animationView.setController(null);
            animationView.removeCallbacks(controller.inputView.hideAnimationRunnable);
        }
        InputViewSwitcher switcher = controller.inputView;
        if (switcher.startAnimationView != null) {
            switcher.startAnimationView.setVisibility(View.GONE);
        }
        if (switcher.keyboardContainer != null) {
            switcher.keyboardContainer.setVisibility(View.VISIBLE);
        }
        if (switcher.inputView != null) {
            switcher.inputView.onFinishInputView();
        }
        if (mainKeyboardView != null) {
            mainKeyboardView.resetKeyboardState();
        }
        controller.inputView.removeEggsViews();
        VoiceSDKManager.getInstance().setMuted(true);
        InputStateHolder.getInstance().reset();
        HahamojiShareContentManager.getInstance().dismissEmojiHint();
        InputMediator.releaseCaches();
        // The current dictionary is reset only when one exists.
        if (controller.dictionaryManager.getCurrentDictionary() != null) {
            controller.dictionaryManager.getCurrentDictionary().reset();
        }

        PlutusProxy.getInstance().onFinishInputView(finishingInput);

        keyboardDialogManager.onFinishInputView();
        // Saved keyboard events are reported, and pending statistics released and flushed, at the
        // end of each view finish.
        KeyboardTracker.reportSavedEvents();
        StatisticUtil.releasePending();
        StatisticUtil.flush();
        StickerCategory.resetCache();

    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd,
                                  int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        // After the base call, each cursor move brings a layout and shift update after a space
        // commit, a dictionary reset when the new selection starts at 0, a suggestion update,
        // every SelectionListener and finally the proxy.
        super.onUpdateSelection(oldSelStart, oldSelEnd,
                newSelStart, newSelEnd, candidatesStart, candidatesEnd);

        isInputViewShown();

        final com.android.inputmethod.latin.settings2.BaseSettings currentSettingsValues = controller.inputState.currentSettings;

        boolean spaceCommit = controller.suggestionController.isSpaceCommit(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                currentSettingsValues.current, isInputViewShown());

        // The shift state is updated only when hardwareKeyboardVisible is off, the suggestion controller reports a
        // space commit, and the input view is shown.
        if (!currentSettingsValues.hardwareKeyboardVisible && spaceCommit && isInputViewShown()) {
            controller.inputView.onLayoutChange(getCurrentAutoCapsState(), getCurrentRecapitalizeState());
        }

        // A new selection at offset 0 puts the cursor at the start of the field, and the current
        // dictionary's state is reset then.
        if (newSelStart == 0) {
            controller.dictionaryManager.getCurrentDictionary().reset();
        }

        controller.updateSuggestion();

        if (selectionListeners != null && !selectionListeners.isEmpty()) {
            for (SelectionListener selectionListener : selectionListeners) {
                selectionListener.onSelectionChanged(newSelStart, newSelEnd);
            }
        }

        PlutusProxy.getInstance().onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
    }

    /**
     * Any Throwable from the platform, such as the IllegalArgumentException for a receiver that is
     * not registered, is printed and ignored, so onDestroy's teardown continues.
     */
    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            super.unregisterReceiver(receiver);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    public void onExtractedTextClicked() {
        // Taps and cursor moves in the extract text view are ignored while isSuggestionsRequested() is true.
        if (controller.inputState.currentSettings.current.isSuggestionsRequested()) {
            return;
        }
        super.onExtractedTextClicked();
    }

    @Override
    public void onExtractedCursorMovement(int dx, int dy) {
        if (controller.inputState.currentSettings.current.isSuggestionsRequested()) {
            return;
        }
        super.onExtractedCursorMovement(dx, dy);
    }

    /**
     * Empty override: any candidates view passed in is dropped, and this method never fills the
     * platform's candidates area.
     */
    @Override
    public void setCandidatesView(View view) {
    }

    /**
     * Reports touch and content insets. Without a hardware keyboard, y is the root height minus
     * the keyboard height with padding and the heights of any visible translate, smart reply and
     * proxy containers. For a 1200 px root, a 700 px keyboard and a visible 80 px translate bar, y
     * is 420: the content and visible insets start there, and the touchable region runs from 420
     * to 1300, 100 px past the root height.
     */
    @Override
    public void onComputeInsets(Insets outInsets) {
        super.onComputeInsets(outInsets);
        final View inputView = controller.inputView.inputView;
        // Before the input view exists, only the base class insets are reported.
        if (inputView == null) {
            return;
        }
        final com.android.inputmethod.latin.settings2.BaseSettings values = controller.inputState.currentSettings;
        int visibleTopY = inputView.getHeight();

        // When hardwareKeyboardVisible is set, the whole root height is reported as the inset and none of the strip
        // arithmetic below applies.
        if (values.hardwareKeyboardVisible) {
            outInsets.touchableInsets = Insets.TOUCHABLE_INSETS_CONTENT;
            outInsets.contentTopInsets = visibleTopY;
            outInsets.visibleTopInsets = visibleTopY;
            return;
        }
        final View translateContainer = InputViewSwitcher.getInstance().translateContainer;
        final View smartReplyContainer = InputViewSwitcher.getInstance().smartReplyContainer;
        final View plutusContainer = InputViewSwitcher.getInstance().plutusRegionStub;
        int y = visibleTopY - KeyboardHeightManager.getKeyboardHeightWithPadding(this)
                - (translateContainer != null && translateContainer.getVisibility() == View.VISIBLE ? translateContainer.getHeight() : 0)
                - (smartReplyContainer != null && smartReplyContainer.getVisibility() == View.VISIBLE ? smartReplyContainer.getHeight() : 0)
                - (plutusContainer != null && plutusContainer.getVisibility() == View.VISIBLE ? plutusContainer.getHeight() : 0);
        final int width = inputView.getWidth();
        final int EXT_HEIGHT = 100;
        visibleTopY += EXT_HEIGHT;
        outInsets.touchableInsets = Insets.TOUCHABLE_INSETS_REGION;
        outInsets.touchableRegion.set(0, y, width, visibleTopY);
        outInsets.contentTopInsets = y;
        outInsets.visibleTopInsets = y;
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        com.android.inputmethod.latin.settings2.BaseSettings currentSettings = controller.inputState.currentSettings;
        // Fullscreen is used only in landscape, when hardwareKeyboardVisible is off, and when the editor does not set
        // IME_FLAG_NO_FULLSCREEN. The resource check must also pass, and the editor must not ask
        // for IME_FLAG_NO_EXTRACT_UI; a null editor counts as allowing extract UI.
        if (currentSettings.hardwareKeyboardVisible) {
            return false;
        }
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        EditorInfo editorInfo = getCurrentInputEditorInfo();
        if (editorInfo != null
                && (editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_FULLSCREEN) != 0) {
            return false;
        }

        // For example, in landscape with no hardware keyboard and a null editor, the result is
        // whatever isFullscreenMode reports for the resources.
        if (com.android.inputmethod.latin.settings2.SettingsManager.isFullscreenMode(getResources())) {
            return (editorInfo == null
                    || (editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_EXTRACT_UI) == 0);
        } else {
            return false;
        }
    }

    /**
     * Forces the IME window to full height and keeps the input area at the bottom. The area and
     * the root view are MATCH_PARENT normally and WRAP_CONTENT in fullscreen. Gravity is set only
     * for LinearLayout or FrameLayout params; any other type throws, but the catch logs it and the
     * base updateFullscreenMode still runs.
     */
    @Override
    public void updateFullscreenMode() {
        Window window = getWindow().getWindow();
        try {
            WindowManager.LayoutParams params = window.getAttributes();
            int inputAreaHeight = ViewGroup.LayoutParams.MATCH_PARENT;
            // The window attributes are written back only when the height actually changes.
            if (params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
            }

            InputView rootView = controller.inputView.inputView;
            if (rootView != null) {
                if (isFullscreenMode()) {
                    inputAreaHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                View inputArea = window.findViewById(android.R.id.inputArea);
                ViewLayoutUtils.setLayoutHeightOf(inputArea, inputAreaHeight);
                ViewGroup.LayoutParams lp = inputArea.getLayoutParams();
                if (lp instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lp;
                    if (llp.gravity != Gravity.BOTTOM) {
                        llp.gravity = Gravity.BOTTOM;
                        inputArea.setLayoutParams(llp);
                    }
                } else if (lp instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams lpp = (FrameLayout.LayoutParams) lp;
                    if (lpp.gravity != Gravity.BOTTOM) {
                        lpp.gravity = Gravity.BOTTOM;
                        inputArea.setLayoutParams(lpp);
                    }
                } else {
                    throw new IllegalArgumentException("Layout parameter doesn't have gravity: "
                            + lp.getClass().getName());
                }

                ViewLayoutUtils.setLayoutHeightOf(rootView, inputAreaHeight);
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
        super.updateFullscreenMode();
    }

    /**
     * Used as the first argument of layout changes; it is the suggestion controller's
     * getWordLength for the current settings.
     */
    public final int getCurrentAutoCapsState() {
        return controller.suggestionController.getWordLength(controller.inputState.currentSettings.current);
    }

    /**
     * Used as the second argument of layout changes; it is the suggestion controller's cursor
     * position.
     */
    public final int getCurrentRecapitalizeState() {
        return controller.suggestionController.getCursorPosition();
    }

    //区分是否是自定义键盘
    public final void setCustomInputConnection(InputConnection ic, int kind) {
        // A null connection clears the override: editorKind becomes -1, the framework editor info
        // is returned again and the scene is refreshed. Otherwise kinds 1, 2 and 3 install their
        // synthetic info and store the kind minus one, so SEARCH gives editorKind 2. Any other
        // kind gives -1 but leaves currentEditorInfo as it was.
        if (ic == null) {
            currentEditorInfo = null;
            editorKind = -1;
            SceneMonitor.updateScene(this, getCurrentInputEditorInfo());
        } else {
            switch (kind) {
                case EditorKind.RECOMMEND:
                    initRecommendEditorInfo();
                    currentEditorInfo = recommendEditorInfo;
                    editorKind = EditorKind.RECOMMEND - 1;
                    break;
                case EditorKind.TRANSLATE:
                    initTranslateEditorInfo();
                    currentEditorInfo = translateEditorInfo;
                    // currentEditorInfo is already the translate info here, so the input view
                    // restart that follows uses it, and a shift-state update is then scheduled.
                    onFinishInput();
                    onStartInputView(currentEditorInfo, false);
                    handler.postUpdateShiftState();
                    editorKind = EditorKind.TRANSLATE - 1;
                    break;
                case EditorKind.SEARCH:
                    initSearchEditorInfo();
                    currentEditorInfo = searchEditorInfo;
                    editorKind = EditorKind.SEARCH - 1;
                    break;
                default:
                    editorKind = -1;
                    break;
            }
        }
        // The connection is stored even for an unknown kind. Settings are then rebuilt from the
        // effective editor info, and the suggestion controller receives the connection and the
        // kind.
        currentConnection = ic;
        controller.inputState.loadFromIme(this);
        //对应产生联想
        controller.suggestionController.performInputAction(ic, editorKind);
    }


    /**
     * Built once and reused; both imeOptions and actionId are the search action, and packageName
     * is this app's own package.
     */
    private void initRecommendEditorInfo() {
        if (recommendEditorInfo == null) {
            recommendEditorInfo = new EditorInfo();
            recommendEditorInfo.imeOptions = EditorInfo.IME_ACTION_SEARCH;
            recommendEditorInfo.actionId = EditorInfo.IME_ACTION_SEARCH;
            recommendEditorInfo.inputType = 0x000800B1;
            recommendEditorInfo.packageName = getPackageName();
        }
    }

    /**
     * Built once; it differs from the recommend info in its inputType and in carrying a label.
     */
    private void initSearchEditorInfo() {
        if (searchEditorInfo == null) {
            searchEditorInfo = new EditorInfo();
            searchEditorInfo.imeOptions = EditorInfo.IME_ACTION_SEARCH;
            searchEditorInfo.actionId = EditorInfo.IME_ACTION_SEARCH;
            searchEditorInfo.label = "plutus-strong-search";
            searchEditorInfo.inputType = 0x000080B1;
            searchEditorInfo.packageName = getPackageName();
        }
    }

    /**
     * Built once; it uses IME_ACTION_NONE for both the options and the action id, with its own
     * label and inputType.
     */
    private void initTranslateEditorInfo() {
        if (translateEditorInfo == null) {
            translateEditorInfo = new EditorInfo();
            translateEditorInfo.imeOptions = EditorInfo.IME_ACTION_NONE;
            translateEditorInfo.actionId = EditorInfo.IME_ACTION_NONE;
            translateEditorInfo.label = "translate";
            translateEditorInfo.inputType = 0x0000C001;
            translateEditorInfo.packageName = getPackageName();
        }
    }

    /**
     * Issues both a hide request to the framework with no flags and a direct window hide.
     */
    public final void hideKeyboard() {
        requestHideSelf(0);
        hideWindow();
    }

    /**
     * A synthetic editor info takes precedence whenever it is set, so every caller in this class
     * sees the custom editor while it is active.
     */
    @Override
    public EditorInfo getCurrentInputEditorInfo() {
        return (currentEditorInfo != null) ? currentEditorInfo : super.getCurrentInputEditorInfo();
    }

    /**
     * Like the editor info, a custom connection takes precedence over the framework connection
     * whenever it is set.
     */
    @Override
    public InputConnection getCurrentInputConnection() {
        return (currentConnection != null) ? currentConnection : super.getCurrentInputConnection();
    }

    /**
     * True only in URL mode when the up to two characters before the cursor are empty or exactly
     * "//"; "p:" gives false and "//" gives true, and a null text counts as empty.
     */
    public final boolean isAtUrlStart() {
        if (!isUrlInputMode()) {
            return false;
        }
        CharSequence textBeforeCursor = controller.suggestionController.getSettings().getTextBeforeCursor(2, 0);
        return TextUtils.isEmpty(textBeforeCursor) || textBeforeCursor.toString().equals("//");
    }

    /**
     * URL mode means KeyboardId.getMode returns 1 for the current editor info; a null editor info
     * is never URL mode.
     */
    public final boolean isUrlInputMode() {
        return getCurrentInputEditorInfo() != null
                && com.android.inputmethod.keyboard.KeyboardId.getMode(getCurrentInputEditorInfo()) == 1;
    }

    /**
     * A tap in the host editor while a sub view is shown drops the custom connection, returning to
     * the framework editor, and notifies the controller.
     */
    @Override
    public void onViewClicked(boolean focusChanged) {
        super.onViewClicked(focusChanged);
        if (InputViewSwitcher.getInstance().isSubViewShown) {
            setCustomInputConnection(null, 0);
            controller.notifyChanged();
        }
    }

    /**
     * Updates the view type with the words, then shows the gesture trail when a keyboard view
     * exists.
     */
    private static void showSuggestionStripWithPreview(AlredorIME ime, MainKeyboardView view, Dictionary suggestedWords,
                                                       com.android.inputmethod.latin.settings2.BaseSettings settingsValues) {
        ime.controller.updateInputViewType(suggestedWords);
        if (view != null) {
            // With null settings the preview flag is true. Otherwise it needs mSuggestionsEnabledPerUserSettings, and
            // mSuggestionsRestricted and mIsEmailField must be false.
            view.showGestureTrail(suggestedWords, settingsValues == null || !settingsValues.inputAttributes.mSuggestionsRestricted && settingsValues.current.mSuggestionsEnabledPerUserSettings && !settingsValues.inputAttributes.mIsEmailField);
        }
    }

    /**
     * Posts dismissal of the floating preview only when a view exists and dismiss is true; case 3
     * of the handler passes arg1 == 1.
     */
    private static void dismissGestureFloatingPreviewText(MainKeyboardView view, boolean dismiss) {
        if (view != null && dismiss) {
            view.postDismissFloatingPreview();
        }
    }

    /**
     * Message hub for suggestion and keyboard updates. It holds the service weakly, and
     * handleMessage ignores every message once the service is gone. Codes: 0 layout update, 2 word
     * change, 3 and 10 add or remove results, 4 resume suggestions, 5 locale update, 6 listener
     * install, 7 keyboard reload, 11 pending result, 13 autocorrect, 14 view update, 16 range
     * change. Message 1 is only checked, to defer finish callbacks.
     */
    public static final class ImeHandler extends com.android.inputmethod.latin.utils.WeakOwnerHandler<AlredorIME> implements SuggestionHandlerSub {
        /**
         * Read from resources in onCreate; they are the delays for message 4 in setShowing and
         * message 0 in postUpdateShiftState.
         */
        int delayInMillisecondsToUpdateSuggestions;
        int delayInMillisecondsToUpdateShiftState;
        boolean isOrientationChanging;
        /**
         * Flags recorded while message 1 is queued; onFinishInput replays them and then clears
         * them through resetPendingImsCallback.
         */
        boolean hasPendingStartInput;
        boolean hasPendingFinishInputView;
        boolean hasPendingFinishInput;
        /**
         * Cleared when onFinishInputView runs the internal finish directly.
         */
        EditorInfo appliedEditorInfo;
        /**
         * Read only by case 11, which acts on it when it exists and is not yet marked default.
         */
        private DictionaryConfig pendingResult;
        private long lastMessageTime = 0L;

        public ImeHandler(AlredorIME ime) {
            super(ime);
        }

        @Override
        public final void handleMessage(Message message) {
            AlredorIME ime = ownerReference.get();
            if (ime == null) {
                return;
            }
            InputViewSwitcher switcher = ime.controller.inputView;
            switch (message.what) {
                // Updates the layout with the auto-caps and recapitalize values;
                // postUpdateShiftState debounces these messages.
                case 0:
                    switcher.onLayoutChange(ime.getCurrentAutoCapsState(), ime.getCurrentRecapitalizeState());
                    return;
                // Removing the other queued 2s first collapses a burst from updateRange: the first
                // one delivered does the work and the later ones are dropped.
                case 2:
                    removeMessages(2);
                    ime.controller.suggestionController.onWordChanged(ime.controller.inputState.currentSettings.current, message.arg1, message.arg2);
                    return;
                // arg1 0 only updates the view type. Otherwise non-empty words show the strip with
                // a gesture preview, and arg1 1 also dismisses the floating preview; addWord sends
                // 1 or 2.
                case 3: {
                    DictionaryConfig result = (DictionaryConfig) message.obj;
                    // The handled flag keeps one DictionaryConfig from being applied twice when it
                    // reaches more than one message.
                    if (result != null && !result.isDefault) {
                        if (message.arg1 == 0) {
                            Dictionary words = result.listener;
                            ime.controller.updateInputViewType(words);
                        } else {
                            Dictionary words = result.listener;
                            MainKeyboardView mainKeyboardView = ime.controller.inputView.mainKeyboardView;
                            if (!words.isEmpty()) {
                                showSuggestionStripWithPreview(ime, mainKeyboardView, words, ime.controller.inputState.currentSettings);
                            }
                            dismissGestureFloatingPreviewText(mainKeyboardView, message.arg1 == 1);
                        }
                        result.isDefault = true;
                        return;
                    }
                    break;
                }
                // Resumes suggestions while the strip is shown. While composing, a negative
                // selection start resets composing and clears the strip, an east Asian space state
                // removes the word, and otherwise composing is finished and autocorrect enabled.
                // When not composing and the clipboard strip is off, the strip is cleared.
                case 4:
                    if (switcher.isSuggestionStripShown()) {
                        com.android.inputmethod.latin.input.SuggestionListener logic = ime.controller.suggestionController;
                        if (logic != null && logic.isComposing()) {
                            // When getSelectionStart() is negative, the connection and composer are reset and the
                            // strip is cleared instead of resuming.
                            if (ime.getSuggestionState().getSelectionStart() < 0) {
                                SuggestionSource connection = ime.getSuggestionState();
                                InputController composer = ime.getComposingState();
                                if (connection != null && composer != null) {
                                    connection.finishComposing();
                                    composer.resetState();
                                }
                                Dictionary emptyWords = Dictionary.EMPTY;
                                LocaleLayoutUtils.loadLocaleLayoutMap(App.getInstance());
                                switcher.onSuggestionsUpdated(emptyWords);
                                return;
                            }
                            com.android.inputmethod.latin.settings2.BaseSettings settingsValues = ime.controller.inputState.currentSettings;
                            if (logic.getSpaceState().isEastAsian()) {
                                logic.onWordRemoved(settingsValues.current);
                                return;
                            }
                            logic.finishComposing();
                            logic.setAutoCorrectEnabled(ime.controller.inputState.currentSettings.current, true);
                            return;
                        }
                        if (ime.controller.clipboardHelper.isEnabled()) {
                            return;
                        }
                        Dictionary emptyWords = Dictionary.EMPTY;
                        LocaleLayoutUtils.loadLocaleLayoutMap(App.getInstance());
                        switcher.onSuggestionsUpdated(emptyWords);
                        return;
                    }
                    break;
                // Queues message 8 two seconds ahead, then updates the locale; case 8 itself does
                // nothing when delivered.
                case 5: {
                    sendMessageDelayed(obtainMessage(8), 2000L);
                    ime.controller.updateLocale(true);
                    return;
                }
                // Installs the result's listener and marks it as coming from the dictionary. It is
                // shown only when the strip is shown and suggestions are both requested and
                // enabled in the user settings.
                case 6: {
                    DictionaryConfig result = (DictionaryConfig) message.obj;
                    if (result != null && ime != null && ime.controller != null) {
                        com.android.inputmethod.latin.settings2.BaseSettings settingsValues = ime.controller.inputState.currentSettings;
                        ime.controller.suggestionController.setSuggestionListener(result.listener);
                        result.listener.fromDictionary = true;
                        if (switcher.isSuggestionStripShown() && settingsValues.current.isSuggestionsRequested() && settingsValues.current.mSuggestionsEnabledPerUserSettings) {
                            Dictionary words = result.listener;
                            LocaleLayoutUtils.loadLocaleLayoutMap(App.getInstance());
                            switcher.onSuggestionsUpdated(words);
                        }
                        return;
                    }
                    break;
                }
                // Reloads the keyboard only while the suggestion settings are active; a true obj
                // also schedules a delayed suggestion resume. The saved keyboard state is marked
                // valid before the refresh.
                case 7: {
                    com.android.inputmethod.latin.settings2.BaseSettings settingsValues = ime.controller.inputState.currentSettings;
                    if (ime.controller.suggestionController.getSettings().isActive()) {
                        if ((Boolean) message.obj) {
                            setShowing(true, true);
                        }
                        switcher.loadKeyboard(ime.getCurrentInputEditorInfo(), settingsValues,
                                ime.getCurrentAutoCapsState(), ime.getCurrentRecapitalizeState());
                        KeyboardState keyboardState = switcher.keyboardSwitcher.keyboardState;
                        keyboardState.savedState.isValid = true;
                        keyboardState.refresh();
                        return;
                    }
                    break;
                }
                case 8:
                    return;
                // Applies a remove-word result only while the input view is shown, setting its
                // dictionaryHolder as the previous words before the view type update.
                case 10:
                    if (ime.isInputViewShown()) {
                        DictionaryConfig result = (DictionaryConfig) message.obj;
                        if (result != null && !result.isDefault) {
                            Dictionary words = result.listener;
                            words.previousWords = result.dictionaryHolder;
                            ime.controller.updateInputViewType(words);
                            result.isDefault = true;
                            return;
                        }
                    }
                    break;
                // Shows the pending result's typed word as a single candidate when it is not
                // empty, records the statistic and marks the result default so it is applied once.
                case 11:
                    if (pendingResult != null && !pendingResult.isDefault) {
                        InputMediator mediator = ime.controller;
                        String word = pendingResult.composer.getTypedWord();
                        if (!TextUtils.isEmpty(word)) {
                            mediator.updateInputViewType(DictionaryManager.singleCandidate(word));
                        }
                        pendingResult.isDefault = true;
                        StatisticUtil.recordId(100301);
                        return;
                    }
                    break;
                // obj carries the autocorrect switch as a Boolean.
                case 13: {
                    com.android.inputmethod.latin.settings2.BaseSettings settingsValues = ime.controller.inputState.currentSettings;
                    ime.controller.suggestionController.setAutoCorrectEnabled(settingsValues.current, ((Boolean) message.obj).booleanValue());
                    return;
                }
                // Delivered by setSuggestions after its 100 ms debounce.
                case 14: {
                    Dictionary words = (Dictionary) message.obj;
                    ime.controller.updateInputView(words);
                    return;
                }
                // Sent by onIndexSelected. Pending word-change messages are dropped, and the range
                // update uses a fixed value of 1000.
                case 16:
                    removeMessages(2);
                    ime.controller.suggestionController.onWordRangeChanged(ime.controller.inputState.currentSettings.current, message.arg1, message.arg2, 1000);
                    break;
                default:
                    break;
            }
        }

        /**
         * Queues message 2 with the range, either 100 ms later or at the front of the queue. A
         * front-of-queue message is handled first, and case 2 then removes the delayed one. Timing
         * traces start only in debug timing or performance mode.
         */
        @Override
        public final void updateRange(int arg1, int arg2, boolean delayed) {
            AlredorIME ime = ownerReference.get();
            if (ime == null) {
                return;
            }
            Message message = Message.obtain();
            message.what = 2;
            message.arg1 = arg1;
            message.arg2 = arg2;
            if (delayed) {
                sendMessageDelayed(message, 100L);
                if (TimeTracker.TIME_DEBUG) {
                    String typedWord = ime.getComposingState().getTypedWord();
                    Bundle bundle = new Bundle();
                    bundle.putString("typeword", typedWord);
                    TimeTracker.startTrack("event_get_suggestions_predict_total", bundle);
                    TimeTracker.startTrack("event_update_suggestion_predict_prepare", bundle);
                }
            } else {
                sendMessageAtFrontOfQueue(message);
                if (TimeTracker.TIME_DEBUG) {
                    String typedWord = ime.getComposingState().getTypedWord();
                    Bundle bundle = new Bundle();
                    bundle.putString("typeword", typedWord);
                    TimeTracker.startTrack("event_get_suggestions_total", bundle);
                    TimeTracker.startTrack("event_get_suggestions_total_new", bundle);
                    TimeTracker.startTrack("event_update_suggestion_prepare", bundle);
                }
            }
            TimeManager timeManager = TimeManager.Holder.getInstance();
            if (PerformanceSwitch.isPerformanceEnabled()) {
                timeManager.startTiming("suggest_total");
            }
            TimeManager prepareTimeManager = TimeManager.Holder.getInstance();
            if (PerformanceSwitch.isPerformanceEnabled()) {
                prepareTimeManager.startTiming("get_suggestions_prepare");
            }
        }

        /**
         * The selected index goes to the front of the queue as message 16 with arg2 0; nothing is
         * sent once the service is gone.
         */
        @Override
        public final void onIndexSelected(int index) {
            if (ownerReference.get() == null) {
                return;
            }
            Message message = Message.obtain();
            message.what = 16;
            message.arg1 = index;
            message.arg2 = 0;
            sendMessageAtFrontOfQueue(message);
        }

        /**
         * Debounces message 14: of the words posted within 100 ms, only the latest are applied.
         * Nothing is sent while the scene monitor is blocked or the keyboard mode is 7. If the
         * service is gone the message is still posted, and handleMessage then ignores it.
         */
        @Override
        public final void setSuggestions(Dictionary suggestedWords) {
            AlredorIME ime = ownerReference.get();
            if (ime != null) {
                int keyboardMode = com.android.inputmethod.keyboard.KeyboardId.getMode(ime.getCurrentInputEditorInfo());
                SceneMonitor.check();
                if (SceneMonitor.blocked || keyboardMode == 7) {
                    return;
                }
            }
            removeMessages(14);
            sendMessageDelayed(obtainMessage(14, suggestedWords), 100L);
        }

        @Override
        public final void setShowing(boolean includeResumedWord, boolean delayed) {
            AlredorIME ime = ownerReference.get();
            if (ime == null) {
                return;
            }
            // This is a no-op unless mSuggestionsEnabledPerUserSettings is set or a resume is pending. The pending flag is
            // consumed either way once past this check.
            if (!ime.controller.inputState.currentSettings.current.mSuggestionsEnabledPerUserSettings && !ime.controller.subtypeChanged) {
                return;
            }
            removeMessages(4);
            ime.controller.subtypeChanged = false;
            // includeResumedWord becomes arg1 1 or 0. With delayed set, the message waits the
            // resource delay; otherwise it is sent at once. Either way it replaces any queued
            // message 4.
            if (delayed) {
                sendMessageDelayed(obtainMessage(4, includeResumedWord ? 1 : 0, 0), delayInMillisecondsToUpdateSuggestions);
                return;
            }
            sendMessage(obtainMessage(4, includeResumedWord ? 1 : 0, 0));
        }

        /**
         * Drops queued word-change work; isSuggesting below is true exactly while a message 2 is
         * still queued.
         */
        @Override
        public final void clear() {
            removeMessages(2);
        }

        @Override
        public final boolean isSuggesting() {
            return hasMessages(2);
        }

        /**
         * Debounced: a new call replaces the queued message 0 and restarts the resource delay.
         */
        public final void postUpdateShiftState() {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayInMillisecondsToUpdateShiftState);
        }

        /**
         * Replaces any queued add-word result with this one; arg1 is 1 to dismiss the floating
         * preview and 2 to keep it.
         */
        @Override
        public final void addWord(DictionaryConfig result, boolean dismissPreview) {
            removeMessages(3);
            obtainMessage(3, dismissPreview ? 1 : 2, 0, result).sendToTarget();
        }

        /**
         * Unlike the two-argument form, earlier message 6s are not removed, so each result is
         * handled in the order it was sent.
         */
        @Override
        public final void addWord(DictionaryConfig result) {
            obtainMessage(6, result).sendToTarget();
        }

        /**
         * Clears all three deferred-callback flags; onFinishInput and onConfigurationChanged call
         * it.
         */
        final void resetPendingImsCallback() {
            hasPendingFinishInputView = false;
            hasPendingFinishInput = false;
            hasPendingStartInput = false;
        }

        /**
         * Drops queued 11 and 10 messages before sending message 10 with this result.
         */
        @Override
        public final void removeWord(DictionaryConfig result) {
            removeMessages(11);
            removeMessages(10);
            obtainMessage(10, result).sendToTarget();
        }

        /**
         * Runs the runnable after a fixed 80 ms delay on this handler.
         */
        @Override
        public final void postTask(Runnable runnable) {
            postDelayed(runnable, 80L);
        }

        @Override
        public final void vibrate(int duration) {
            com.android.inputmethod.latin.SoundManager.vibrate(duration);
        }
    }

    /**
     * Kinds accepted by setCustomInputConnection; editorKind stores the kind minus one, so
     * RECOMMEND gives 0. The protected constructor blocks outside instances except through
     * subclasses.
     */
    public static final class EditorKind {
        public static final int RECOMMEND = 1;
        public static final int TRANSLATE = 2;
        public static final int SEARCH = 3;
        private static final int[] ALL = new int[]{RECOMMEND, TRANSLATE, SEARCH};

        /**
         * Returns a copy, so callers cannot change the shared ALL array.
         */
        public static int[] values() {
            return ALL.clone();
        }

        protected EditorKind() {
        }
    }

}
