/*
 * Application subclass that sets up each process the keyboard app runs in. It first registers
 * shared singletons and bridges. It then checks whether it is in the main, skin or push process to
 * decide which libraries, receivers and services start. Work is spread across direct calls in
 * onCreate, one-shot main-thread idle handlers that run once the start-up queue drains, and
 * background Bolts tasks or WorkerThreadPool jobs. Product and channel are filled in onCreate
 * before initNetwork and initStatistic read them. The version-driven migration in
 * initBackgroundTasks runs only in the main process and is keyed on the stored previous version
 * code.
 */
package com.baidu.simeji;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import bolts.Continuation;
import bolts.Task;

import app.context.FeatureGate;

import com.android.inputmethod.keyboard.internal.KeyboardLayoutParser;
import app.settings.KeyboardSettings;
import com.android.inputmethod.latin.smartreply.SmartReplyReceiver;
import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.android.inputmethod.latin.utils.UsageBucketUtils;
import com.android.installreferrer.api.InstallReferrerClient;
import com.baidu.apm.agent.ApmAgent;
import com.baidu.facemoji.util.DataCollectionHelper;
import com.baidu.global.lib.task.executor.TaskExecutor;
import com.baidu.performance.monitor.block.BlockMonitor;
import com.baidu.alredor.adapter.plutus.PlutusAdapter;
import com.baidu.simeji.block.BlockMonitorListener;
import com.baidu.simeji.common.cache.AlredorMultiCache;
import com.baidu.simeji.common.cache.StringCacheManager;
import com.baidu.simeji.common.data.impl.DataManager;
import com.baidu.simeji.common.diskcache.PreloadTask;
import com.baidu.simeji.common.diskcache.CacheFileEntry;
import com.baidu.simeji.common.network.HttpClientFactory;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.simeji.common.notification.NotificationHelper;
import com.baidu.simeji.common.push.MessageService;
import com.baidu.simeji.common.push.OperationInfoManager;
import com.baidu.alredor.common.receivers.PackageReceiver;
import com.baidu.alredor.common.receivers.ScreenOnReceiver;
import com.baidu.alredor.common.redpoint.RedPointManager;
import com.baidu.alredor.common.start.StartHelper;
import com.baidu.alredor.common.start.StartInterceptorImpl;
import com.baidu.alredor.common.statistic.AppsflyerUtil;
import com.baidu.alredor.common.statistic.StatisticConfig;
import com.baidu.simeji.common.statistic.StatisticManager;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.common.tracker.TimeTracker;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.ImageUtil;
import com.baidu.alredor.common.util.ProcessUtils;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.alredor.crash.CrashReporter;
import com.baidu.alredor.crash.CrashSwitch;
import com.baidu.alredor.crash.DebugCrashCallback;
import com.baidu.alredor.debug.DebugFlags;
import com.baidu.alredor.debug.ServerEnvironment;
import com.baidu.simeji.debug.input.ImeLifecycleTimer;
import com.baidu.simeji.debug.input.TimeManager;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.simeji.dictionary.log2.SessionLogHelper;
import com.baidu.alredor.dictionary.voicelog.SessionKeyRouter;
import com.baidu.simeji.egg.EggManager;
import com.baidu.simeji.egg.EggsDataManager;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.database.ClipDatabase;
import com.baidu.alredor.inputview.convenient.emoji.EmojiResourceLoader;
import com.baidu.simeji.inputview.convenient.emoji.EmojiToneChecker;
import com.baidu.alredor.inputview.convenient.emoji.filter.EmojiSceneFactory;
import com.baidu.alredor.inputview.convenient.gif.GifHistoryPage;
import com.baidu.simeji.inputview.convenient.gif.data.GifDataManager;
import com.baidu.simeji.inputview.convenient.gif.data.GifFileCacheTrimmer;
import com.baidu.simeji.monitor.BlockMonitorFlags;
import com.baidu.alredor.network.request.ApiRequest;
import com.baidu.simeji.perf.PerfFlags;
import com.baidu.simeji.plutus.PlutusMessageDispatcher;
import com.baidu.simeji.plutus.PlutusProxy;
import com.baidu.simeji.popupwindow.update.UpdateManager;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.simeji.preferences.PreferencesConstants;
import com.baidu.simeji.preferences.ProviderSharedPreferences;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.preferences.AlredorPreference;
import com.baidu.simeji.ranking.model.DicRankingData;
import com.baidu.simeji.ranking.model.EmojiRankingModel;
import com.baidu.simeji.ranking.model.LikedRankingStore;
import com.baidu.simeji.settings.guide.GuideHelper;
import com.baidu.simeji.skins.data.DictionaryPackageManager;
import com.baidu.simeji.skins.data.SkinDataManager;
import com.baidu.simeji.skins.data.SkinDataProvider;
import com.baidu.simeji.skins.data.SkinThemeManager;
import com.baidu.alredor.sync.CreateAccountTask;
import com.baidu.alredor.theme.SkinTheme;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.theme.ThemeRouterImpl;
import com.baidu.simeji.util.AreaUtils;
import com.baidu.simeji.util.CrashReportUtils;
import com.baidu.alredor.util.DebugLog;
import com.baidu.alredor.util.SceneMonitor;
import com.baidu.simeji.util.StatisticInterceptor;
import com.baidu.alredor.util.SystemInfoCache;
import com.baidu.alredor.util.abtest.NumberSymbolABPolicy;
import com.baidu.simeji.voice.VoiceConfigFetcher;
import com.appcontext.AppContextProvider;
import com.c.c.SubRegistry;
import com.lantavel.core.bridge.CoreRegistry;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.imagepipeline.memory.PoolParams;
import com.facebook.FacebookSdk;
import com.facemoji.router.RouterManager;
import com.lantavel.host.HostHolder;
import com.alredor.keyboardbridge.BridgeHelper;
import com.alredor.keyboardbridge.KeyboardBridgeImpl;
import com.alredor.keyboardbridge.ThemeKeyboardAdapter;

import debug.DebugConfig;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.alredor.AppConfig;
import com.baidu.alredor.ServerConfig;
import com.baidu.alredor.AppContextHolder;
import com.baidu.alredor.KeyboardEvents;
public class App extends BaseApplication {

    /**
     * Set once in onCreate if still null. newUser is true when the stored install version code is
     * missing or equals 449, the value this build writes as its own version code.
     */
    public InstallInfo installInfo;

    /**
     * Volatile because background work reads these after onCreate assigns them on the main thread:
     * the network parameter map reads channel, and initStatistic runs on a worker thread.
     */
    public volatile String product;
    public volatile String channel;

    /**
     * Both hold 60 multiplied by the density factor from OperationInfoManager and rounded; a
     * factor of 2.0 gives 120 and 1.5 gives 90.
     */
    private int pushIntervalFirst;
    private int pushIntervalSecond;

    /**
     * Lazily built provider-backed replacement for the default preferences file, used only outside
     * the main process; see getSharedPreferences.
     */
    private SharedPreferences defaultPrefs;
    /**
     * Null means the process check has not run yet; after the first call of the matching
     * is...Process method, the answer is cached for the life of the process.
     */
    private Boolean mainProcess;
    private Boolean skinProcess;
    private Boolean pushProcess;

    /**
     * Returns the instance set in attachBaseContext; if called before that point, it ends the
     * process with System.exit(0) instead of returning null.
     */
    public static App getInstance() {
        if (instance == null) {
            System.exit(0);
        }
        return instance;
    }

    /**
     * Package-visible static so anonymous classes here and other code in this package can read it
     * directly, as importClipboardText does through App.instance.
     */
    static App instance;

    /**
     * Runs before onCreate, so it fixes the debug switches to their release values and initialises
     * AppConfig and AppContextHolder before onCreate or any later code in this process asks for
     * them.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        DebugConfig.setMode(DebugConfig.Mode.RELEASE);
        DebugConfig.setPackageName(base.getPackageName());
        // Assigned before the set-up calls below, so any App.getInstance call made from here on
        // finds it instead of exiting the process.
        instance = this;
        AppSetup.init();
        AppConfig.init(this);
        AppContextHolder.init(this);
        AppContextHolder.enabled = false;
        DebugLog.setDebuggable(false);
        ImeLifecycleTimer.logCost = false;
        DebugFlags.enabled = false;
        BlockMonitorFlags.enabled = false;
        // PerfFlags is written only on Jelly Bean (API 16) or newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            PerfFlags.enabled = false;
        }
        TimeTracker.TIME_DEBUG = false;

        // Main-process only: defers the string cache to the first idle moment and opens the
        // cold-start timings.
        if (isMainProcess()) {
            // Returning false removes the handler after one run, so the string cache is set up
            // exactly once, after the already queued start-up messages are handled.
            MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    App app = App.getInstance();
                    if (app == null) {
                        throw new IllegalArgumentException("context is null in CachManager init()!!!");
                    }
                    StringCacheManager.init(app);
                    return false;
                }
            };
            Looper.myQueue().addIdleHandler(idleHandler);

            // The "app_create" timing opened here is closed at the end of onCreate, so it spans
            // both application callbacks.
            TimeTracker.startTrack("event_app_create", null);
            TimeManager manager = TimeManager.Holder.getInstance();
            manager.startTiming("start_cold");
            manager.startTiming("app_create");
            manager.startTiming("new_start_cold");
            // Touching both preference files this early makes the platform begin loading them from
            // disk, so later reads in onCreate are less likely to wait. In the main process these
            // calls reach the platform implementation through the getSharedPreferences override
            // below.
            getSharedPreferences("alredor_multi_preference", MODE_PRIVATE);
            PreferenceManager.getDefaultSharedPreferences(this);
        }
    }

    /**
     * Passes the platform's memory-trim level straight to PlutusProxy; nothing else in this class
     * reacts to it.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        PlutusProxy.getInstance().onTrimMemory(level);
    }

    /**
     * Runs in each process, and the order of steps matters. The registries are wired first.
     * Product and channel are filled before initNetwork and initStatistic read them. installInfo
     * exists before KeyboardEvents.init, CoreRegistry and the network parameter map use newUser.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Registry wiring happens in every process, so the bridge helper, the keyboard-switcher,
        // theme and scene sub-objects and the package name are in place before anything later
        // looks them up.
        CoreRegistry coreRegistry = CoreRegistry.getInstance();
        BridgeHelper bridgeHelper = new BridgeHelper();
        coreRegistry.context = this;
        AppContextProvider.getInstance().context = this;
        SubRegistry.getInstance().packageName = getPackageName();
        coreRegistry.helper = bridgeHelper;
        SubRegistry.getInstance().keyboardSwitcherSub = InputViewSwitcher.getInstance();
        SubRegistry.getInstance().themeManagerSub = ThemeManager2.getInstance();
        SubRegistry.getInstance().conditionUtilsSub = SceneMonitor.getInstance();
        // The same KeyboardBridgeImpl object serves as both the bridge and the delegate of
        // KeyboardEvents.
        HostHolder.getInstance().config = new ThemeKeyboardAdapter();
        KeyboardEvents keyboardEvents = KeyboardEvents.getInstance();
        KeyboardBridgeImpl keyboardBridge = new KeyboardBridgeImpl();
        FeatureGate.appContext = this;
        keyboardEvents.bridge = keyboardBridge;
        keyboardEvents.delegate = keyboardBridge;

        // Theme routing, session routing and the "app_oncreate" timing exist only in the main
        // process. The theme router is registered as a theme-change listener and is also bound to
        // the router manager.
        if (isMainProcess()) {
            RouterManager routerManager = RouterManager.getInstance();
            ThemeRouterImpl themeRouter = ThemeRouterImpl.create();
            ThemeManager2.getInstance().addThemeChangeListener(themeRouter, false);
            routerManager.bindTheme(themeRouter);
            RouterManager.getInstance().bindSessionRouter(SessionKeyRouter.create());
            TimeManager.Holder.getInstance().startTiming("app_oncreate");
        }

        AppContextHolder.setDataConfirmed(DataCollectionHelper.isConfirmed());

        ServerEnvironment.loadEnvironment(this);

        // Maps data keys to the classes DataManager serves them with; this registration happens in
        // every process.
        DataManager dataManager = DataManager.getInstance();
        dataManager.register("key_gallery_data", SkinDataProvider.class);
        dataManager.register("key_gif_data_discovery", GifDataManager.class);
        isMainProcess();

        if (isMainProcess()) {
            // Block monitoring is installed off the main thread at the first idle moment. It is
            // installed only when debug logging, BlockMonitorFlags or the
            // "key_block_monitor_switch" multi-process preference asks for it.
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    Task.callInBackground(new Callable<Object>() {
                        @Override
                        public Object call() {
                            if (DebugLog.DEBUG || BlockMonitorFlags.enabled
                                    || AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(),
                                    "key_block_monitor_switch", false)) {
                                if (DebugLog.DEBUG || BlockMonitorFlags.enabled) {
                                    DebugLog.e("BlockCanary", "开始初始化线上框架监控框架");
                                }
                                BlockMonitor blockMonitor = BlockMonitor.install(App.getInstance(),
                                        new BlockMonitorListener(),
                                        AlredorMultiProcessPreference.getUserId(App.getInstance()));
                                // The started flag stops the looper printer from being installed
                                // twice for the same monitor. Setting the main looper's message
                                // logging lets the monitor see each message dispatched on the main
                                // thread.
                                if (!blockMonitor.started) {
                                    blockMonitor.started = true;
                                    Looper.getMainLooper().setMessageLogging(blockMonitor.looperMonitor.printer);
                                }
                            }
                            return null;
                        }
                    });
                    return false;
                }
            });
        }

        // Replaces the resources' configuration with one built by setToDefaults, so values such as
        // font scale start from their defaults rather than the device settings.
        // onConfigurationChanged repeats this after each change.
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = new Configuration();
            config.setToDefaults();
            res.updateConfiguration(config, res.getDisplayMetrics());
        }

        // The screen-on receiver and its notification listener are registered only when this IME
        // is not the current default input method. This is checked once, at the first idle moment
        // after start-up.
        MessageQueue.IdleHandler handler = new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (!InputMethodUtils.isDefaultInputMethod(getInstance(), AlredorIME.class.getName())) {
                    ScreenOnReceiver.register(getInstance());
                    ScreenOnReceiver.addListener(NotificationHelper.getInstance());
                }
                return false;
            }
        };
        Looper.myQueue().addIdleHandler(handler);

        // Fresco is set up only in the main and skin processes. It uses an OkHttp client from
        // HttpClientFactory carrying a StatisticInterceptor, enables downsampling, and gets a pool
        // factory. That factory's flex byte array pool copies the library defaults and takes only
        // its last argument from WorkerThreadPool.CORE_THREAD_NUM.
        if (isMainProcess() || isSkinProcess()) {
            PoolConfig.Builder builder = PoolConfig.newBuilder();
            PoolParams def = com.facebook.imagepipeline.memory.DefaultFlexByteArrayPoolParams.get();
            builder.setFlexByteArrayPoolParams(new PoolParams(def.maxSizeSoftCap, def.maxSizeHardCap, def.bucketSizes, def.minBucketSize, def.maxBucketSize, WorkerThreadPool.CORE_THREAD_NUM));
            OkHttpClient client = HttpClientFactory.createClient(this, null, null, new StatisticInterceptor(this));
            com.facebook.imagepipeline.core.ImagePipelineConfig.Builder configBuilder = com.facebook.imagepipeline.core.ImagePipelineConfig.newBuilder(instance);
            configBuilder.setNetworkFetcher(new com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher(client));
            configBuilder.setDownsampleEnabled(true);
            configBuilder.setPoolFactory(new PoolFactory(builder.build()));
            Fresco.initialize(instance, configBuilder.build());
        }
        if (AppContextHolder.isEnabled()) {
            AppsflyerUtil.initAppsFlyer(instance);
        }
        ApmAgent.init(this, new ApmAgent.Callback() {});

        // In the main and skin processes, the Facebook SDK runs its work on WorkerThreadPool. The
        // package receivers for skin themes, skin packages and dictionary packages are registered
        // once, at the first idle moment.
        if (isMainProcess() || isSkinProcess()) {
            FacebookSdk.setExecutor(WorkerThreadPool.getInstance());
            FacebookSdk.sdkInitialize(this);
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    PackageReceiver.register(getInstance(), SkinThemeManager.getInstance().themeChangeListener);
                    PackageReceiver.register(getInstance(), SkinDataManager.getInstance().skinPackageListener);
                    PackageReceiver.register(getInstance(),
                            DictionaryPackageManager.getInstance().packageChangeListener);
                    return false;
                }
            });
            // Android P and later do not let two processes share one WebView data directory, so
            // the skin process adds a "skin" suffix to its own. This must happen before any
            // WebView is created in that process.
            if (isSkinProcess()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WebView.setDataDirectorySuffix("skin");
                }
            }
        }

        // Emoji resources, keyboard layouts and the language cache start preloading here in every
        // process; the emoji load runs on a worker thread.
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                EmojiResourceLoader.getInstance().loadEmojiResources(instance);
            }
        }, true);

        KeyboardLayoutParser.startPreload();
        SubtypeManager.parseLanguageCache();
        CrashReportUtils.initCrashReport(this);

        // Product and channel are read from the multi-process preferences first. Only an empty
        // value is then read from the "Production" or "Channel" meta-data of the hard-coded
        // package and saved back, so later starts skip the manifest. If that package is not found,
        // the exception is logged and the fields keep what the preferences held, possibly "".
        try {
            product = AlredorMultiProcessPreference.getStringPreference(this, "key_product", "");
            channel = AlredorMultiProcessPreference.getStringPreference(this, "key_channel", "");
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo("com.facemoji.lite.zte", PackageManager.GET_META_DATA);
            if (TextUtils.isEmpty(product)) {
                product = appInfo.metaData.getString("Production");
                AlredorMultiProcessPreference.saveStringPreference(this, "key_product", product);
            }
            if (TextUtils.isEmpty(channel)) {
                channel = appInfo.metaData.getString("Channel");
                AlredorMultiProcessPreference.saveStringPreference(this, "key_channel", channel);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // In the push process, the referrer and campaign are copied into preferences, each only
        // while its stored value is empty. Statistics are configured and the guide helper is
        // created. Only then is MessageService started on the main thread; the continuation runs
        // whether or not the background task threw.
        if (isPushProcess()) {
            Task.callInBackground(new Callable<Object>() {
                @Override
                public Object call() {
                    if (TextUtils.isEmpty(
                            AlredorMultiProcessPreference.getStringPreference(App.this, "Appsflyer_Referrer", ""))) {
                        AlredorMultiProcessPreference.saveStringPreference(App.this, "Appsflyer_Referrer",
                                StatisticManager.getAppsflyerReferrer(App.this));
                    }
                    if (TextUtils.isEmpty(
                            AlredorMultiProcessPreference.getStringPreference(App.this, "Appsflyer_Campaign", ""))) {
                        AlredorMultiProcessPreference.saveStringPreference(App.this, "Appsflyer_Campaign",
                                StatisticManager.getAppsflyerCampaign(App.this));
                    }
                    initStatistic();
                    GuideHelper.getInstance();
                    return null;
                }
            }).continueWith(new Continuation<Object, Object>() {
                @Override
                public Object then(Task<Object> task) {
                    try {
                        // startService can throw, for example IllegalStateException when newer
                        // Android versions refuse a background service start, so failures are
                        // logged rather than ending start-up.
                        startService(new Intent(App.this, MessageService.class));
                    } catch (Exception e) {
                        DebugLog.e("App", e);
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
            // Account creation runs only in the push process and only on Android M (API 23) or
            // newer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                TaskExecutor.execute(new CreateAccountTask(this));
            }
        } else {
            // Processes other than the push process start MessageService at their first idle
            // moment, without waiting for statistics set-up.
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    try {
                        startService(new Intent(App.this, MessageService.class));
                    } catch (Exception e) {
                        DebugLog.e("App", e);
                    }
                    return false;
                }
            });
        }

        // Built only if not already set. CoreRegistry, KeyboardEvents and the network parameter
        // map all read newUser from it, so it must exist before those calls.
        if (installInfo == null) {
            installInfo = new InstallInfo(
                    AlredorMultiProcessPreference.getIntPreference(this, "key_install_version_code", 449)
                            == 449);
        }

        CoreRegistry.getInstance().setNewUser(installInfo.newUser);
        KeyboardEvents.getInstance().init(installInfo.newUser, installInfo.keyboardSettings);
        // initNetwork returns at once if the network layer is already initialised or
        // AppContextHolder does not report the app as enabled.
        initNetwork();

        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facemoji.lite.zte", PackageManager.GET_META_DATA);
            // Sets the "hide" flag only when the stored channel equals one hard-coded value and
            // the package's manifest channel equals the other. A missing package is logged and
            // leaves the flag untouched.
            if (applicationInfo != null
                    && TextUtils.equals(channel, "pre_zte_in_0")
                    && TextUtils.equals("pre_zte_in_0_gp", applicationInfo.metaData.getString("Channel"))) {
                AlredorMultiProcessPreference.saveBooleanPreference(this, "hide", true);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        OperationInfoManager.getInstance();
        pushIntervalFirst = Math.round(OperationInfoManager.getDensityScale(this) * 60.0f);
        pushIntervalSecond = Math.round(OperationInfoManager.getDensityScale(this) * 60.0f);

        // Main process only: moves the external cache to its new root at most once, then starts
        // the version-driven background work.
        if (isMainProcess()) {
            TimeTracker.startTrack("event_move_cache", null);
            moveCache:
            {
                // Once KEY_USE_NEW_CACHE_DIR is true, the move is skipped for good. While it stays
                // false, or while the SD card is unavailable, the whole block runs again on the
                // next start.
                if (!AlredorMultiProcessPreference.getBooleanPreference(this, PreferencesConstants.KEY_USE_NEW_CACHE_DIR,
                        false)) {
                    if (ExternalStrageUtil.checkSDCardAvailable()) {
                        // sdcard/Android/data/${packageName}
                        File oldFilesDir;
                        try {
                            // getExternalFilesDir(null) is the files folder inside the package's
                            // external data directory, so its parent is that package directory.
                            // When it cannot be resolved, the path is built from the storage root
                            // and the package name.
                            oldFilesDir = getExternalFilesDir(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            oldFilesDir = null;
                        }
                        try {
                            if (oldFilesDir != null) {
                                oldFilesDir = oldFilesDir.getParentFile();
                            }
                            if (oldFilesDir == null) {
                                oldFilesDir = new File(
                                        Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName());
                            }
                            // sdcard/Android/data/facemoji.keyboard
                            File newFilesRoot = new File(
                                    Environment.getExternalStorageDirectory() + "/Android/data/facemoji.keyboard");
                            // Three cases. If the new root already exists, the old gif history is
                            // dropped and the move is marked done. If only the old directory
                            // exists, the code treats it as an upgrade and tries a rename. If
                            // neither exists, it is a fresh install: the new root is created and
                            // the move is marked done.
                            if (newFilesRoot.exists()) {
                                //非升级用户
                                FileUtils.delete(GifDataManager.getGifDir() + File.separator + "history.txt");
                                AlredorMultiProcessPreference.saveBooleanPreference(this,
                                        PreferencesConstants.KEY_USE_NEW_CACHE_DIR, true);
                                // this path leaves the move-cache track open
                                break moveCache;
                            } else if (oldFilesDir.exists()) {
                                //升级用户
                                StatisticUtil.recordId(100570);
                                // renameTo is a single move that can fail, for example across file
                                // systems. On failure, any new root left behind is deleted and the
                                // flag is saved false, so the move is tried again next start. On
                                // success, a second event is recorded and the flag is saved true.
                                boolean status = oldFilesDir.renameTo(newFilesRoot);
                                if (DebugLog.DEBUG) {
                                    DebugLog.d("App", "moveCache: " + status);
                                }
                                if (!status) {
                                    FileUtils.delete(newFilesRoot);
                                } else {
                                    StatisticUtil.recordId(100571);
                                }
                                AlredorMultiProcessPreference.saveBooleanPreference(this,
                                        PreferencesConstants.KEY_USE_NEW_CACHE_DIR, status);
                            } else {
                                //全新安装,无需移动cache
                                FileUtils.ensurePathExist(newFilesRoot.getAbsolutePath());
                                AlredorMultiProcessPreference.saveBooleanPreference(this,
                                        PreferencesConstants.KEY_USE_NEW_CACHE_DIR, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                TimeTracker.endTrack("event_move_cache", null);
            }

            initBackgroundTasks();
        }

        // The ad host proxy is registered before PlutusProxy.init, which receives the version code
        // 449, the version name "2.3.1" and a fixed revision string.
        PlutusAdapter.registAdHostProxy(new PlutusMessageDispatcher());
        PlutusProxy.getInstance().init(this, 449, "2.3.1", "REVISION_NUMBER");

        // Every ApiRequest built afterwards in this process inherits the base URL and the
        // app_version and system_version parameters set here.
        ApiRequest.Defaults.DefaultsBuilder defaultsBuilder = new ApiRequest.Defaults.DefaultsBuilder();
        defaultsBuilder.baseUrl = ServerConfig.ApiUrls.apiBaseUrl;
        ApiRequest.setDefaults(defaultsBuilder
                .addParam("app_version", 449)
                .addParam("system_version", Build.VERSION.SDK_INT)
                .build());

        // Closes the timings opened in attachBaseContext and near the top of onCreate. It also
        // stores the wall-clock time at which onCreate finished in TimeManager.coldStartMillis.
        if (isMainProcess()) {
            TimeTracker.endTrack("event_app_create", null);
            TimeManager timeManager = TimeManager.Holder.getInstance();
            TimeManager.coldStartMillis = System.currentTimeMillis();
            timeManager.stopTiming("app_create");
            TimeManager.Holder.getInstance().stopTiming("app_oncreate");
        }
        isMainProcess();
    }

    /**
     * Asks ProcessUtils whether the current process is the one it matches for a null suffix, and
     * keeps the answer in mainProcess.
     */
    public final boolean isMainProcess() {
        if (mainProcess == null) {
            mainProcess = ProcessUtils.isCurrentProcess(this, null);
        }
        return mainProcess;
    }

    /**
     * Same caching pattern, for the process ProcessUtils matches with the "skin" suffix. That
     * process also gets its own WebView data directory in onCreate.
     */
    public final boolean isSkinProcess() {
        if (skinProcess == null) {
            skinProcess = ProcessUtils.isCurrentProcess(this, "skin");
        }
        return skinProcess;
    }

    /**
     * Same caching pattern, for the "push" suffix. Both the push branch in onCreate and the
     * MessageService start in initNetwork's continuation depend on it.
     */
    private boolean isPushProcess() {
        if (pushProcess == null) {
            pushProcess = ProcessUtils.isCurrentProcess(this, "push");
        }
        return pushProcess;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // keep the app resources on the default configuration
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = new Configuration();
            config.setToDefaults();
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        // Forwards the real new configuration, not the reset default one, to PlutusProxy.
        PlutusProxy.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * Does nothing if the network layer is already initialised or AppContextHolder is not enabled.
     * Otherwise it fills the init info on the calling thread, then builds the base parameter map
     * and calls NetworkUtils.init in a background task. Afterwards, on the main thread, it starts
     * MessageService in the push process only. The map reads installInfo.newUser, so installInfo
     * must already be set, as onCreate does before calling this.
     */
    public final void initNetwork() {
        if (NetworkUtils.isInitialied() || !AppContextHolder.isEnabled()) {
            return;
        }
        NetworkUtils.InitInfo initInfo = new NetworkUtils.InitInfo();
        initInfo.context = this;
        if (isMainProcess()) {
            TimeManager.Holder.getInstance().startTiming("multi_sp_init");
        }
        // Only the user-id read is timed, under "multi_sp_init", and only in the main process.
        initInfo.userId = AlredorMultiProcessPreference.getUserId(this);
        if (isMainProcess()) {
            TimeManager.Holder.getInstance().stopTiming("multi_sp_init");
        }
        initInfo.trafficDir = "traffic";
        initInfo.debug = false;
        initInfo.appVersion = 449;
        //配置参数统计
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() {
                // Example: a newly installed user on API 30 yields a_appver 449, a_sysver 30 and
                // a_newuser 1. a_channel takes whatever the channel field holds when this task
                // runs.
                Map<String, Object> baseParameterMap = new HashMap<>();
                baseParameterMap.put("a_appver", 449);
                baseParameterMap.put("a_pkg", getPackageName());
                baseParameterMap.put("a_device", "android");
                baseParameterMap.put("a_channel", getInstance().channel);
                baseParameterMap.put("a_sysver", Build.VERSION.SDK_INT);
                baseParameterMap.put("a_country", AreaUtils.getAreaCountry());
                baseParameterMap.put("a_newuser", installInfo.newUser ? 1 : 0);
                initInfo.baseParameterMap = baseParameterMap;
                NetworkUtils.init(initInfo, null, new StatisticInterceptor(App.this));
                return null;
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) {
                // Checks isPushProcess, so the service is started only in the push process, after
                // network init has finished or failed.
                if (getInstance().isPushProcess()) {
                    if (DebugLog.DEBUG) {
                        DebugLog.d("push", "network init");
                    }
                    try {
                        startService(new Intent(App.this, MessageService.class));
                    } catch (Exception e) {
                        DebugLog.e("App", e);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Reads product and channel as they are at call time, so it must run after onCreate has filled
     * them. It is called from the push-process start-up task and from a worker job in
     * initBackgroundTasks in the main process.
     */
    public final void initStatistic() {
        StatisticConfig.Builder builder = new StatisticConfig.Builder();
        String ptoken = AlredorMultiProcessPreference.getPtoken(this);
        builder.guid = AlredorMultiProcessPreference.getUserId(this);
        builder.proName = product;
        builder.channel = channel;
        builder.version = "2.3.1";
        builder.packet = "com.facemoji.lite.zte";
        builder.executor = WorkerThreadPool.getInstance();
        builder.debugEnabled = false;
        builder.uploadUrl = ServerConfig.ApiUrls.uuUrl;
        builder.appKey = ServerConfig.ApiUrls.actUrl;
        builder.pToken = ptoken;
        StatisticManager.init(builder.build());
    }

    /**
     * Main process only. It sets up crash handling at the first idle moment, then compares the
     * stored previous version code with 449. Depending on the result, it runs first-install
     * set-up, one-time upgrade migrations and the update check. It finally schedules a repeating
     * alarm, cache trimming, a locale check and the install-referrer lookup. Many steps run
     * directly on the main thread; file scans and system queries are handed to WorkerThreadPool or
     * Bolts.
     */
    private void initBackgroundTasks() {
        MessageQueue.IdleHandler handler = new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                CrashSwitch crashSwitch = CrashSwitch.getInstance();
                App app = App.getInstance();
                // Crash handling is installed only when debug logging is off and the user's usage
                // bucket is odd: bucket 3 gets it, bucket 4 does not. Handle type 2 selects
                // CrashReporter with a DebugCrashCallback; any other type falls back to
                // CrashSwitch.init.
                if (!DebugLog.DEBUG && UsageBucketUtils.getBucket(App.getInstance()) % 2 != 0) {
                    int crashType = crashSwitch.getHandleType();
                    if (DebugLog.DEBUG) {
                        DebugLog.d("CrashManager", "初始化崩溃框架类型:" + crashType);
                    }
                    if (crashType == 2) {
                        Thread.getDefaultUncaughtExceptionHandler();
                        CrashReporter.install(new DebugCrashCallback(crashSwitch));
                    } else {
                        CrashSwitch.init(app);
                    }
                }
                // The default emoji style is preloaded at the same idle moment whether or not
                // crash handling was set up.
                EmojiSceneFactory.preloadDefaultStyle();
                return false;
            }
        };
        Looper.myQueue().addIdleHandler(handler);

        TimeManager.Holder.getInstance().startTiming("default_sp_init");
        // 0 means neither store holds a previous version. The AlredorPreference value is used only
        // when the multi-process one is missing or 0.
        int prevVersionCode = AlredorMultiProcessPreference.getIntPreference(this, "key_prev_version_code", 0);
        if (prevVersionCode == 0) {
            prevVersionCode = AlredorPreference.getPrevVersionCode(this);
        }
        TimeManager.Holder.getInstance().stopTiming("default_sp_init");
        // The manifest channel read here feeds both the fresh-install factory flag and the
        // "key_prev_channel_help" value saved on version change. It is null if the package is not
        // found.
        String tmpChannel = getChannelFromManifest();
        // A previous version code of 0 means a fresh install. The install time is recorded only if
        // none is stored. Guide, emoji and settings defaults are seeded and the current clipboard
        // text is imported. Eggs are loaded. "key_device_provisioned" is set when Settings reports
        // the device as not yet provisioned.
        if (prevVersionCode == 0) {
            long installTime = AlredorMultiProcessPreference.getLongPreference(this, "key_installed_time", 0);
            if (installTime == 0) {
                AlredorMultiProcessPreference.saveLongPreference(this, "key_installed_time",
                        System.currentTimeMillis());
            }
            AlredorMultiProcessPreference.saveStringPreference(this, "key_prev_version_name_stable", "2.3.1");
            if ("pre_zte_in_0".equals(tmpChannel)) {
                AlredorMultiProcessPreference.saveBooleanPreference(instance,
                        "key_info_factory_upgrade_to_store", true);
            }
            importClipboardText();
            AlredorMultiProcessPreference.saveBooleanPreference(instance,
                    "key_is_keyboard_guide_dialog_show", false);
            AlredorMultiProcessPreference.saveIntPreference(this, "key_install_version_code", 449);
            // With the version name "2.3.1", which contains no "(", the full name is saved in
            // every environment. The substring branch would cut a name at its first "(".
            AlredorMultiProcessPreference.saveStringPreference(this, "key_install_version_name",
                    ServerEnvironment.isTestEnvironment() && "2.3.1".contains("(")
                            ? "2.3.1".substring(0, "2.3.1".indexOf("(")) : "2.3.1");
            AlredorMultiProcessPreference.saveLongPreference(this, "key_install_time", System.currentTimeMillis());
            AlredorMultiProcessPreference.saveLongPreference(this, "key_keyboard_guide_dialog_time",
                    System.currentTimeMillis());
            AlredorMultiProcessPreference.saveLongPreference(this, "key_container_guide_dialog_time",
                    System.currentTimeMillis());

            // Seeds the recent-emoji list with a fixed default whose entries are joined by ":::".
            AlredorPreference.saveStringPreference(this, "key_recently_emoji",
                    "\ud83d\ude02:::\u2764:::\ud83d\ude0d:::\ud83d\ude18:::\ud83d\ude2d:::\ud83d\udc95:::\ud83d\ude01:::"
                            + "\ud83d\ude0a:::\ud83d\udcaf:::\ud83d\udc4c:::\u270c:::\ud83d\udc80:::\ud83d\udc98:::"
                            + "\ud83d\ude22");
            AlredorMultiProcessPreference.saveBooleanPreference(this, "key_multi_settings_update", true);
            AlredorMultiProcessPreference.saveBooleanPreference(this, "key_show_memes", false);
            initEggs();
            SessionLogHelper.checkLocalBackdoor();

            // DEVICE_PROVISIONED is read with a default of 0, so a missing value also counts as
            // not provisioned and sets the flag to true.
            if (Settings.Secure.getInt(App.getInstance().getContentResolver(),
                    Settings.Global.DEVICE_PROVISIONED, 0) == 0) {
                AlredorMultiProcessPreference.saveBooleanPreference(this, "key_device_provisioned", true);
            }
        }
        // Previous versions up to 137, including a fresh install at 0, prepare dictionaries with
        // true; anything newer passes false.
        if (prevVersionCode <= 137) {
            DictionaryUtils.prepareDictionaries(true);
        } else {
            DictionaryUtils.prepareDictionaries(false);
        }
        // Runs whenever the stored code is below 449, that is, on a fresh install (0) or an
        // upgrade. It moves the old version name into the stable slot, records the update time and
        // stores 449 as the new previous code, so this block runs once per version. The migrations
        // inside run only when prevVersionCode is above 0.
        if (449 > prevVersionCode) {
            AlredorMultiProcessPreference.saveStringPreference(this, "key_prev_version_name_stable",
                    AlredorMultiProcessPreference.getStringPreference(this, "key_prev_version_name", ""));
            AlredorMultiProcessPreference.saveLongPreference(this, "key_update_time", System.currentTimeMillis());
            AlredorMultiProcessPreference.saveStringPreference(this, "key_prev_version_name", "2.3.1");
            AlredorMultiProcessPreference.saveIntPreference(this, "key_prev_version_code", 449);
            AlredorMultiProcessPreference.saveStringPreference(this, "key_prev_channel_help", tmpChannel);
            if (prevVersionCode > 0) {
                // Example: an upgrade from 419 sets the factory-to-store flag true, and one from
                // 420 sets it false. The flag is rewritten on every upgrade.
                boolean fromFactoryUpgradeToStore = prevVersionCode == 281 || prevVersionCode == 285
                        || prevVersionCode == 293 || prevVersionCode == 419 || prevVersionCode == 425;
                AlredorMultiProcessPreference.saveBooleanPreference(instance,
                        "key_info_factory_upgrade_to_store", fromFactoryUpgradeToStore);
                if (!AlredorMultiProcessPreference.getBooleanPreference(instance,
                        "key_had_keyboard_guide_dialog_show", false)) {
                    // Backdates each guide timer by one day (24 * 60 * 60 * 1000 = 86,400,000 ms),
                    // but only if that guide was never shown, so any elapsed-time comparison
                    // against it sees a full day already passed.
                    AlredorMultiProcessPreference.saveLongPreference(instance,
                            "key_keyboard_guide_dialog_time",
                            System.currentTimeMillis() - 24 * 60 * 60 * 1000);
                }
                if (!AlredorMultiProcessPreference.getBooleanPreference(instance,
                        "key_had_container_guide_dialog_show", false)) {
                    AlredorMultiProcessPreference.saveLongPreference(instance,
                            "key_container_guide_dialog_time",
                            System.currentTimeMillis() - 24 * 60 * 60 * 1000);
                }
                AlredorMultiProcessPreference.saveIntPreference(instance,
                        "key_prev_version_code_new", prevVersionCode);
                AlredorMultiProcessPreference.saveStringPreference(instance,
                        "key_new_update_dialog_online_content", "");
                AlredorMultiProcessPreference.saveBooleanPreference(this, "key_first_pick_keyboard", false);
                MainProcessPreference.putInt(this, "key_emoji_ranking_guide_state", 3);

                // The threshold checks below are independent and cumulative: an upgrade from 30
                // passes every one of them, while one from 420 passes none. Versions below 49 also
                // get a red point for the mushroom-emoji sub-candidate key, applied from a
                // one-item JSON array.
                if (prevVersionCode < 49) {
                    JSONArray array = new JSONArray();
                    try {
                        JSONObject ob = new JSONObject();
                        ob.put("key", "subcandidate_mushroom_emoji");
                        ob.put("value", "1");
                        array.put(ob);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    RedPointManager.getInstance().applyJsonArray(instance, array);
                }
                // At the first idle moment, a worker thread records the label of each installed
                // input method as a statistic, one value per method.
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        WorkerThreadPool.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager imeManager = (InputMethodManager) getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                List<InputMethodInfo> list =
                                        SystemInfoCache.getInputMethods(imeManager);
                                for (InputMethodInfo imi : list) {
                                    StatisticUtil.recordValue(200059, String.valueOf(imi.loadLabel(getPackageManager())));
                                }
                            }
                        });
                        return false;
                    }
                });
                // For upgrades from 30 or earlier, files with the "user_emoji_" prefix are removed
                // from the internal dict folder. listFiles returns null when the folder is
                // missing, and the loop is then skipped.
                if (prevVersionCode <= 30) {
                    File root = getFilesDir();
                    File dir = new File(root, "dict");
                    File[] files = dir.listFiles();
                    if (files != null) {
                        for (File temp : files) {
                            if (temp.getName().startsWith("user_emoji_")) {
                                FileUtils.delete(temp);
                            }
                        }
                    }
                }
                if (prevVersionCode <= 34) {
                    FileUtils.delete(ExternalStrageUtil.getExternalFilesDir(this, "imoji"));
                    FileUtils.delete(GifDataManager.getGifDir() + File.separator + "dynamic_emoji");
                }
                if (prevVersionCode < 80) {
                    String hotFilePath = GifDataManager.getGifDir() + File.separator + "gif_hot.txt";
                    String categoryPath = GifDataManager.getGifDir() + File.separator + "gif_category.txt";
                    FileUtils.delete(hotFilePath);
                    FileUtils.delete(categoryPath);
                }
                // Copies two values from the multi-process store into MainProcessPreference,
                // keeping the stored value or defaulting to true and 0.
                if (prevVersionCode < 96) {
                    MainProcessPreference.putBoolean(this,
                            "key_keyboard_control_aa_red_point",
                            AlredorMultiProcessPreference.getBooleanPreference(this,
                                    "key_keyboard_control_aa_red_point", true));
                    MainProcessPreference.putInt(this, "key_emoji_menu_dialog_state",
                            AlredorMultiProcessPreference.getIntPreference(this, "key_emoji_menu_dialog_state", 0));
                }
                if (prevVersionCode < 104) {
                    AlredorPreference.saveLongPreference(this, "key_cache_emoji_ranking_data_time", 0L);
                    AlredorPreference.saveLongPreference(instance, "key_cache_gif_category", 0L);
                    AlredorPreference.saveLongPreference(instance, "key_cache_gif_hot", 0L);
                }
                // Example: upgrading from 130 with the theme "default" switches to "white", and
                // from 120 switches to "black". The themes "blue" and "technical" switch to
                // SkinTheme.currentThemeName().
                if (prevVersionCode < 135) {
                    String id = ThemeManager2.getInstance().getCurrentThemeId();
                    if ("blue".equals(id) || "technical".equals(id)) {
                        ThemeManager2.getInstance().setThemeId(SkinTheme.currentThemeName());
                    } else if ("default".equals(id)) {
                        String newId = prevVersionCode < 124 ? "black" : "white";
                        ThemeManager2.getInstance().setThemeId(newId);
                    }
                }
                // Each local ranking entry with an empty or "-1" id is removed and given a new id
                // from a random UUID with its dashes dropped (36 characters become 32). It is
                // marked local, with guid equal to the id, and re-added. Any liked entry with the
                // same candidate is then removed, and the entry is added or updated in the liked
                // store.
                if (prevVersionCode < 155) {
                    // ranking history数据生成
                    List<DicRankingData> localRankingData =
                            EmojiRankingModel.getInstance().loadData();
                    List<DicRankingData> likeData = LikedRankingStore.getInstance().getItems(this);
                    Map<String, DicRankingData> likeDataMap = new HashMap<>();
                    for (DicRankingData data : likeData) {
                        likeDataMap.put(data.mCandidate, data);
                    }
                    for (DicRankingData data : localRankingData) {
                        if (TextUtils.isEmpty(data.mId) || data.mId.equals("-1")) {
                            EmojiRankingModel.getInstance().removeLocalWord(data);
                            data.mId = UUID.randomUUID().toString().replace("-", "");
                            data.mGuid = data.mId;
                            data.mIsLocal = true;
                            EmojiRankingModel.getInstance().addLocalWord(data);
                        }
                        if (likeDataMap.containsKey(data.mCandidate)) {
                            DicRankingData like = likeDataMap.get(data.mCandidate);
                            LikedRankingStore.getInstance().removeItem(this, like);
                        }
                        LikedRankingStore.getInstance().addOrUpdate(this, data);
                    }
                }
                if (prevVersionCode < 197) {
                    GifHistoryPage.migrateHistory();
                }
                if (prevVersionCode < 210) {
                    AlredorPreference.setObject(instance, "key_egg_server_data", null);
                }
                if (prevVersionCode <= 217) {
                    importClipboardText();
                }
                // Upgrades from 281 or earlier turn on session logging in the default preferences
                // and enable share status.
                if (prevVersionCode <= 281) {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(
                            "session_log_switch", true).apply();
                    AlredorMultiProcessPreference.saveBooleanPreference(instance.getApplicationContext(),
                            "key_share_status_enabled", true);
                }
                if (prevVersionCode < 285) {
                    AlredorMultiProcessPreference.checkIfNeedSaveUid(instance);
                }
                // Runs on every upgrade, with the previous code passed through unchanged.
                OperationInfoManager.migrateOperationInfo(instance, prevVersionCode);
                // The music switch is enabled if sound was on or the theme type is 5; the same
                // rule is applied again below for the lite packages.
                if (prevVersionCode <= 301) {
                    if (AlredorPreference.getBooleanPreference(getInstance(), "sound_on", false)
                            || (ThemeManager2.getInstance().getThemeType() == 5)) {
                        AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(),
                                "key_keyboard_music_enable_switch", true);
                    }
                }
                if (prevVersionCode <= 406) {
                    WorkerThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            AlredorMultiCache.saveString("key_native_cloud_pop", "");
                        }
                    });
                }
                // The lite threshold is 375 for one hard-coded package name and 297 for another;
                // any other package gets false. For example, the second package upgrading from 298
                // is not treated as lite.
                boolean prevVersionIsLite = getPackageName().equals("com.facemoji.lite.transition.gp") ? prevVersionCode <= 375
                        : getPackageName().equals("com.facemoji.lite.transition") && prevVersionCode <= 297;
                if (prevVersionIsLite) {
                    if (AlredorPreference.getBooleanPreference(getInstance(), "sound_on", false)
                            || (ThemeManager2.getInstance().getThemeType() == 5)) {
                        AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(),
                                "key_keyboard_music_enable_switch", true);
                    }
                    // A keypress volume other than the default 10 is copied to the keyboard music
                    // volume; a stored 10 or a missing value leaves it untouched.
                    int volume = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getInt("pref_keypress_sound_volume", 10);
                    if (volume != 10) {
                        AlredorMultiProcessPreference.saveIntPreference(App.getInstance(),
                                "key_keyboard_music_volume", volume);
                    }
                }
                // The clicked-ad list is cleared on a worker thread and is written only when it is
                // non-empty.
                if (prevVersionCode < 415) {
                    WorkerThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            String value = AlredorPreference.getStringPreference(App.getInstance(), "sp_clicked_ad_list", "");
                            if (!TextUtils.isEmpty(value)) {
                                AlredorPreference.saveStringPreference(App.getInstance(), "sp_clicked_ad_list", "");
                            }
                        }
                    });
                }
            }

            // Runs after both fresh installs and upgrades, so once per new version.
            UpdateManager.getInstance().checkUpdate();
            StatisticUtil.sendAppUpdate(this);
            initEggs();

        }

        // Cancels any alarm for the same broadcast intent, then schedules it to repeat every 12
        // hours of elapsed realtime, with the first delivery immediately. ELAPSED_REALTIME does
        // not wake the device, so a delivery due while it sleeps waits until it wakes. Statistics
        // are then configured on the same worker thread.
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("NetworkUtils.AlarmReceiver");
                intent.setPackage(instance.getPackageName());
                PendingIntent broadcast =
                        PendingIntent.getBroadcast(instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                am.cancel(broadcast);
                am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
                        AlarmManager.INTERVAL_HOUR * 12, broadcast);

                initStatistic();
            }
        });

        NumberSymbolABPolicy.handleNumberSymbolABTest(this);

        StartHelper.interceptor = new StartInterceptorImpl();

        // The external "tmp" folder is cleared. The gif-send and image-save folders are then
        // trimmed in the sorted order of the entries, and the static PreloadTask.instance is
        // cleared afterwards.
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.delete(ExternalStrageUtil.getExternalFilesDir(instance, "tmp"));
                PreloadTask manager = PreloadTask.getInstance();
                manager.addEntry(new GifFileCacheTrimmer(GifDataManager.getGifSendDir()));
                manager.addEntry(new GifFileCacheTrimmer(ImageUtil.getImageSaveDir(instance)));
                manager.finished = true;
                Collections.sort(manager.entries);
                for (CacheFileEntry entry : manager.entries) {
                    entry.trim();
                }
                PreloadTask.instance = null;
            }
        });
        // Compares the stored system locale with Locale.getDefault().toString(). For example, a
        // stored "en_US" with a current "de_DE" restores the locale subtypes and stores "de_DE".
        // On the first run the stored value is null, so the restore runs once.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                WorkerThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        String locale =
                                AlredorMultiProcessPreference.getStringPreference(instance, "key_system_locale", null);
                        if (DebugLog.DEBUG) {
                            DebugLog.d("LocaleChanged", "locale = " + locale + ", System locale = " + Locale.getDefault().toString());
                        }
                        if (TextUtils.equals(locale, Locale.getDefault().toString())) {
                            return;
                        }
                        // 系统语言发生变化
                        SubtypeManager.restoreLocaleSubtype();
                        AlredorMultiProcessPreference.saveStringPreference(instance, "key_system_locale", Locale.getDefault().toString());
                    }
                });
                return false;
            }
        });
        // Emoji tone support, the eggs data, the voice config and the smart-reply receiver are
        // started at the end of main-process start-up.
        EmojiToneChecker.getInstance().checkEmojiToneSupport(this);
        EggsDataManager.getInstance();
        VoiceConfigFetcher.refreshConfigList();
        SmartReplyReceiver.register(App.this);

        // The referrer result is handled in a background task. Response code 0 is the library's OK
        // code; for it, the URL, click time and install-begin time are recorded as one JSON value.
        // Other codes and disconnects are ignored.
        try {
            InstallReferrerClient.Builder builder =
                    InstallReferrerClient.newBuilder(this);

            final InstallReferrerClient client;
            client = builder.build();

            client.startConnection(new com.android.installreferrer.api.InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerServiceDisconnected() {

                }

                @Override
                public void onInstallReferrerSetupFinished(final int responseCode) {
                    Task.callInBackground(new Callable<Object>() {
                        public Object call() {
                            if (responseCode == 0) {
                                try {
                                    final com.android.installreferrer.api.ReferrerDetails response = client.getInstallReferrer();
                                    final String referrerUrl = response.getInstallReferrer();
                                    final long referrerClickTime = response.getReferrerClickTimestampSeconds();
                                    final long appInstallTime = response.getInstallBeginTimestampSeconds();

                                    JSONObject result = new JSONObject();
                                    result.put("ref", referrerUrl);
                                    result.put("cTm", referrerClickTime);
                                    result.put("iTm", appInstallTime);
                                    if (DebugLog.DEBUG) {
                                        DebugLog.d("install info", result.toString());
                                    }
                                    StatisticUtil.recordValue(200528, result.toString());
                                } catch (Exception exception) {
                                    DebugLog.e(exception);
                                }
                            }
                            return null;
                        }
                    });
                }
            });
        } catch (Throwable throwable) {
            // the install referrer lookup is best-effort
        }
    }

    /**
     * Loads eggs in a Bolts background task; the caller does not wait for it.
     */
    private void initEggs() {
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() {
                EggManager.load();
                return null;
            }
        });
    }

    /**
     * Copies the first item of the primary clip into ClipDatabase in the background. It skips a
     * missing clipboard service, an empty clip or empty text. It is called on a fresh install and
     * on upgrades from 217 or earlier.
     */
    private void importClipboardText() {
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (cm != null) {
                    ClipData data = cm.getPrimaryClip();
                    if (data != null && data.getItemCount() > 0) {
                        CharSequence text = data.getItemAt(0).getText();
                        if (!TextUtils.isEmpty(text)) {
                            ClipDatabase.getInstance(App.instance).addClip(text.toString());
                        }
                    }
                }
                return null;
            }
        });
    }

    /**
     * Returns the "Channel" meta-data of the hard-coded package, or null when that package is not
     * found.
     */
    private String getChannelFromManifest() {
        String channel = null;
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo("com.facemoji.lite.zte", PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("Channel");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * In the main process, and for any other file name, this is the platform implementation.
     * Outside the main process, the default preferences file (package name plus "_preferences",
     * the name PreferenceManager.getDefaultSharedPreferences uses) is served by one cached
     * ProviderSharedPreferences, so every such call in that process shares one object.
     */
    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        if (isMainProcess() || name == null || !name.equals(getPackageName() + "_preferences")) {
            return super.getSharedPreferences(name, mode);
        } else {
            if (defaultPrefs == null) {
                defaultPrefs = new ProviderSharedPreferences(this, getPackageName() + "_preferences");
            }
            return defaultPrefs;
        }
    }

    public static void doNothing() {
    }

    /**
     * Snapshot of install data read from the multi-process preferences when it is constructed;
     * only newUser comes from the caller. Missing values default to 449 for the install code, ""
     * for the name and false for the iOS-emoji flag. It reads the static instance, so it must be
     * built after attachBaseContext.
     */
    public final class InstallInfo {
        public final KeyboardSettings keyboardSettings;
        public boolean newUser;
        public boolean hasDownloadedIosEmoji;
        public int installVersionCode;
        public String installVersionName;

        public InstallInfo(final boolean newUser) {
            this.newUser = newUser;
            hasDownloadedIosEmoji =
                    AlredorMultiProcessPreference.getBooleanPreference(instance,
                            "has_download_ios_emoji", false);
            installVersionCode = AlredorMultiProcessPreference.getIntPreference(instance,
                    "key_install_version_code", 449);
            installVersionName = AlredorMultiProcessPreference.getStringPreference(instance,
                    "key_install_version_name", "");
            keyboardSettings = new KeyboardSettings();
        }
    }
}
