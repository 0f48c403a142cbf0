/*
 * Wraps an Ime engine for one locale. The constructor hooks a static Ime event listener that
 * records each dictionary the engine reports as loaded. createEngine builds the engine from the
 * locale's dictionary folder, opens a session, loads mixed-input, mini, super-mini and emoji
 * dictionaries, sets the session key and pushes the key layout; it must run before the session or
 * ready flag is used. refreshMixedLocales and refreshSuperMiniLocales reload extra dictionaries
 * when the mixed-input family changes, keeping loadedDictIds and mixedLocales in step with what
 * the engine holds. reset destroys session and engine. The static fields are shared by every
 * instance, so the latest load overwrites them.
 */
package com.baidu.simeji.dictionary;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.lantavel.core.ime.api.suggestion.fuzzy.FuzzyKeyHelper;
import com.lantavel.core.ime.api.view.MetricsHelper;
import com.lantavel.core.bridge.CoreRegistry;
import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.latin.input.language.LanguageChecker;
import com.baidu.alredor.common.statistic.KeyboardTracker;
import com.baidu.alredor.common.statistic.PerformanceSwitch;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.FileDigest;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.RegionUtil;
import com.baidu.alredor.debug.ServerEnvironment;
import com.baidu.alredor.dictionary.DictionaryTrace;
import com.baidu.alredor.dictionary.DictionaryType;
import com.baidu.alredor.dictionary.KeyboardLayoutIdMap;
import com.baidu.alredor.dictionary.LocaleIdMap;
import com.baidu.simeji.debug.input.TimeManager;
import com.baidu.simeji.dictionary.engine.EventListener;
import com.baidu.simeji.dictionary.engine.Ime;
import com.baidu.simeji.dictionary.engine.KeyStroke;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.DebugLog;
import com.baidu.alredor.util.abtest.AbTestManager;
import com.appcontext.AppContextProvider;
import com.baidu.alredor.AppConfig;
import debug.DebugConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class AlredorDictionary extends DictionaryType {
    private static final String TAG = "AlredorDictionary";
    private static final String EMOJI_DICT_NAME = "EMOJIT";
    /**
     * Static and shared across instances; cleared at the start of each mini load attempt and set
     * only when the load succeeds and a sys.dic file exists, then read by getActiveMiniDictName.
     */
    public static String miniDictName = "";     //mini字典name
    /**
     * Same rules as miniDictName, but for the super-mini dictionary and loadSuperMiniDictionary.
     */
    public static String superMiniDictName = "";     //supermini字典name
    /**
     * Shared by all instances; it gates session key setup in createEngine and makes getSessionKey
     * return null while false.
     */
    private static boolean libraryLoaded;       // 引擎库的加载状态
    /**
     * Holds the digest of the locale's sys.dic computed in createEngine, not a folder path,
     * despite what getDictDir suggests; stays null until createEngine first runs.
     */
    private static String dictDir;
    private String locale;
    /**
     * Last mixed-input family string applied; createEngine sets it to null so the following
     * refreshMixedLocales always takes the full reload path.
     */
    private String mixedLocales;
    private Rect layoutBounds = new Rect();
    /**
     * Captured in createEngine and compared in the branches that run when the engine is null.
     */
    private long ownerThreadId;
    /**
     * One-shot flag consumed by the first load event (msg 0) the listener receives.
     */
    private boolean removeAfterLoad = false;
    /**
     * Default 5, replaced by getWordLimit after each full mixed-locale reload.
     */
    public int wordLimit = 5;
    public Ime engine;
    public Ime.Session session;
    /**
     * Ids of dictionaries the engine holds; the first entry is always the main locale id, and the
     * load helpers check it to avoid loading the same dictionary twice.
     */
    public ArrayList<Integer> loadedDictIds;
    public boolean ready;
    /**
     * Once true, loadSuperMiniDictionary returns at once for this instance, so the mini and
     * super-mini dictionaries are not both loaded through these helpers.
     */
    private boolean miniDictLoaded = false;

    /**
     * Clears the shared list of traced dictionary names, then registers an event listener through
     * a static Ime method; the callback is bound to this instance through AlredorDictionary.this.
     */
    public AlredorDictionary(String locale, String nameString, boolean removeAfterLoad) {
        super(nameString);

        this.locale = locale;
        this.ready = false;
        DictionaryTrace.clearDictionaryNames();
        this.removeAfterLoad = removeAfterLoad;
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "create alredor decitionary locale = [" + locale + "]");
        }
        if (!libraryLoaded) {
            try {
                // Ime runs in Java here, so there is no native library to load.
                libraryLoaded = true;
            } catch (Exception exception) {
                DebugLog.e(TAG, "Load own dictionary error");
                libraryLoaded = false;
            } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
                DebugLog.e(TAG, "Load own dictionary UnsatisfiedLinkError");
                StatisticLogger.logEventById(100743);
                libraryLoaded = false;
            }
        }
        Ime.setEventListener(new EventListener() {
            @Override
            public final void onEvent(int msg, String mLocale) {
                String result = mLocale;
                // Keeps only the part after the last slash, so "/x/dict/en_US" gives "en_US"; a
                // value ending in "/" or holding no slash is used whole.
                int lastIndex = mLocale.lastIndexOf('/');
                if (lastIndex != -1 && lastIndex < mLocale.length() - 1) {
                    result = mLocale.substring(lastIndex + 1);
                }
                if (DebugLog.DEBUG) {
                    DebugLog.e(TAG, "event = " + msg + " : mLocale = " + result);
                }

                switch (msg) {
                    // Only event 0 is handled: its name is added to the trace, and then removed
                    // from the pending loaded list with a statistic logged for it.
                    case 0:
                        DictionaryTrace.addDictionaryName(result);
                        // The flag is reset before logging, so only the first event after
                        // construction takes this path.
                        if (AlredorDictionary.this.removeAfterLoad) {
                            AlredorDictionary.this.removeAfterLoad = false;
                            StatisticLogger.logEvent(210080, result);
                            DictionaryTrace.getLoadedDictionaries().remove(result);
                        }

                        // Any other name still pending in the loaded list is also removed and
                        // logged, once per matching event.
                        if (DictionaryTrace.getLoadedDictionaries().size() > 0) {
                            if (DictionaryTrace.getLoadedDictionaries().contains(result)) {
                                DictionaryTrace.getLoadedDictionaries().remove(result);
                                StatisticLogger.logEvent(210080, result);
                            }
                        }

                        break;
                }
            }

        });
    }

    public static boolean isLibraryLoaded() {
        return libraryLoaded;
    }

    /**
     * Runs the whole setup in order, and ready becomes true only at the end, even when Ime.create
     * returned null.
     */
    public final void createEngine() {
        // create engine
        TimeManager timeManager = TimeManager.Holder.getInstance();
        if (PerformanceSwitch.isPerformanceEnabled()) {
            timeManager.startTiming("dictionary_init");
        }
        String dictionariesRoot = DictionaryUtils.getDictDir(locale);
        this.loadedDictIds = new ArrayList<Integer>();
        // The main locale id is always the first loadedDictIds entry; an id of 0 from LocaleIdMap
        // is reported as a statistic with the locale.
        int loadLocaleIndex = LocaleIdMap.getLocaleId(locale);
        loadedDictIds.add(loadLocaleIndex);

        if (loadLocaleIndex == 0) {
            StatisticLogger.logEvent(100634, locale);
        }

        // Falls back to the mini dictionary folder only when the full system dictionary is absent
        // and a mini one exists.
        if (!DictionaryUtils.hasSysDict(locale) && DictionaryUtils.hasMiniSysDict(locale)) {
            dictionariesRoot = DictionaryUtils.getMiniDictDir(locale);
        }

        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "createEngine dictDir is " + dictionariesRoot);
        }

        boolean enableSuperEnglishCompletion = false;

        List<Subtype> enabledSubtypes = SubtypeManager.getEnabledSubtypes();

        // Cross-language English completion is enabled only when at least one en_US or en_GB
        // subtype and one other subtype are enabled: [en_US, hi_IN] gives true, [en_US, en_GB]
        // gives false, and a single subtype never enters the loop.
        if (enabledSubtypes.size() >= 2) {
            boolean isHaveEnglish = false;
            boolean isHaveNotEnglish = false;

            for (Subtype subtype : enabledSubtypes) {
                String countryCode = subtype.name;
                if ("en_US".equalsIgnoreCase(countryCode) || "en_GB".equalsIgnoreCase(countryCode)) {
                    isHaveEnglish = true;
                } else {
                    isHaveNotEnglish = true;
                }

                if (isHaveEnglish && isHaveNotEnglish) {
                    enableSuperEnglishCompletion = true;
                    break;
                }
            }
        }

        DictionaryUtils.copyEmojiTranslateDict(locale);
        engine = Ime.create(AppContextProvider.AppContextHolder.getInstance().getContext(), loadLocaleIndex,
                dictionariesRoot, dictionariesRoot, enableSuperEnglishCompletion);
        if (DebugLog.DEBUG) {
            DebugLog.e(TAG, "engine = " + engine + " mLocale = " + locale + "// " + dictionariesRoot);
        }

        // Stores the digest of sys.dic in the static dictDir field that getDictDir returns.
        dictDir = FileDigest.getFileMd5(new File(dictionariesRoot + File.separator + "sys.dic"));
        KeyboardTracker.endTiming("event_reload_dictionary");
        mixedLocales = null;
        this.ownerThreadId = Thread.currentThread().getId();
        if (engine != null) {
            // Switch bits are sent before the session is created.
            applySwitchStatus();
            session = engine.createSession();
            // Because mixedLocales was just set to null, this performs a full reload; it runs
            // before the emoji dictionary is added, since refreshMixedLocales returns early once
            // the emoji id is in loadedDictIds.
            refreshMixedLocales();
            if (!DebugConfig.isEnabled()) {
                AbTestManager.getInstance();
                AbTestManager.isSuperMiniDic();
                // refreshMixedLocales has just stored the current family, so unless the family
                // changed in between, this takes the short path and only tries the super-mini
                // dictionary for an English locale.
                refreshSuperMiniLocales();
            }
            if (session != null) {
                // The emoji dictionary is loaded once, only while English is current, and its id
                // is recorded only when the load succeeds.
                if (!loadedDictIds.contains(LocaleIdMap.getLocaleId(EMOJI_DICT_NAME))
                        && DictionaryUtils.isEnglishCurrent()
                        && engine.loadExtraDictionary(LocaleIdMap.getLocaleId(EMOJI_DICT_NAME),
                        DictionaryUtils.getDictDir(EMOJI_DICT_NAME), DictionaryUtils.getDictDir(EMOJI_DICT_NAME))) {
                    loadedDictIds.add(LocaleIdMap.getLocaleId(EMOJI_DICT_NAME));
                    if (DebugLog.DEBUG) {
                        DebugLog.d(TAG, "load ET dictionary locale = [ET]");
                    }
                }
            }
        } else if (this.ownerThreadId != Thread.currentThread().getId()) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Bug #34285-AlredorDictionary.class--Ime create fail.  in openSession()");
            stringBuilder.append("---线程不同");
        }

        //初始化账号信息 初始化会话key
        if (libraryLoaded) {
            String accountId = AlredorMultiProcessPreference
                    .getUserId(AppContextProvider.AppContextHolder.getInstance().getContext());
            if (!TextUtils.isEmpty(accountId)) {
                String sessionKey = accountId.replaceAll("-", "");
                Ime.setSessionKey(sessionKey);
                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "初始化SessionKey");
                }
            }
        }
        // Called even when the engine is null; in that case it only compares thread ids.
        this.updateKeyboardLayout();
        this.ready = true;
        TimeManager endTimeManager = TimeManager.Holder.getInstance();
        if (PerformanceSwitch.isPerformanceEnabled()) {
            endTimeManager.stopTiming("dictionary_init");
        }
    }

    /**
     * Returns early when there is no session or once the emoji dictionary is loaded. When the
     * family is unchanged it only retries the mini dictionary for an English locale. Otherwise it
     * unloads everything and rebuilds from the family array.
     */
    public final void refreshMixedLocales() {
        if (this.session == null) {
            return;
        }

        if (loadedDictIds.contains(LocaleIdMap.getLocaleId(EMOJI_DICT_NAME))) {
            return;
        }

        String locales = SubtypeManager.getMixedInputFamily();
        if (locales == null) {
            locales = "";
        }

        if (locales.equals(this.mixedLocales)) {
            if (DictionaryUtils.isEnglishLocale(this.locale)) {
                loadMiniDictionary(this.locale);
            }
            return;
        }

        // After unloading every dictionary, loadedDictIds is reset to just the main locale so the
        // load helpers do not skip dictionaries that are no longer in the engine.
        engine.unloadAllDictionary();

        loadedDictIds.clear();
        loadedDictIds.add(LocaleIdMap.getLocaleId(locale));

        Context context = AppContextProvider.AppContextHolder.getInstance().getContext();
        // Cleared here so it is true afterwards only if loadMiniDictionary succeeds again during
        // this rebuild.
        AlredorMultiProcessPreference.saveBooleanPreference(context, "key_user_with_mini_dic_in", false);

        String[] locArray = SubtypeManager.getMixedInputFamilyArray();
        if (locArray != null) {
            for (String loc : locArray) {
                if (engine == null) {
                    continue;
                }
                if (TextUtils.equals(this.locale, loc)) {
                    loadMiniDictionary(this.locale);
                    continue;
                }
                // Family members whose getBaseLanguage matches the main locale are skipped; their
                // id is added to loadedDictIds before the load result is known, unlike the emoji
                // path.
                if (!TextUtils.equals(DictionaryUtils.getBaseLanguage(this.locale), DictionaryUtils.getBaseLanguage(loc))) {
                    String dictionaryDirectory = DictionaryUtils.getDictDir(loc);
                    loadedDictIds.add(LocaleIdMap.getLocaleId(loc));
                    engine.loadExtraDictionary(LocaleIdMap.getLocaleId(loc), dictionaryDirectory, dictionaryDirectory);
                    if (DebugLog.DEBUG) {
                        DebugLog.d(TAG, "load extra dictionary locale = [" + loc + "]");
                    }
                    loadMiniDictionary(loc);
                }
            }
        } else {
            loadMiniDictionary(this.locale);
        }
        // Stored after loading so the next call with the same family takes the short path.
        this.mixedLocales = locales;
        this.wordLimit = getWordLimit(this.locale);
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "change to mixedLocales = [" + this.mixedLocales + "], limit = [" + this.wordLimit + "]");
        }
    }

    /**
     * super mini词库的加载
     */
    public final void refreshSuperMiniLocales() {
        // Same flow as refreshMixedLocales but for super-mini dictionaries; it does not check the
        // emoji id, and extra family dictionaries loaded here are not added to loadedDictIds.
        if (this.session == null) {
            return;
        }

        String locales = SubtypeManager.getMixedInputFamily();
        if (locales == null) {
            locales = "";
        }

        if (locales.equals(this.mixedLocales)) {
            if (DictionaryUtils.isEnglishLocale(this.locale)) {
                loadSuperMiniDictionary(this.locale);
            }
            return;
        }

        engine.unloadAllDictionary();

        loadedDictIds.clear();
        loadedDictIds.add(LocaleIdMap.getLocaleId(locale));

        Context context = AppContextProvider.AppContextHolder.getInstance().getContext();
        // Cleared so it is true afterwards only if loadSuperMiniDictionary succeeds again.
        AlredorMultiProcessPreference.saveBooleanPreference(context, "key_user_with_super_mini_dic_in", false);

        String[] locArray = SubtypeManager.getMixedInputFamilyArray();
        if (locArray != null) {
            for (String loc : locArray) {
                if (engine == null) {
                    continue;
                }
                if (TextUtils.equals(this.locale, loc)) {
                    loadSuperMiniDictionary(this.locale);
                    continue;
                }
                if (!TextUtils.equals(DictionaryUtils.getBaseLanguage(this.locale), DictionaryUtils.getBaseLanguage(loc))) {
                    String dictionaryDirectory = DictionaryUtils.getDictDir(loc);
                    engine.loadExtraDictionary(LocaleIdMap.getLocaleId(loc), dictionaryDirectory, dictionaryDirectory);
                    if (DebugLog.DEBUG) {
                        DebugLog.d(TAG, "load extra dictionary locale = [" + loc + "]");
                    }
                    loadSuperMiniDictionary(loc);
                }
            }
        } else {
            loadSuperMiniDictionary(this.locale);
        }
        this.mixedLocales = locales;
        this.wordLimit = getWordLimit(this.locale);
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "change to mixedLocales = [" + this.mixedLocales + "], limit = [" + this.wordLimit + "]");
        }
    }


    /**
     * Exact string matches after the Indic check: "ko" gives 30, "zh_TW" or "ja_JP" give 1000, and
     * "ko_KR" or "fr" fall through to 5 unless LanguageChecker treats them as Indic.
     */
    private static int getWordLimit(String langCode) {
        if (LanguageChecker.isIndicLocale(langCode)) {
            return 15;
        }

        if ("ko".equals(langCode)) {
            return 30;
        }

        if ("zh_CN".equals(langCode) || "zh_HK".equals(langCode) || "zh_TW".equals(langCode)) {
            return 1000;
        }

        if ("ja_JP".equals(langCode)) {
            return 1000;
        }
        return 5;
    }

    /**
     * The shared name is cleared on every call, including when the mini dictionary is already in
     * loadedDictIds and the method returns without loading.
     */
    private void loadMiniDictionary(String languageCode) {
        miniDictName = "";
        if (loadedDictIds.contains(LocaleIdMap.getLocaleId("miniIN"))) {
            return;
        }

        if (!DictionaryUtils.isEnglishLocale(languageCode)) {
            return;
        }

        Context context = AppContextProvider.AppContextHolder.getInstance().getContext();
        // The region comes from the stored area preference; only under debug config with an empty
        // area does it fall back to a system property.
        String area = AlredorMultiProcessPreference.getStringPreference(context, "key_current_area", "");
        if (DebugConfig.isEnabled() && TextUtils.isEmpty(area)) {
            area = RegionUtil.getSystemProperty("ro.miui.region", "");
        }

        // A forced load needs both the test server environment and the debug preference.
        boolean debugForced = ServerEnvironment.isTestEnvironment()
                && AlredorMultiProcessPreference.getBooleanPreference(context,
                "key_debug_user_with_mini_dic_in_force", false);

        if (debugForced || TextUtils.equals(area, "IN")) {

            AlredorMultiProcessPreference.saveBooleanPreference(AppContextProvider.AppContextHolder
                    .getInstance().getContext(), "key_user_with_mini_dic_in", true);

            int id = LocaleIdMap.getLocaleId("miniIN");
            // Loads from the "miniIN" folder, but the shared name is set only if sys.dic exists
            // under the "miniin" folder; the id and miniDictLoaded are recorded whenever the
            // engine load succeeds.
            if (engine != null && engine.loadExtraDictionary(id, DictionaryUtils.getDictDir("miniIN"),
                    DictionaryUtils.getDictDir("miniIN"))) {
                if (FileUtils.checkFileExist(DictionaryUtils.getDictDir("miniin") + File.separator + "sys.dic")) {
                    miniDictName = "miniIN";
                }
                loadedDictIds.add(id);
                miniDictLoaded = true;
                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "load miniIN dictionary locale = [" + languageCode + "]");
                }

                StatisticLogger.logEvent(101073, languageCode);
            }

        }
    }


    /**
     * Mirrors loadMiniDictionary for the super-mini dictionary, with no system-property fallback
     * for the area and an extra early return once the mini dictionary has loaded.
     */
    private void loadSuperMiniDictionary(String languageCode) {
        superMiniDictName = "";
        boolean isEnglishSuperMiniReady = loadedDictIds.contains(LocaleIdMap.getLocaleId("superminiIN"));
        if (isEnglishSuperMiniReady || miniDictLoaded) {
            return;
        }

        if (!DictionaryUtils.isEnglishLocale(languageCode)) {
            return;
        }

        Context context = AppContextProvider.AppContextHolder.getInstance().getContext();
        String area = AlredorMultiProcessPreference.getStringPreference(context, "key_current_area", "");
        boolean debugForced = ServerEnvironment.isTestEnvironment()
                && AlredorMultiProcessPreference.getBooleanPreference(context,
                "key_debug_user_with_super_mini_dic_in_force", false);

        if (debugForced || TextUtils.equals(area, "IN")) {

            AlredorMultiProcessPreference.saveBooleanPreference(AppContextProvider.AppContextHolder
                    .getInstance().getContext(), "key_user_with_super_mini_dic_in", true);

            int id = LocaleIdMap.getLocaleId("superminiIN");
            if (engine != null && engine.loadExtraDictionary(id, DictionaryUtils.getDictDir("superminiIN"),
                    DictionaryUtils.getDictDir("superminiIN"))) {
                // As with the mini dictionary, the folder checked for sys.dic is the lowercase
                // "superminiin" one, while the load uses "superminiIN".
                if (FileUtils.checkFileExist(DictionaryUtils.getDictDir("superminiin") + File.separator + "sys.dic")) {
                    superMiniDictName = "superminiIN";
                }
                loadedDictIds.add(id);
                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "load super SuperMini dictionary locale = [" + languageCode + "]");
                }
                StatisticLogger.logEvent(101072, languageCode);
            }
        }
    }

    /**
     * Under debug config only the mini name is returned; otherwise the mini name wins, and the
     * super-mini name is used only when the mini name is "".
     */
    public static String getActiveMiniDictName() {
        if (DebugConfig.isEnabled()) {
            return miniDictName;
        }

        return "".equals(miniDictName) ? superMiniDictName : miniDictName;
    }

    /**
     * Landscape passes the full keyboard height, portrait passes one row height; with the number
     * row enabled the layout id gets its high bit set through KeyboardLayoutIdMap. Fuzzy settings
     * are read from the engine only after the new layout is applied.
     */
    @WorkerThread
    public final void updateKeyboardLayout() {
        Context context = AppContextProvider.AppContextHolder.getInstance().getContext();
        Key[] keys = getKeys();
        if (engine != null) {
            layoutBounds.setEmpty();

            //get max key width
            int maxKeyWidth = MetricsHelper.getKeyWidth(AppContextProvider.AppContextHolder.getInstance().getContext());

            //get keyboard height
            int keyboardHeight;
            if (DisplayUtils.isLandscape(AppContextProvider.AppContextHolder.getInstance().getContext())) {
                keyboardHeight = MetricsHelper.getKeyboardHeight(AppContextProvider.AppContextHolder.getInstance().getContext());
            } else {
                keyboardHeight = MetricsHelper.getRowHeight(AppContextProvider.AppContextHolder.getInstance().getContext());
            }

            String subtypeName = SubtypeManager.getActiveLayout(SubtypeManager.getCurrentSubtype());
            int layoutCode = KeyboardLayoutIdMap.getLayoutId(subtypeName);
            AppContextProvider.AppContextHolder.getInstance().ensureInitialized();
            boolean isNumberRowEnable = AppConfig.isNumberRowEnabled();
            if (isNumberRowEnable) {
                layoutCode = KeyboardLayoutIdMap.setHighBit(layoutCode);
            }

            engine.setKeyboardLayout(layoutCode, keys, maxKeyWidth, keyboardHeight);

            FuzzyKeyHelper.setFuzzyEnabled(engine.hasFuzzyLayout());
            FuzzyKeyHelper.setFuzzyKeys(engine.getFuzzyLayout());

            if (engine != null && keys != null && DebugLog.DEBUG) {
                DebugLog.d(TAG, "按键个数:" + keys.length);
                DebugLog.d(TAG, "layoutName:" + subtypeName);
                DebugLog.d(TAG, "layoutCode:" + layoutCode);
                DebugLog.d(TAG, "isNumberRowEnable:" + isNumberRowEnable);
                DebugLog.d(TAG, "hasFuzzyLayout:" + engine.hasFuzzyLayout());
            }
        } else if (this.ownerThreadId != Thread.currentThread().getId()) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("AlredorDictionary.class----setKeys()--engine为空");
            stringBuilder.append("---线程不同");
        }
    }

    /**
     * The length is the shorter of text and points; distances is indexed the same way, so it must
     * be at least that long. Returns null on any undefined char or negative value, e.g. "ab" with
     * points [3,-1] fails at index 1; empty text gives an empty array.
     */
    public static KeyStroke[] toKeyStrokes(String text, int[] points, int[] distances) {
        int size = Math.min(text.length(), points.length);
        KeyStroke[] keysArray = new KeyStroke[size];

        for (int i = 0; i < size; ++i) {
            if (!Character.isDefined(text.charAt(i)) || points[i] < 0 || distances[i] < 0) {
                return null;
            }

            keysArray[i] = new KeyStroke(text.charAt(i), points[i], distances[i]);
        }
        return keysArray;
    }


    /**
     * The session is destroyed before the engine; afterwards engine and session are null and ready
     * is false, so createEngine must run again before use.
     */
    @Override
    public final void reset() {
        if (engine != null && session != null) {
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "destroySession");
            }
            engine.destroySession(session);
            session = null;
        }

        if (engine != null) {
            engine.destroy();
        }
        engine = null;
        this.ready = false;
        super.reset();
    }

    private static Key[] getKeys() {
        return CoreRegistry.getInstance().helper.getKeys();
    }

    // Packs the stored switch states into one bit mask for the engine.
    public static void applySwitchStatus() {
        // Shift binds tighter than OR, so the value is bdl | 2 | (hiAbc << 4): bdl 1 and hiAbc 1
        // give 1 | 2 | 16 = 19 (binary 10011), and bit 1 is always set.
        int switchStatus = AlredorMultiProcessPreference.getIntPreference(AppContextProvider.AppContextHolder.getInstance()
                .getContext(), "key_bdl_switch_status", 0) << 0 | 2 | AlredorMultiProcessPreference
                .getIntPreference(AppContextProvider.AppContextHolder.getInstance().getContext(), "key_hi_abc_status", 0) << 4;
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "Ime.setSwitch : " + Integer.toBinaryString(switchStatus));
        }

        Ime.setSwitch(switchStatus);
    }

    /**
     * Null while the library flag is false; otherwise whatever Ime last holds, which createEngine
     * sets only for a non-empty user id.
     */
    public static String getSessionKey() {
        if (!libraryLoaded) {
            return null;
        }
        return Ime.getSessionKey();
    }

    /**
     * Returns the sys.dic digest from the last createEngine call, or null before any call.
     */
    public static String getDictDir() {
        return dictDir;
    }


}
