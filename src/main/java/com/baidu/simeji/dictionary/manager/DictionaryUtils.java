/*
 * Keeps downloadable keyboard dictionaries current by fetching a server list of dictionary
 * entries, caching it on disk and in memory, picking an entry per locale and queuing system, mini
 * and emoji dictionary downloads whose md5 differs from the one stored in preferences. List
 * requests and download decisions queued by requestUpdateAsync, downloadDictionaryInternal,
 * downloadForInfo and scheduleAppCreateUpdate run on one single-thread executor, so a list request
 * queued first finishes before the downloads read the list. Download callbacks rate-limit urls,
 * keep or drop partial temp files, log timing statistics and retry 403 responses on a fallback
 * host. Finished downloads go through sendInstallBroadcast, which also saves the new md5 that
 * later download checks compare against.
 */
package com.baidu.simeji.dictionary.manager;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.baidu.simeji.App;
import com.baidu.alredor.ServerConfig;
import com.baidu.simeji.common.cache.AlredorMultiCache;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.util.EncryptUtils;
import com.baidu.alredor.common.util.FileDigest;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.RegionUtil;
import com.baidu.alredor.common.util.ThreadUtils;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.alredor.debug.ServerEnvironment;
import com.baidu.simeji.debug.input.TimeReporter;
import com.baidu.alredor.dictionary.DictionaryFileRenamer;
import com.baidu.simeji.dictionary.DictionaryRefresher;
import com.baidu.alredor.dictionary.DictionaryTrace;
import com.baidu.simeji.dictionary.bean.DictionaryBean;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.alredor.network.request.ApiRequest;
import com.baidu.alredor.network.request.RequestManager;
import com.baidu.alredor.network.request.Response;
import com.baidu.alredor.network.request.ResponseCallback;
import com.baidu.alredor.network.request.TypedRequest;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.preferences.AlredorPreference;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.util.ElapsedTimer;
import com.baidu.simeji.util.TrafficRestriction;
import com.baidu.alredor.util.abtest.AbTestManager;
import com.appcontext.AppContextProvider;
import com.core.dict.copy.DictCopyCallable;
import com.core.dict.okio.OkioDictionaryManager;
import com.google.gson.Gson;
import debug.DebugConfig;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Provide all the dictionary utility methods
 */

@SuppressWarnings("SpellCheckingInspection")
public final class DictionaryUtils {

    private static final String TAG = "DictionaryUtils";

    /**
     * Single thread that runs list requests and download decisions in submission order;
     * downloadDictionaryInternal relies on this so its queued list request completes before the
     * download task reads cachedDictBean.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Preference key holding the md5 of the cached dictionary list; it is sent as the md5 request
     * parameter and emptied after a failed download or unreadable list data, so the next list
     * request carries an empty md5.
     */
    static final String PREF_DICTS_DATA_KEY = "dicts_data_new";
    /**
     * Preference name of the boolean read by isOkioDownloadEnabled; an absent value reads as
     * false.
     */
    private static final String DICT_OKIO_DOWNLOAD = "dict_okio_download";
    /**
     * Number of '/' characters changeHostAndRetry counts to find where a url's host ends: 4 in
     * debug builds, 3 otherwise.
     */
    private static final int hostPathSegments = DebugLog.DEBUG ? 4 : 3;
    /**
     * Host that changeHostAndRetry puts in front of a url's path after a 403 response, chosen by
     * build type.
     */
    private static final String defaultHost = DebugLog.DEBUG ? "http://203.0.113.10:8080/androidi18n"
            : "https://globalapi.example";
    /**
     * File name of the dictionary list JSON under files/dict, and also the asset name copied when
     * that file is missing.
     */
    private static final String DICTS_DATA_NAME = "dictsDataNew";

    /**
     * elapsedRealtime of the last successful list check or finished download; requestDictUpdate
     * and checkUpdateIfExpired compare it against UPDATE_INTERVAL.
     */
    public static long lastUpdateTime = 0L;
    /**
     * Set when the server answers with errno 0; cleared by findLanguageEntity when the list can't
     * be read and by reportFailure on error code 1, so the next downloadDictionaryInternal call
     * with immediate set queues a new list request.
     */
    public static boolean updateChecked = false;

    /**
     * Wall-clock times stored when the superminiIN and miniIN downloads go pending;
     * sendInstallBroadcast subtracts them to report how long each took in seconds.
     */
    public static long lastSuperMiniInTime = 0;
    public static long lastMiniInTime = 0;

    /**
     * Divisor turning millisecond durations into whole seconds, e.g. 4500 ms gives 4.
     */
    private static long timeUnitMillis = 1000;

    private static int maxRetries = 6;

    private static final String SYSTEM_DICT_NAME = "sys.dic";
    private static final String SYSTEM_DICT_TMP_NAME = "sys.dic.tmpfile";

    private static final String EMOJI_DICT_NAME = "emoji.dic";
    private static final String EMOJI_DICT_TMP_NAME = "emoji.dic.tmpfile";

    /**
     * Shared callback used when enqueueDownload gets no callback of its own; it sends the install
     * broadcast, logs outcome statistics and asks DictionaryRefresher to refresh when the download
     * belongs to the current locale's system dictionary key.
     */
    public static NetworkUtils.DownloadCallbackImpl downloadCallback = new NetworkUtils.DownloadCallbackImpl() {
        // Last progress seen for the current locale's download; the int cast truncates, so 42.9 is
        // kept as 42.
        int downloadProgress = 0;

        @Override
        public void onSuccess(NetworkUtils.DownloadInfo info) {
            if (info == null) {
                return;
            }
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "DictionaryUtils onSuccess info " + info.md5 + ";info.local " + info.local);
            }
            // Read before sendInstallBroadcast, which overwrites the preference under data.md5Key;
            // for system dictionaries that is this same key, so reading it afterwards would make
            // every update look unchanged.
            String oldMd5 = getSysMd5Pref(info.local);
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "DictionaryUtils onSuccess oldMd5 " + oldMd5);
            }
            sendInstallBroadcast(info);
            long dur = System.currentTimeMillis() - info.downloadStartTime;
            // Last path segment of the target file, used to recognise emoji dictionaries; those
            // stop here after the install broadcast, skipping refresh and statistics.
            String fileName = TextUtils.isEmpty(info.path) ? null : info.path.substring(info.path.lastIndexOf("/") + 1);
            if (TextUtils.equals(fileName, EMOJI_DICT_NAME)) {
                return;
            }
            if (info.data != null && info.data instanceof DownloadData) {
                DownloadData downloadData = (DownloadData) info.data;
                // Refresh fires only when the finished download is the current locale's system
                // dictionary, matched through its md5 preference key.
                if (getSysMd5Key(getCurrentLocale()).equalsIgnoreCase(downloadData.md5Key)) {
                    DictionaryRefresher.getInstance().refresh();
                }
            }
            // An update replaces an existing dictionary with a different md5
            boolean updated = !TextUtils.isEmpty(oldMd5) && !oldMd5.equalsIgnoreCase(info.md5);
            if (info.local.equals("EMOJIT")) {
                StatisticLogger.logEventById(120782);
            }
            StatisticLogger.logEvent(updated ? 210032 : 210030, info.local);
            // Joined as locale|milliseconds|file length, e.g. en_US|3200|524288; the length part
            // is the text null when no path is set.
            String timeInfo = info.local + "|" + dur + "|"
                    + (!TextUtils.isEmpty(info.path) ? Long.valueOf(new File(info.path).length()) : null);
            DictionaryTrace.onDownloaded(info.local);
            StatisticLogger.logEvent(210036, timeInfo);
            TimeReporter.reportNetworkEnd(timeInfo);
            // Restarts the UPDATE_INTERVAL window, so checkUpdateIfExpired waits another half day.
            lastUpdateTime = SystemClock.elapsedRealtime();
            reportResumeStats(info);
        }

        @Override
        public void onFailed(NetworkUtils.DownloadInfo info) {
            try {
                File file = new File(info.path);
                if (file.exists()) {
                    file.length();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A 403 moves the link onto defaultHost and downloads again through
            // changeHostAndRetry; the list reset and failure statistics below are skipped for it.
            if (info.httpCode == 403) {
                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "onFailed info.httpCode:" + info.httpCode);
                }
                StatisticLogger.logEventById(101262);
                changeHostAndRetry(info);
                return;
            }
            // Only downloads queued by this class carry DownloadData; for them the stored list md5
            // is cleared and the UI refreshed even when the failed dictionary is not the current
            // locale's.
            if (info != null && info.data != null && info.data instanceof DownloadData) {
                savePreference(PREF_DICTS_DATA_KEY, "");
                long dur = System.currentTimeMillis() - info.downloadStartTime;
                String timeInfo = info.local + "|" + dur;
                StatisticLogger.logEvent(210038, timeInfo);
                TimeReporter.reportNetworkResult(timeInfo);
                reportResumeStats(info);
                reportFailure(info);
                DictionaryRefresher.getInstance().refresh();
                if (DebugConfig.isDebugEnabled()) {
                    OkioDictionaryManager.onDownloadFailed(info);
                }
            }
        }

        @Override
        public void onCanceled(NetworkUtils.DownloadInfo info) {
            // A cancel logs locale|duration and passes the error code to reportFailure but, unlike
            // onFailed, keeps the stored list md5.
            if (info == null) {
                return;
            }
            if (info.data != null && info.data instanceof DownloadData) {
                DownloadData downloadData = (DownloadData) info.data;
                if (getSysMd5Key(getCurrentLocale()).equalsIgnoreCase(downloadData.md5Key)) {
                    DictionaryRefresher.getInstance().refresh();
                }
            }
            long dur = System.currentTimeMillis() - info.downloadStartTime;
            StatisticLogger.logEvent(210037, info.local + "|" + dur);
            reportFailure(info);
        }

        @Override
        public void onDownloading(NetworkUtils.DownloadInfo info, double progress) {
            // Progress triggers a refresh only for the current locale's system dictionary, so
            // other queued downloads don't redraw the UI.
            if (info != null && info.data != null && info.data instanceof DownloadData) {
                DownloadData downloadData = (DownloadData) info.data;
                if (getSysMd5Key(getCurrentLocale()).equalsIgnoreCase(downloadData.md5Key)) {
                    downloadProgress = (int) progress;
                    DictionaryRefresher.getInstance().refresh();
                }
            }
        }

        @Override
        public void onPending(NetworkUtils.DownloadInfo info) {
            // Pending refreshes the current locale's UI and, for the superminiIN and miniIN
            // entries, stores the start time that sendInstallBroadcast later measures from.
            if (info != null && info.data != null && info.data instanceof DownloadData) {
                DownloadData downloadData = (DownloadData) info.data;
                if (getSysMd5Key(getCurrentLocale()).equalsIgnoreCase(downloadData.md5Key)) {
                    DictionaryRefresher.getInstance().refresh();
                }
                if (downloadData != null && info.local != null && TextUtils.equals("superminiIN", info.local)) {
                    lastSuperMiniInTime = System.currentTimeMillis();
                }
                if (downloadData != null && info.local != null && TextUtils.equals("miniIN", info.local)) {
                    lastMiniInTime = System.currentTimeMillis();
                }
            }
        }
    };

    /**
     * Preference key for the md5 a temp file belongs to, derived from String.hashCode of the path,
     * so the same path gives the same key each time.
     */
    @NonNull
    static String getTempFileName(String filePath) {
        return "dic_tmp_file_" + filePath.hashCode();
    }

    /**
     * Looks for files/dict/<lowercased locale>/<dictName>; an empty locale or name counts as
     * missing. English locales are checked at getSysTmpDictPath instead, under the shared en
     * directory.
     */
    private static boolean existsDictFile(String locale, String dictName) {
        if (TextUtils.isEmpty(locale) || TextUtils.isEmpty(dictName)) {
            return false;
        }

        if (isEnglishLocale(locale)) {
            return new File(getSysTmpDictPath(locale)).exists();
        }

        // The directory uses the locale only lowercased, without normalizeLang, so zh_HK maps to
        // dict/zh_hk.
        String path =
                AppContextProvider.AppContextHolder.getInstance().getContext().getFilesDir().getAbsolutePath()
                        + "/dict/" + locale.toLowerCase() + File.separator + dictName;
        return new File(path).exists();
    }

    /**
     * Same lookup as existsDictFile without the English path; downloadSysDict and
     * downloadEmojiDict use it to decide whether a file is present.
     */
    static boolean isDictFileAvailable(String locale, String dictName) {
        if (TextUtils.isEmpty(locale) || TextUtils.isEmpty(dictName)) {
            return false;
        }
        if (isEnglishLocale(locale)) {
            // English dictionaries are always treated as available
            return true;
        }
        String path =
                AppContextProvider.AppContextHolder.getInstance().getContext().getFilesDir().getAbsolutePath()
                        + "/dict/" + locale.toLowerCase() + File.separator + dictName;
        return new File(path).exists();
    }

    /**
     * Only these three locales match, case-insensitively; en_AU or plain en give false.
     */
    public static boolean isEnglishLocale(String locale) {
        return "en_US".equalsIgnoreCase(locale)
                || "en_GB".equalsIgnoreCase(locale)
                || "en_IN".equalsIgnoreCase(locale);
    }

    /**
     * The hasX checks report the installed file and the hasXTmp checks the downloaded .tmpfile
     * awaiting install; the mini variants prefix the locale with getMiniPrefix.
     */
    public static boolean hasSysDict(String locale) {
        return isDictFileAvailable(locale, SYSTEM_DICT_NAME);
    }

    public static boolean hasSysTmpDict(String locale) {
        return existsDictFile(locale, SYSTEM_DICT_TMP_NAME);
    }

    public static boolean hasMiniSysDict(String locale) {
        return isDictFileAvailable(getMiniPrefix() + locale, SYSTEM_DICT_NAME);
    }

    public static boolean hasMiniSysTmpDict(String locale) {
        return existsDictFile(getMiniPrefix() + locale, SYSTEM_DICT_TMP_NAME);
    }

    public static boolean hasEmojiDict(String locale) {
        return isDictFileAvailable(locale, EMOJI_DICT_NAME);
    }

    public static boolean hasEmojiTmpDict(String locale) {
        return existsDictFile(locale, EMOJI_DICT_TMP_NAME);
    }

    /**
     * Path builders resolve through getDictDir, so English locales share one directory, e.g. en_GB
     * gives files/dict/en/sys.dic.
     */
    public static String getSysDictPath(String locale) {
        return getDictDir(locale) + File.separator + SYSTEM_DICT_NAME;
    }

    public static String getSysTmpDictPath(String locale) {
        return getDictDir(locale) + File.separator + SYSTEM_DICT_TMP_NAME;
    }

    public static String getMiniSysDictPath(String locale) {
        return getMiniDictDir(locale) + File.separator + SYSTEM_DICT_NAME;
    }

    public static String getMiniSysTmpDictPath(String locale) {
        return getMiniDictDir(locale) + File.separator + SYSTEM_DICT_TMP_NAME;
    }

    public static String getEmojiDictPath(String locale) {
        return getDictDir(locale) + File.separator + EMOJI_DICT_NAME;
    }

    public static String getEmojiTmpDictPath(String locale) {
        return getDictDir(locale) + File.separator + EMOJI_DICT_TMP_NAME;
    }

    /**
     * Builds files/dict/<normalized locale> from the application files directory held by
     * AppContextProvider.
     */
    public static String getDictDir(String locale) {
        locale = normalizeLang(locale);
        return new StringBuilder(AppContextProvider.AppContextHolder.getInstance().getContext().getFilesDir().getAbsolutePath())
                .append("/dict/").append(locale).toString();
    }

    /**
     * Maps English locales to en and zh_HK to zh_HK_quick while the current subtype uses the
     * Quick_Cangjie layout, then lowercases, so zh_HK becomes zh_hk_quick. The locale must be
     * non-null because equals is called on it.
     */
    public static String normalizeLang(String locale) {
        if (isEnglishLocale(locale)) {
            locale = "en";
        } else if (locale.equals("zh_HK")) {
            if ("Quick_Cangjie".equals(SubtypeManager.getActiveLayout(SubtypeManager.getCurrentSubtype()))) {
                locale = "zh_HK_quick";
            }
        }
        locale = locale.toLowerCase();
        return locale;
    }

    /**
     * Mini dictionaries sit in a sibling directory named with the prefix, e.g. dict/minidic_pt_br
     * for pt_BR in release builds.
     */
    public static String getMiniDictDir(String locale) {
        return getDictDir(getMiniPrefix() + locale);
    }

    /**
     * In-memory copy of the dictionary list, set after a successful request or read lazily from
     * disk by findLanguageEntity, and reset to null when the loaded data has no data section.
     */
    private static DictionaryBean cachedDictBean;

    /**
     * Returns null for a missing or empty file; malformed JSON is rethrown as RuntimeException,
     * which findLanguageEntity catches.
     */
    private static DictionaryBean readDictBean(String path) {
        String result = FileUtils.readFileContent(path);
        DictionaryBean bean = null;
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(result)) {
            try {
                bean = gson.fromJson(result, DictionaryBean.class);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return bean;
    }

    /**
     * A write failure is reported as false instead of an IOException.
     */
    private static boolean saveDictText(String path, String data) {
        try {
            return FileUtils.saveTextToStorage(path, data);
        } catch (IOException e) {
            return false;
        }
    }

    public static void savePreference(String key, String value) {
        AlredorMultiProcessPreference.saveStringPreference(
                AppContextProvider.AppContextHolder.getInstance().getContext().getApplicationContext(), key, value);
    }

    /**
     * Queues requestDictUpdate on the shared executor, so the caller never waits and the request
     * runs after any work already queued.
     */
    public static void requestUpdateAsync() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                requestDictUpdate();
            }
        });
    }

    /**
     * Half a day in milliseconds, as defined by AlarmManager.
     */
    private static final long UPDATE_INTERVAL = AlarmManager.INTERVAL_HALF_DAY;

    /**
     * Starts a list request once UPDATE_INTERVAL has passed since lastUpdateTime; in debug builds
     * pending OkioDictionaryManager downloads are cancelled first.
     */
    public static void checkUpdateIfExpired() {
        boolean expired = SystemClock.elapsedRealtime() - lastUpdateTime >= UPDATE_INTERVAL;
        if (expired) {
            if (DebugConfig.isDebugEnabled()) {
                OkioDictionaryManager.cancelPending();
            }
            StatisticLogger.logEvent(200472, "schedule");
            requestUpdateAsync();
        }
    }

    public static void requestDictUpdate() {
        // Skips the network only when a check already succeeded within the last UPDATE_INTERVAL;
        // until the first success every call goes to the server.
        if (updateChecked && SystemClock.elapsedRealtime() - lastUpdateTime < UPDATE_INTERVAL) {
            return;
        }
        StatisticLogger.logEvent(200472, "request");
        final ApiRequest.Builder reqBuilder;
        if (DebugConfig.isDebugEnabled()) {
            reqBuilder = OkioDictionaryManager.createDictRequest();
        } else {
            // The user id is passed through EncryptUtils.encryptAes and base64Encode before it is
            // sent as uuid.
            String newuid = AlredorMultiProcessPreference.getUserId(
                    AppContextProvider.AppContextHolder.getInstance().getContext());
            newuid = new String(EncryptUtils.base64Encode(EncryptUtils.encryptAes(newuid)));
            ApiRequest.Builder builder = ApiRequest.newBuilder();
            builder.baseUrl = ServerConfig.ApiUrls.globalApiBaseUrl;
            builder.path = "smallapp/dictDispatch/androidI18n/ownDictV4";
            // The md5 parameter is the stored list md5, empty when no list is cached; t carries
            // the current time only in the test environment, otherwise 0.
            reqBuilder = builder
                    .addParam("app_version", 449)
                    .addParam("system_version", Build.VERSION.SDK_INT)
                    .addParam("t", (ServerEnvironment.isTestEnvironment() ? Long.valueOf(System.currentTimeMillis()) : "0"))
                    .addParam("is_debug", (ServerEnvironment.isTestEnvironment() ? "1" : "0"))
                    .addParam("device", "android")
                    .addParam("md5", getDictsDataMd5())
                    .addParam("a_channel", AppContextProvider.AppContextHolder.getInstance().getChannelInfo().getChannel())
                    .addParam("a_country", Locale.getDefault().getCountry())
                    .addParam("a_pkg", AppContextProvider.AppContextHolder.getInstance().getContext().getPackageName())
                    .addParam("uuid", newuid)
                    .addParam("a_newuser", AppContextProvider.AppContextHolder.getInstance().getChannelInfo().newUser ? 1 : 0);
        }


        // Handles the parsed response; a null response, a non-zero code or a null body is dropped
        // without changing any state.
        ResponseCallback<DictionaryBean> callback = new ResponseCallback<DictionaryBean>() {
            @Override
            public void onResult(Response<DictionaryBean> response) {
                if (response == null) {
                    //request error , return
                    return;
                }

                boolean success = response.code == 0;
                if (!success) {
                    if (!TextUtils.isEmpty(response.message)) {
                        if (DebugLog.DEBUG) {
                            DebugLog.e(TAG, response.message);
                        }
                    }
                    return;
                }
                DictionaryBean dictionaryBean = response.data;
                if (dictionaryBean == null) {
                    //dictionaryBean is null , return
                    return;
                }

                // errno 0 marks the check done and restarts the interval even when the list is
                // empty, so an empty answer leaves the cached list in place.
                if (dictionaryBean.getErrno() == 0) {
                    updateChecked = true;
                    lastUpdateTime = SystemClock.elapsedRealtime();
                }

                // Only a non-empty list replaces the stored md5, the JSON file and cachedDictBean,
                // written in that order.
                if (dictionaryBean.getErrno() == 0 && dictionaryBean.getData().getList() != null
                        && dictionaryBean.getData().getList().size() != 0) {
                    savePreference(PREF_DICTS_DATA_KEY, dictionaryBean.getData().getMd5());
                    saveDictText(getDictsDataPath(), new Gson().toJson(dictionaryBean));
                    cachedDictBean = dictionaryBean;
                }
            }
        };
        // A builder that already carries both a responseType and a responseClass is rejected
        // before responseClass is set to DictionaryBean.
        if (reqBuilder.responseType != null && reqBuilder.responseClass != null) {
            throw new IllegalArgumentException("only support one reponse, already set type reponse");
        }
        reqBuilder.responseClass = DictionaryBean.class;
        reqBuilder.callback = callback;
        // Assembles the request from the builder: the ApiRequest, then a TypedRequest carrying the
        // builder's callback and response type.
        ApiRequest.RequestHolder creator = new ApiRequest.RequestHolder(reqBuilder);
        creator.request = new ApiRequest(creator.builder);
        TypedRequest typedRequest = new TypedRequest<>(creator.request, creator.builder.responseClass);
        typedRequest.callback = creator.builder.callback;
        typedRequest.responseType = creator.builder.responseType;
        // The request runs synchronously, its result goes to the callback
        Response result = RequestManager.getInstance().execute(typedRequest);
        if (result != null && typedRequest.callback != null) {
            typedRequest.callback.onResult(result);
        }
    }

    /**
     * Location of the list JSON shared by readDictBean, saveDictText and copyDictsDataAsset.
     */
    private static String getDictsDataPath() {
        return AppContextProvider.AppContextHolder.getInstance().getContext().getApplicationContext().getFilesDir() + "/dict/" + DICTS_DATA_NAME;
    }


    /**
     * Runs only on wifi; each enabled subtype, last to first, goes through updateDictionary with
     * its base language, which also queues its mixed-input family.
     */
    public static void updateWifiDicts() {
        if (NetworkUtils.isWifi(AppContextProvider.AppContextHolder.getInstance().getContext().getApplicationContext())) {
            // Update the dicts of all enabled subtypes
            List<Subtype> subtypes = SubtypeManager.getEnabledSubtypes();
            for (int i = subtypes.size() - 1; i >= 0; i--) {
                String locale = subtypes.get(i).name;
                updateDictionary(locale, getBaseLanguage(locale));
            }
        }
    }

    /**
     * Copies bundled dictionaries at startup, then schedules the first update. Outside debug
     * builds a true key_copy_dic_when_init preference returns at once, skipping the scheduled
     * update as well.
     */
    public static void prepareDictionaries(final boolean copy) {
        final AppContextProvider appContextHolder = AppContextProvider.AppContextHolder.getInstance();
        if (!DebugConfig.isDebugEnabled() && AlredorMultiProcessPreference.getBooleanPreference(
                appContextHolder.getContext().getApplicationContext(),
                "key_copy_dic_when_init", false)) {
            return;
        }
        final boolean copyAndReport = copy;
        (DebugConfig.isDebugEnabled() ? OkioDictionaryManager.prepare(copyAndReport)
                : Task.callInBackground(new DictCopyCallable(copyAndReport)))
                .continueWith(new Continuation<Boolean, Object>() {
                    @Override
                    public Object then(Task<Boolean> task) throws Exception {
                        // A true result means dictionaries were installed, so the local update
                        // broadcast goes out on the UI thread.
                        boolean installed = task.getResult();
                        if (installed) {
                            Intent intent = new Intent(DictionaryUpdateReceiver.ACTION_UPDATE_DICTIONARY);
                            LocalBroadcastManager.getInstance(appContextHolder.getContext()).
                                    sendBroadcast(intent);
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR)
                .continueWith(new Continuation<Object, Object>() {
                    @Override
                    public Object then(Task<Object> task) throws Exception {
                        // Bolts continueWith runs whether or not the previous step failed, so once
                        // the chain reaches here the app-create update is queued.
                        scheduleAppCreateUpdate();
                        return null;
                    }
                }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Copies emoji_translate.dic from the app assets when it's missing; English locales count as
     * present in isDictFileAvailable, so no copy happens for them.
     */
    public static void copyEmojiTranslateDict(String locale) {
        if (TextUtils.isEmpty(locale)) {
            return;
        }
        if (!isDictFileAvailable(locale, "emoji_translate.dic")) {
            String emojiTranslatePath = getDictDir(locale) + File.separator + "emoji_translate.dic";
            FileUtils.copyAssetFileToDataDir(AppContextProvider.AppContextHolder.getInstance().getContext(),
                    "dict/" + normalizeLang(locale) + "/emoji_translate.dic",
                    emojiTranslatePath);
        }
    }

    /**
     * Seeds the list file from the bundled asset and returns whether the copy succeeded.
     */
    public static boolean copyDictsDataAsset() {
        return FileUtils.copyAssetFileToDataDir(AppContextProvider.AppContextHolder.getInstance().getContext().getApplicationContext(), "dict/" + DICTS_DATA_NAME,
                getDictsDataPath());
    }

    /**
     * Text before the first underscore, e.g. pt_BR gives pt; a string with no underscore, or one
     * starting with it, is returned whole.
     */
    public static String getBaseLanguage(String locale) {
        int index = locale.indexOf("_");
        return index > 0 ? locale.substring(0, index) : locale;
    }

    /**
     * Picks the list entry for a locale: an exact locale match first, then one matching lang, else
     * a default entity labelled lang. The returned language is lowercased, which changes a list
     * entry in place.
     */
    public static DictionaryBean.DataEntity.ListEntity findLanguageEntity(String locale, String lang) {
        // Lazy load: a missing list file is first copied from assets, then parsed; any exception
        // leaves the cache null.
        if (cachedDictBean == null) {
            try {
                if (!FileUtils.checkFileExist(getDictsDataPath())) {
                    copyDictsDataAsset();
                }
                cachedDictBean = readDictBean(getDictsDataPath());
            } catch (Exception e) {
                DebugLog.d(TAG, "retrive dict data err", e);
            }
            // Unusable data clears the stored list md5 and updateChecked, so the next immediate
            // download queues a fresh list request.
            if (cachedDictBean == null || cachedDictBean.getData() == null) {
                cachedDictBean = null;
                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "dict list ie empty , reset dicts data md5 and need to pull new data");
                }
                savePreference(PREF_DICTS_DATA_KEY, "");
                updateChecked = false;
            }
        }

        // Fallback returned when no list is loaded or nothing matches, labelled with lang.
        DictionaryBean.DataEntity.ListEntity suitableListEntity =
                DictionaryBean.DataEntity.ListEntity.getDefaultListEntity();

        suitableListEntity.setLanguage(lang);
        if (cachedDictBean == null) {
            return suitableListEntity;
        }
        List<DictionaryBean.DataEntity.ListEntity> lists = cachedDictBean.getData().getList();

        DictionaryBean.DataEntity.ListEntity tempLanguageEntity = null;
        // Exact match ignores case: for pt_BR an entry named PT_BR wins over one named pt.
        for (int i = 0; i < lists.size(); ++i) {
            DictionaryBean.DataEntity.ListEntity entity = lists.get(i);
            if (entity.getLanguage().equalsIgnoreCase(locale)) {
                tempLanguageEntity = entity;
                suitableListEntity = entity;
                break;
            }
        }

        // No entry for the locale, fall back to the language
        if (tempLanguageEntity == null) {
            // Reached only without an exact match; for locale pt_PT, lang pt and an entry named
            // Pt, that entry is returned relabelled pt.
            for (int i = 0; i < lists.size(); ++i) {
                tempLanguageEntity = lists.get(i);
                if (tempLanguageEntity.getLanguage().equalsIgnoreCase(lang)) {
                    suitableListEntity = tempLanguageEntity;
                    suitableListEntity.setLanguage(tempLanguageEntity.getLanguage().toLowerCase());
                    return suitableListEntity;
                }
            }
        }
        // Lowercases the chosen language, whether from the exact match or the default entity.
        suitableListEntity.setLanguage(suitableListEntity.getLanguage().toLowerCase());
        return suitableListEntity;
    }

    /**
     * Preference keys holding the installed emoji or system dictionary md5 per locale, e.g.
     * system_dic_md5_en_US; the same key is stored in DownloadData.md5Key and written by
     * sendInstallBroadcast.
     */
    @NonNull
    public static String getEmojiMd5Key(String locale) {
        return "emoji_dic_md5_" + locale;
    }

    @NonNull
    public static String getSysMd5Key(String locale) {
        return "system_dic_md5_" + locale;
    }

    /**
     * Installed md5 for the locale, empty when none is stored; enqueueDownload compares it with
     * the server md5.
     */
    @NonNull
    public static String getSysMd5Pref(String locale) {
        String key = getSysMd5Key(locale);
        return AlredorMultiProcessPreference.getStringPreference(
                AppContextProvider.AppContextHolder.getInstance().getContext().getApplicationContext(), key, "");
    }

    @NonNull
    public static String getEmojiMd5Pref(String locale) {
        String key = getEmojiMd5Key(locale);
        return AlredorMultiProcessPreference.getStringPreference(
                AppContextProvider.AppContextHolder.getInstance().getContext().getApplicationContext(), key, "");
    }

    /**
     * Stored list md5, empty when unset.
     */
    @NonNull
    public static String getDictsDataMd5() {
        return AlredorMultiProcessPreference.getStringPreference(
                AppContextProvider.AppContextHolder.getInstance().getContext().getApplicationContext(), PREF_DICTS_DATA_KEY, "");
    }

    /**
     * Downloads the locale's dictionaries, then those of each other locale in the mixed-input
     * family; the locale itself is skipped there so it isn't queued twice.
     */
    public static void updateDictionary(String locale, String lang) {
        downloadDictionaryInternal(locale, lang, null, true);

        //update other mix dict
        String[] mixInputFamily = SubtypeManager.getMixedInputFamilyArray();
        if (mixInputFamily == null) {
            return;
        }

        for (int i = 0; i < mixInputFamily.length; ++i) {
            if (TextUtils.equals(mixInputFamily[i], locale)) {
                continue;
            }
            downloadDictionaryInternal(mixInputFamily[i], getBaseLanguage(mixInputFamily[i]), null, true);
        }
    }

    /**
     * Downloads for the current subtype; checkUpdate false skips the list request, as
     * scheduleAppCreateUpdate uses it.
     */
    public static void updateCurrentDict(boolean checkUpdate) {
        String locale = SubtypeManager.getCurrentSubtype().name;
        downloadDictionaryInternal(locale, getBaseLanguage(locale), null, checkUpdate);
    }

    /**
     * Single-locale download whose caller callback replaces the shared downloadCallback for system
     * dictionaries only.
     */
    public static void downloadDictionary(String locale, String lang,
                                          final NetworkUtils.DownloadCallbackImpl downloadCallback) {
        downloadDictionaryInternal(locale, lang, downloadCallback, true);
    }

    /**
     * Queues up to two tasks on the shared executor: a list request when no check has succeeded
     * yet and immediate is set, then the download decisions, which therefore see the refreshed
     * list.
     */
    private static void downloadDictionaryInternal(final String locale, final String lang,
                                                   final NetworkUtils.DownloadCallbackImpl downloadCallback, boolean immediate) {
        if (!updateChecked && immediate) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    StatisticLogger.logEvent(200472, "check_update");
                    requestDictUpdate();
                }
            });
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A null locale stops only the download task; the list request queued above still
                // runs.
                if (locale == null) {
                    return;
                }

                if (isEnglishLocale(locale)) {
                    // English locales download region dictionaries instead; the stored area, or in
                    // debug builds a system property when it's empty, decides whether the IN
                    // dictionaries are fetched.
                    String area = AlredorMultiProcessPreference.getStringPreference(AppContextProvider.AppContextHolder.getInstance().getContext(), "key_current_area", "");

                    if (DebugConfig.isDebugEnabled()) {
                        if (TextUtils.isEmpty(area)) {
                            area = RegionUtil.getSystemProperty("ro.miui.region", "");
                        }
                    } else {
                        // Outside debug builds the EMOJIT entry is checked on each English call;
                        // enqueueDownload still skips it when its md5 and file are current.
                        DictionaryBean.DataEntity.ListEntity entity = findLanguageEntity("EMOJIT", "EMOJIT");
                        if (entity.getSys() != null) {
                            downloadSysDict("EMOJIT", "EMOJIT", entity.getSys().getUrl(),
                                    getSysMd5Key("EMOJIT"), SYSTEM_DICT_NAME, entity.getSys().getMd5(), downloadCallback, false);
                        }
                    }
                    // IN dictionaries are considered in the test environment or when the area is
                    // IN. hasSysDict is true for each English locale, so off wifi this returns
                    // before any of them is queued.
                    if (ServerEnvironment.isTestEnvironment() || TextUtils.equals(area, "IN")) {
                        boolean superMiniEntityDone = false;
                        if (!superMiniEntityDone && !NetworkUtils.isWifi(
                                AppContextProvider.AppContextHolder.getInstance().getContext().getApplicationContext()) && hasSysDict(locale.toLowerCase())) { // Without wifi download only when it doesn't exist
                            return;
                        }
                        StatisticLogger.logEvent(200671, String.valueOf(ElapsedTimer.getElapsed()));
                        if (!DebugConfig.isDebugEnabled()) {
                            AbTestManager.getInstance();
                            AbTestManager.isSuperMiniDic();
                            // superminiIN is fetched only outside debug builds; miniIN below in
                            // both.
                            DictionaryBean.DataEntity.ListEntity superminiIN = findLanguageEntity("superminiIN", "superminiIN");
                            if (superminiIN != null && superminiIN.getSys() != null) {
                                downloadSysDict("superminiIN", "superminiIN", superminiIN.getSys().getUrl(),
                                        getSysMd5Key("superminiIN"), SYSTEM_DICT_NAME, superminiIN.getSys().getMd5(), downloadCallback, false);
                            }
                        }
                        DictionaryBean.DataEntity.ListEntity miniIN = findLanguageEntity("miniIN", "miniIN");
                        if (miniIN != null && miniIN.getSys() != null) {
                            downloadSysDict("miniIN", "miniIN", miniIN.getSys().getUrl(),
                                    getSysMd5Key("miniIN"), SYSTEM_DICT_NAME, miniIN.getSys().getMd5(), downloadCallback, false);
                        }
                    }
                } else {
                    // The entry is looked up before the wifi check, which may load the list from
                    // disk even when nothing is then downloaded.
                    DictionaryBean.DataEntity.ListEntity listEntity = findLanguageEntity(locale, lang);
                    boolean superMiniEntityDone = false;
                    if (!superMiniEntityDone && !NetworkUtils.isWifi(
                            AppContextProvider.AppContextHolder.getInstance().getContext().getApplicationContext()) && hasSysDict(locale.toLowerCase())) { // Without wifi download only when it doesn't exist
                        return;
                    }

                    if (!hasSysDict(locale)) { // Fetch the mini dictionary while the full one is missing
                        // Mini entries are keyed by the prefixed names, e.g. minidic_pt_BR with
                        // lang minidic_pt in release builds.
                        String miniLocale = getMiniPrefix() + locale;
                        String miniLang = getMiniPrefix() + lang;
                        DictionaryBean.DataEntity.ListEntity miniListEntity =
                                findLanguageEntity(miniLocale, miniLang);
                        if (miniListEntity.getSys() != null) {
                            downloadSysDict(miniLocale, miniLang, miniListEntity.getSys().getUrl(),
                                    getSysMd5Key(miniLocale), SYSTEM_DICT_NAME,
                                    miniListEntity.getSys().getMd5(), downloadCallback, false);
                        }
                    }

                    // The system download uses the entry's language, already lowercased by
                    // findLanguageEntity, while the md5 key uses the locale as given.
                    if (listEntity.getSys() != null) {
                        DictionaryUtils.downloadSysDict(locale, listEntity.getLanguage(),
                                listEntity.getSys().getUrl(),
                                DictionaryUtils.getSysMd5Key(locale), SYSTEM_DICT_NAME,
                                listEntity.getSys().getMd5(), downloadCallback, false);

                        // zh_HK also fetches the zh_HK_quick dictionary that normalizeLang
                        // switches to when the Quick_Cangjie layout is active.
                        if (TextUtils.equals(locale, "zh_HK")) {
                            DictionaryBean.DataEntity.ListEntity quickListEntity = findLanguageEntity("zh_HK_quick", "zh_HK_quick");
                            downloadSysDict("zh_HK_quick", quickListEntity.getLanguage(),
                                    quickListEntity.getSys().getUrl(),
                                    DictionaryUtils.getSysMd5Key("zh_HK_quick"), SYSTEM_DICT_NAME,
                                    quickListEntity.getSys().getMd5(), downloadCallback, false);
                        }
                    }
                    // Emoji dictionaries go through the shared downloadCallback, since
                    // downloadEmojiDict takes no callback.
                    if (listEntity.getEmoji() != null) {
                        DictionaryUtils.downloadEmojiDict(locale, listEntity.getLanguage(),
                                listEntity.getEmoji().getUrl(),
                                DictionaryUtils.getEmojiMd5Key(locale), EMOJI_DICT_NAME,
                                listEntity.getEmoji().getMd5(), false);
                    }
                }
            }
        });
    }

    /**
     * Downloads again the dictionaries named by a DownloadInfo, using its link as url for the
     * system and emoji files and md5 values from the list entry; changeHostAndRetry calls it after
     * rewriting the link. info must be non-null.
     */
    public static void downloadForInfo(final NetworkUtils.DownloadInfo info) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (info.local != null && info.lang != null) {
                    String locale = info.local;
                    DictionaryBean.DataEntity.ListEntity listEntity = findLanguageEntity(locale, info.lang);
                    if (!NetworkUtils.isWifi(
                            AppContextProvider.AppContextHolder.getInstance().getContext().getApplicationContext())
                            && hasSysDict(locale.toLowerCase())) { // Without wifi download only when it doesn't exist
                        return;
                    }
                    // A null callback hands the result to the shared downloadCallback, including a
                    // further 403.
                    if (listEntity.getSys() != null) {
                        DictionaryUtils.downloadSysDict(locale,
                                listEntity.getLanguage(), info.link,
                                DictionaryUtils.getSysMd5Key(locale), SYSTEM_DICT_NAME,
                                listEntity.getSys().getMd5(), null, false);

                        if (TextUtils.equals(locale, "zh_HK")) {
                            DictionaryBean.DataEntity.ListEntity quickListEntity = findLanguageEntity("zh_HK_quick", "zh_HK_quick");
                            downloadSysDict("zh_HK_quick", quickListEntity.getLanguage(),
                                    quickListEntity.getSys().getUrl(),
                                    DictionaryUtils.getSysMd5Key("zh_HK_quick"), SYSTEM_DICT_NAME,
                                    quickListEntity.getSys().getMd5(), null, false);
                        }

                    }

                    if (listEntity.getEmoji() != null) {
                        DictionaryUtils.downloadEmojiDict(locale, listEntity.getLanguage(),
                                info.link,
                                DictionaryUtils.getEmojiMd5Key(locale), EMOJI_DICT_NAME,
                                listEntity.getEmoji().getMd5(), false);
                    }
                }
            }
        });
    }

    /**
     * Source-only marker for the type argument of enqueueDownload; both shown callers pass 1.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DICTIONARY_TYPE {
    }

    /**
     * Queues a system dictionary when newMd5 differs from the stored system md5 or sys.dic is
     * missing; force is copied into the DownloadInfo.
     */
    static boolean downloadSysDict(String locale, String lang,
                                       String url,
                                       String md5Key, String fileName, String md5Value, NetworkUtils.DownloadCallbackImpl downloadCallback,
                                       boolean force) {
        return enqueueDownload(locale, lang, url, md5Key, fileName, md5Value,
                getSysMd5Pref(locale), isDictFileAvailable(locale.toLowerCase(), SYSTEM_DICT_NAME),
                "1", downloadCallback, force);
    }

    /**
     * Emoji counterpart of downloadSysDict, comparing against the emoji md5 and emoji.dic, with no
     * caller callback.
     */
    static boolean downloadEmojiDict(String locale, String lang,
                                     String url,
                                     String md5Key, String fileName, String md5Value, boolean force) {
        return enqueueDownload(locale, lang, url, md5Key, fileName, md5Value,
                getEmojiMd5Pref(locale), isDictFileAvailable(locale.toLowerCase(), EMOJI_DICT_NAME),
                "1", null, force);
    }

    /**
     * Request state attached as DownloadInfo.data; each callback here checks for this type before
     * acting, which is how downloads queued by this class are told apart.
     */
    public static final class DownloadData {
        public String url;
        /**
         * Preference key that sendInstallBroadcast writes md5 to once the download finishes.
         */
        public String md5Key;
        public String locale;
        public String lang;
        /**
         * Absolute target file; the callbacks derive the .temp and .tmpfile siblings from it.
         */
        public String localPath;
        public String md5;
        public String type;
        public NetworkUtils.DownloadCallbackImpl callback;
        public boolean force;
    }

    /**
     * Queues a download when it's needed and allowed; returns false for a null locale, an empty
     * newMd5, or when the stored md5 matches and the file exists.
     */
    static boolean enqueueDownload(String locale, String lang, String url, String md5Key,
                                   String fileName, String newMd5, String oldMd5, boolean fileExisted,
                                   @DICTIONARY_TYPE final String type, final NetworkUtils.DownloadCallbackImpl callback, boolean force) {
        if (locale == null) {
            return false;
        }

        final DownloadData data = new DownloadData();

        // An empty server md5 is logged with the network type and nothing is queued.
        if (TextUtils.isEmpty(newMd5)) {
            StatisticLogger.logEvent(200471,
                    locale + "|" + NetworkUtils.getNetworkType(AppContextProvider.AppContextHolder.getInstance().getContext()));
            return false;
        }

        // Example: stored abc against server ABC with the file present skips the download; a
        // missing file downloads even with equal md5.
        if (!oldMd5.equalsIgnoreCase(newMd5) || !fileExisted) { // Download only when it's updated
            data.locale = locale;
            data.lang = lang;
            data.md5Key = md5Key;
            data.url = url;
            data.type = type;
            // Target is files/dict/<lowercased locale>/<fileName>, e.g. files/dict/en_us/sys.dic,
            // without normalizeLang.
            data.localPath = AppContextProvider.AppContextHolder.getInstance().getContext().getApplicationContext().getFilesDir().getAbsolutePath()
                    + "/dict/" + locale.toLowerCase() + File.separator + fileName;
            data.callback = callback;
            data.md5 = newMd5;
            data.force = force;

            boolean added = false;
            // Offline nothing is queued and added stays false, while the debug log and statistics
            // below still run.
            if (NetworkUtils.isNetworkAvailable(AppContextProvider.AppContextHolder.getInstance().getContext())) { // Download only when there're networks available
                boolean isEnqueueAllowed; // If not being limited to download
                String dataUrl = data.url;
                TrafficRestriction.RestrictionRecord record = null;
                String cachedRecord;
                // Restriction records are read from AlredorMultiCache under the url's restriction
                // key; a url without one is unrestricted.
                if (!TextUtils.isEmpty(dataUrl)
                        && !TextUtils.isEmpty(cachedRecord = AlredorMultiCache.getString(TrafficRestriction.getRestrictionKey(dataUrl), null))) {
                    record = TrafficRestriction.RestrictionRecord.fromJson(cachedRecord);
                }
                if (record != null) {
                    // The allowed request count grows with time since the first error: 8 within 5
                    // minutes, 9 within 10, 10 within an hour, 11 within 6 hours, 12 within a day.
                    // After a day, or with a future first error time, the record is cleared and
                    // the download allowed. Example: 7 minutes and 9 requests gives limit 9, so
                    // it's blocked.
                    long elapsed = System.currentTimeMillis() - record.firstErrorTime;
                    int limit; // Request count limit for the time since the record, -1 once expired
                    if (elapsed >= 0) {
                        if (elapsed < 300000L) {
                            limit = 8;
                        } else if (elapsed < 600000L) {
                            limit = 9;
                        } else if (elapsed < 3600000L) {
                            limit = 10;
                        } else if (elapsed < 21600000L) {
                            limit = 11;
                        } else if (elapsed < 86400000L) {
                            limit = 12;
                        } else {
                            limit = -1;
                        }
                    } else {
                        limit = -1;
                    }
                    if (limit == -1) {
                        TrafficRestriction.clearRestriction(dataUrl);
                        isEnqueueAllowed = true;
                    } else if (limit <= record.requestedTimes) {
                        StatisticLogger.logEvent(200617, dataUrl + "|" + limit + "|" + record.requestedTimes + "|" + record.firstErrorTime
                                + "|" + System.currentTimeMillis());
                        isEnqueueAllowed = false;
                    } else {
                        isEnqueueAllowed = true;
                    }
                } else {
                    isEnqueueAllowed = true;
                }

                if (isEnqueueAllowed) {
                    NetworkUtils.DownloadInfo info;
                    // A caller callback replaces the shared downloadCallback; the runnableCallback
                    // below is attached either way for limits and statistics.
                    if (data.callback != null) {
                        info = new NetworkUtils.DownloadInfo(null, data.callback);
                    } else {
                        info = new NetworkUtils.DownloadInfo(null, downloadCallback);
                    }
                    info.data = data;
                    info.link = data.url;
                    info.path = data.localPath;
                    info.priority = true;
                    info.checkMd5 = true;
                    info.md5 = data.md5;
                    info.local = data.locale;
                    info.force = data.force;
                    if (DebugConfig.isDebugEnabled()) {
                        info.dictOkioDownload = isOkioDownloadEnabled();
                    }
                    info.lang = data.lang;
                    info.abstractRename = new DictionaryFileRenamer();
                    // Bookkeeping callback: it counts requests against the url's limit, keeps or
                    // drops a partial .temp file by its recorded md5, and logs download speed.
                    info.runnableCallback = new NetworkUtils.DownloadCallbackImpl() {
                        long startTime = 0;
                        long startLength = 0;
                        boolean isOnDown = false;

                        @Override
                        public void onPending(NetworkUtils.DownloadInfo info) {
                            if (info == null || info.data == null || !(info.data instanceof DownloadData)) {
                                return;
                            }

                            DownloadData downloadData = (DownloadData) info.data;
                            // requestedTimes grows only when a record already exists; a url
                            // without an earlier error isn't counted.
                            String requestUrl = downloadData.url;
                            if (!TextUtils.isEmpty(requestUrl)) {
                                // Count this request against the url's limit
                                String cacheKey = TrafficRestriction.getRestrictionKey(requestUrl);
                                String cached = AlredorMultiCache.getString(cacheKey, null);
                                if (!TextUtils.isEmpty(cached)) {
                                    TrafficRestriction.RestrictionRecord record = TrafficRestriction.RestrictionRecord.fromJson(cached);
                                    record.requestedTimes++;
                                    AlredorMultiCache.saveString(cacheKey, record.toString());
                                }
                            }
                            // Runs before startLength is read, so a deleted stale temp file makes
                            // the download count as fresh.
                            deleteStaleTempFile(downloadData);

                            String fileTmp = downloadData.localPath + ".temp";
                            File tmpFile = new File(fileTmp);
                            startLength = tmpFile.length();
                            isOnDown = false;
                        }

                        @Override
                        public void onDownloading(NetworkUtils.DownloadInfo info, double progress) {
                            super.onDownloading(info, progress);

                            // startTime is taken at the first progress event, not at pending, so
                            // the logged speed leaves out queueing time.
                            if (!isOnDown) {
                                isOnDown = true;
                                startTime = System.currentTimeMillis();
                            }
                        }

                        @Override
                        public void onSuccess(NetworkUtils.DownloadInfo info) {
                            if (info == null || info.data == null || !(info.data instanceof DownloadData)) {
                                return;
                            }

                            DownloadData downloadData = (DownloadData) info.data;
                            // Success clears the url's restriction record, so later failures start
                            // a new window.
                            TrafficRestriction.clearRestriction(downloadData.url);
                            long dur = System.currentTimeMillis() - startTime;
                            // Speed is measured on the .tmpfile if present, else on the final
                            // file, in bytes per millisecond: 400000 new bytes over 800 ms gives
                            // 500.0. Negative growth or a zero duration logs nothing.
                            String tmpFile = downloadData.localPath + ".tmpfile";
                            File file = new File(tmpFile);
                            if (FileUtils.checkFileExist(file)) {
                                long length = file.length() - startLength;
                                if (length < 0 || dur <= 0) {
                                    return;
                                }
                                // The third field is 0 when the download began without partial
                                // temp data and 1 when it had some.
                                StatisticLogger.logEvent(210066,
                                        (length / (double) dur + "|" + 0 + "|" + (startLength == 0 ? "0" : "1")
                                                + "|" + NetworkUtils.getNetworkType(App.getInstance())
                                                + "|" + getFileNameFromLink(downloadData.url))
                                );
                                return;
                            }
                            file = new File(downloadData.localPath);
                            if (FileUtils.checkFileExist(file)) {
                                long length = file.length() - startLength;
                                if (length < 0 || dur <= 0) {
                                    return;
                                }
                                StatisticLogger.logEvent(210066,
                                        (length / (double) dur + "|" + 0 + "|" + (startLength == 0 ? "0" : "1")
                                                + "|" + NetworkUtils.getNetworkType(App.getInstance())
                                                + "|" + getFileNameFromLink(downloadData.url))
                                );
                            }
                        }

                        @Override
                        public void onCanceled(NetworkUtils.DownloadInfo info) {
                            if (info == null || info.data == null || !(info.data instanceof DownloadData)) {
                                return;
                            }

                            DownloadData downloadData = (DownloadData) info.data;
                            // Failures and cancels count against the url and record which md5 the
                            // partial temp file belongs to, so the next pending call can keep it.
                            TrafficRestriction.recordRequest(downloadData.url);
                            saveTempFileMd5(downloadData);
                        }

                        @Override
                        public void onFailed(NetworkUtils.DownloadInfo info) {
                            if (info == null || info.data == null || !(info.data instanceof DownloadData)) {
                                return;
                            }
                            DownloadData downloadData = (DownloadData) info.data;
                            TrafficRestriction.recordRequest(downloadData.url);
                            saveTempFileMd5(downloadData);
                        }
                    };

                    // added tells whether the download was queued; it gates the statistics below.
                    added = NetworkUtils.asyncDownload(info);
                }
            }

            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "download dictionary, local = [" + locale + "], url = [" + url
                        + "], type = [" + type + "], path = [" + data.localPath + "], oldMd5 = [" + oldMd5 + "], newMd5 = [" + newMd5 + "]");
            }

            // Statistics only: mini, okio, region and EMOJIT downloads each log their own event.
            if (added && locale != null && locale.startsWith(getMiniPrefix())) {
                StatisticLogger.logEvent(210048, locale);
            }

            if (DebugConfig.isDebugEnabled() && added && !TextUtils.equals(fileName, EMOJI_DICT_NAME)
                    && isOkioDownloadEnabled()) {
                StatisticLogger.logEvent(210050, locale);
                if (!NetworkUtils.isNetworkAvailable(AppContextProvider.AppContextHolder.getInstance().getContext())) {
                    StatisticLogger.logEvent(210051, locale);
                }
            }

            if (TextUtils.equals("miniIN", locale)) {
                StatisticLogger.logEvent(210056, locale);
            }

            if (TextUtils.equals("superminiIN", locale)) {
                StatisticLogger.logEvent(210053, locale);
            }

            if (TextUtils.equals("EMOJIT", locale)) {
                StatisticLogger.logEventById(120783);
            }

            // For queued system downloads using the shared callback, logs whether this is a first
            // download, with no stored md5, or an update.
            if (callback == null && added && !TextUtils.equals(fileName, EMOJI_DICT_NAME)) {
                boolean firstDownload = TextUtils.isEmpty(oldMd5);
                StatisticLogger.logEvent(firstDownload ? 210029 : 210031, locale);
                if (!NetworkUtils.isNetworkAvailable(AppContextProvider.AppContextHolder.getInstance().getContext())) {
                    StatisticLogger.logEvent(firstDownload ? 210041 : 210042, locale);
                }
                return added;
            }
            return !added;
        }

        return false;
    }

    /**
     * Send broadcasts to install dictionaries
     */
    public static void sendInstallBroadcast(NetworkUtils.DownloadInfo info) {
        // Requires DownloadData and a language; without them nothing is broadcast or saved.
        if (info == null || info.data == null || !(info.data instanceof DownloadData)) {
            return;
        }

        DownloadData data = (DownloadData) info.data;
        String lang = data.lang;
        if (lang == null) {
            return;
        }
        // Example: minidic_pt_BR becomes pt_BR, then getBaseLanguage gives pt for the broadcast.
        if (lang.startsWith(getMiniPrefix())) {
            StatisticLogger.logEvent(210049, data.lang);
            lang = lang.substring(getMiniPrefix().length()); // Recover to normal for mini dictionary
        }
        lang = getBaseLanguage(lang);

        if (info.local != null && TextUtils.equals("superminiIN", info.local)) {
            StatisticLogger.logEvent(210054, data.lang);
            // Seconds since the matching onPending, e.g. 12500 ms gives 12.
            long time = System.currentTimeMillis() - lastSuperMiniInTime;
            int duration = (int) (time / timeUnitMillis);
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "download superminiIN time :" + time);
            }
            StatisticLogger.logEvent(200730, String.valueOf(duration));
        }

        if (info.local != null && TextUtils.equals("miniIN", info.local)) {
            StatisticLogger.logEvent(210055, data.lang);
            long time = System.currentTimeMillis() - lastMiniInTime;
            int duration = (int) (time / timeUnitMillis);
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "download miniIN time :" + time);
            }
            StatisticLogger.logEvent(200729, String.valueOf(duration));
        }

        // With okio downloads enabled, emoji dictionaries stop here, so neither the broadcast nor
        // the md5 save happens for them.
        if (isOkioDownloadEnabled()) {
            String fileName = TextUtils.isEmpty(info.path) ? null : info.path.substring(info.path.lastIndexOf("/") + 1);
            if (TextUtils.equals(fileName, EMOJI_DICT_NAME)) {
                return;
            } else {
                StatisticLogger.logEvent(210052, data.locale);
            }
        }

        StatisticLogger.logEvent(210057, getFileNameFromLink(info.link));

        // Install request for the receiver; extra_from is true here and false in
        // notifyDictInstalled.
        Intent intent = new Intent("com.baidu.simeji.inputmethod.dictionary.DictionaryInstallReceiver");
        intent.putExtra("extra_lang", lang);
        intent.putExtra("extra_type", data.type);
        intent.putExtra("extra_locale", data.locale);
        intent.putExtra("extra_from", true);
        // The current locale is only installed here when neither its full nor its mini dictionary exists
        if (!TextUtils.equals(info.local, SubtypeManager.getCurrentSubtype().name)
                || !isDictFileAvailable(info.local, SYSTEM_DICT_NAME)
                && !hasMiniSysDict(data.locale)) {
            AppContextProvider.AppContextHolder.getInstance().getContext().sendBroadcast(intent);
        }
        // Saving the new md5 makes later enqueueDownload calls treat this version as installed; it
        // happens whether or not the broadcast was sent.
        savePreference(data.md5Key, data.md5);
    }

    /**
     * Copies a dictionary file from an another app to the {@param dstPath}
     *
     * @param pkgName     The package name of the another app
     * @param srcPath     The asset path of the dictionary in the another app
     * @param dstPath     The absolute path of the destination
     * @param dictLocale  The locale whose system dictionary md5 is saved
     */
    public static void copyDictFromPackage(String pkgName, String srcPath, String dstPath, String dictLocale) {
        // Any exception, such as a package that isn't installed, is swallowed and nothing is
        // saved.
        try {
            Context ctx = AppContextProvider.AppContextHolder.getInstance().getContext();
            boolean succeed = FileUtils.copyAssetFileToDataDir(
                    ctx.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY), srcPath,
                    dstPath);
            if (succeed) {
                // The copied file's md5 is stored as the locale's system md5, so an equal server
                // md5 won't trigger a download while the file exists.
                String md5 = FileDigest.getFileMd5(new File(dstPath));
                String md5Key = getSysMd5Key(dictLocale);
                AlredorMultiProcessPreference.saveStringPreference(
                        AppContextProvider.AppContextHolder.getInstance().getContext().getApplicationContext(), md5Key, md5);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Logs locale|retryCount followed by each downloaded length, e.g. en_US|2|1024|4096; nothing
     * without resume statistics.
     */
    public static void reportResumeStats(NetworkUtils.DownloadInfo info) {
        if (info.statisticResume == null) {
            return;
        }
        final int size = info.statisticResume.downloadLengthList.size();
        String result = info.local + "|" + info.statisticResume.retryCount;
        for (int i = 0; i < size; ++i) {
            result += "|" + info.statisticResume.downloadLengthList.get(i);
        }
        StatisticLogger.logEvent(200381, result);
    }

    /**
     * Asks the receiver to install a waiting .tmpfile for the current subtype; file checks run on
     * a worker thread and the broadcast on the main thread.
     */
    public static void notifyDictInstalled() {
        String type = SubtypeManager.getCurrentSubtype().name;
        // In debug builds English subtypes are checked under en.
        if (DebugConfig.isDebugEnabled() && isEnglishLocale(type)) {
            type = "en";
        }
        final String lang = type;
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final boolean hasTmpSys = hasSysTmpDict(lang);
                final boolean hasTmpMiniSys = hasMiniSysTmpDict(lang);
                final boolean isEnglish = isEnglishLocale(lang);

                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("com.baidu.simeji.inputmethod.dictionary.DictionaryInstallReceiver");
                        intent.putExtra("extra_lang", getCurrentLang());
                        intent.putExtra("extra_type", "1");
                        intent.putExtra("extra_from", false);
                        // Broadcasts when a system tmp file waits, or for English when only the
                        // mini tmp file does; otherwise nothing is sent.
                        if (hasTmpSys) {
                            AppContextProvider.AppContextHolder.getInstance().getContext().sendBroadcast(intent);
                        } else if (isEnglish && hasTmpMiniSys) {
                            // Special case for mini dictionary
                            AppContextProvider.AppContextHolder.getInstance().getContext().sendBroadcast(intent);
                        }
                    }
                });
            }
        });
    }


    /**
     * Logs a per-code event for a failed or cancelled download; code 0 logs nothing, and codes
     * without a case still log the file name event at the end.
     */
    public static void reportFailure(NetworkUtils.DownloadInfo info) {
        String blackListKey = info.local;

        if (info.failedError != 0) {
            switch (info.failedError) {
                case 1: {
                    String content = blackListKey;
                    // Code 1 appends the fields of mStatisticMD5CheckFailedInfo when present,
                    // joined by |.
                    if (info.mStatisticMD5CheckFailedInfo != null) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(blackListKey)
                                .append("|").append(info.mStatisticMD5CheckFailedInfo.mMd5)
                                .append("|").append(info.mStatisticMD5CheckFailedInfo.mTmpFileMd5)
                                .append("|").append(info.mStatisticMD5CheckFailedInfo.mUrl)
                                .append("|").append(info.force)
                                .append("|").append(info.mStatisticMD5CheckFailedInfo.mResponseCode)
                                .append("|").append(info.mStatisticMD5CheckFailedInfo.mRangeBytes)
                                .append("|").append(info.mStatisticMD5CheckFailedInfo.mContentLength)
                                .append("|").append(info.mStatisticMD5CheckFailedInfo.mTmpFileLength)
                                .append("|").append(info.mStatisticMD5CheckFailedInfo.mNetworkType);
                        content = sb.toString();
                    }
                    StatisticLogger.logEvent(200483, content);
                    // Code 1 also clears updateChecked, so the next immediate download fetches the
                    // list again.
                    updateChecked = false;
                    break;
                }
                case 2: {
                    StatisticLogger.logEvent(200461,
                            info.local + "|" + NetworkUtils.getNetworkType(AppContextProvider.AppContextHolder.getInstance().getContext()));
                    break;
                }
                case 3: {
                    StatisticLogger.logEvent(200462,
                            info.local + "|" + NetworkUtils.getNetworkType(AppContextProvider.AppContextHolder.getInstance().getContext()));
                    break;
                }
                case 4: {
                    StatisticLogger.logEvent(200459,
                            info.local + "|" + info.errMessage + "|" + NetworkUtils.getNetworkType(AppContextProvider.AppContextHolder.getInstance().getContext()));
                    break;
                }
                case 6: {
                    StatisticLogger.logEvent(200606,
                            info.local + "|" + info.errMessage + "|" + NetworkUtils.getNetworkType(AppContextProvider.AppContextHolder.getInstance().getContext()));
                    break;
                }
                case 7: {
                    StatisticLogger.logEvent(200607,
                            info.local + "|" + info.errMessage + "|" + NetworkUtils.getNetworkType(AppContextProvider.AppContextHolder.getInstance().getContext()));
                    break;
                }
                case 8: {
                    StatisticLogger.logEvent(200608,
                            info.local + "|" + info.errMessage + "|" + NetworkUtils.getNetworkType(AppContextProvider.AppContextHolder.getInstance().getContext()));
                    break;
                }
                case 9: {
                    StatisticLogger.logEvent(200609,
                            info.local + "|" + info.errMessage + "|" + NetworkUtils.getNetworkType(AppContextProvider.AppContextHolder.getInstance().getContext()));
                    break;
                }
                case 10: {
                    StatisticLogger.logEvent(200610,
                            info.local + "|" + info.errMessage + "|" + NetworkUtils.getNetworkType(AppContextProvider.AppContextHolder.getInstance().getContext()));
                    break;
                }
                case 11: {
                    StatisticLogger.logEvent(200611,
                            info.local + "|" + info.errMessage + "|" + NetworkUtils.getNetworkType(AppContextProvider.AppContextHolder.getInstance().getContext()));
                    break;
                }
                case 12: {
                    StatisticLogger.logEvent(200612,
                            info.local + "|" + info.errMessage + "|" + NetworkUtils.getNetworkType(AppContextProvider.AppContextHolder.getInstance().getContext()));
                    break;
                }
                case 13: {
                    StatisticLogger.logEvent(200605,
                            info.local + "|" + info.errMessage + "|" + NetworkUtils.getNetworkType(AppContextProvider.AppContextHolder.getInstance().getContext()));
                    break;
                }
                default:
                    break;
            }
            StatisticLogger.logEvent(210058, getFileNameFromLink(info.link));
        }
    }

    /**
     * Current subtype name, e.g. en_US; getCurrentLang gives its base en, which isEnglishCurrent
     * compares.
     */
    public static String getCurrentLocale() {
        return SubtypeManager.getCurrentSubtype().name;
    }

    public static String getCurrentLang() {
        return getBaseLanguage(SubtypeManager.getCurrentSubtype().name);
    }

    public static boolean isEnglishCurrent() {
        return TextUtils.equals("en", getBaseLanguage(SubtypeManager.getCurrentSubtype().name));
    }

    /**
     * Text after the last slash; the string null for an empty link or one ending in a slash, and
     * the whole link when it has no slash.
     */
    static String getFileNameFromLink(String link) {
        String result = "null";
        if (TextUtils.isEmpty(link)) {
            return result;
        }

        int index = link.lastIndexOf("/") + 1;
        if (index >= 0 && index < link.length()) {
            result = link.substring(index);
        }

        return result;
    }

    /**
     * Prefix naming mini dictionary locales and directories: mini in debug builds, minidic_
     * otherwise.
     */
    static String getMiniPrefix() {
        if (DebugConfig.isDebugEnabled()) {
            return "mini";
        } else {
            return "minidic_";
        }
    }

    private static boolean isOkioDownloadEnabled() {
        return AlredorMultiProcessPreference.getBooleanPreference(AppContextProvider.AppContextHolder.getInstance().getContext(), DICT_OKIO_DOWNLOAD, false);
    }

    /**
     * Same as updateCurrentDict(true), so a list request may be queued before the downloads.
     */
    public static void checkUpdateNow() {
        updateCurrentDict(true);
    }

    /**
     * After a 403, moves the link onto defaultHost and downloads again. The kept tail starts at
     * the counted slash, so with 3 counted, the two after the scheme and the one ending the host,
     * the path keeps its leading slash and only scheme and host are replaced.
     */
    static void changeHostAndRetry(NetworkUtils.DownloadInfo info) {
        String url = info.link;
        if (!TextUtils.isEmpty(url)) {
            final int len = url.length();
            int count = 0;
            int index = 0;
            for (int i = 0; i < len; i++) {
                if (url.charAt(i) == '/') {
                    count++;
                }
                if (count == hostPathSegments) {
                    index = i;
                    break;
                }
            }
            String tail = url.substring(index, len);
            url = defaultHost + tail;
        }
        info.link = url;
        if (DebugLog.DEBUG) {
            DebugLog.e(TAG, "changeHostAndRetry info.link:" + info.link);
        }
        // The rewritten url is set on the entry's sys part before downloadForInfo; info.local and
        // info.lang must both be set.
        if (TextUtils.isEmpty(info.local) || TextUtils.isEmpty(info.lang)) {
            return;
        }
        DictionaryBean.DataEntity.ListEntity listEntity = findLanguageEntity(info.local, info.lang);
        if (listEntity != null) {
            DictionaryBean.DataEntity.ListEntity.SysEntity sysEntity = listEntity.getSys();
            if (sysEntity != null) {
                sysEntity.setUrl(url);
                downloadForInfo(info);
            }
        }
    }

    /**
     * Deletes a non-empty .temp file whose recorded md5 differs from the one now wanted, so a
     * partial file of an older version isn't resumed; a file with no recorded md5 is deleted too.
     */
    static void deleteStaleTempFile(DownloadData downloadData) {
        String tmpPath = downloadData.localPath + ".temp";
        File tmpFile = new File(tmpPath);
        if (FileUtils.checkFileExist(tmpFile) && tmpFile.length() > 0) {
            String oldTmpMd5 = AlredorPreference.getStringPreference(
                    AppContextProvider.AppContextHolder.getInstance().getContext().getApplicationContext(),
                    getTempFileName(tmpPath), "");
            if (!oldTmpMd5.equals(downloadData.md5)) {
                FileUtils.delete(tmpFile);
            }
        }
    }

    /**
     * Records the md5 the partial .temp file belongs to; empty or missing files aren't recorded.
     */
    static void saveTempFileMd5(DownloadData downloadData) {
        String tmpPath = downloadData.localPath + ".temp";
        File tmpFile = new File(tmpPath);
        if (FileUtils.checkFileExist(tmpFile) && tmpFile.length() > 0) {
            AlredorPreference.saveStringPreference(
                    AppContextProvider.AppContextHolder.getInstance().getContext().getApplicationContext(), getTempFileName(tmpPath), downloadData.md5);
        }
    }

    /**
     * Queues updateCurrentDict(false) on the shared executor, behind any work already queued
     * there.
     */
    static void scheduleAppCreateUpdate() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                StatisticLogger.logEvent(200472, "app_create");
                updateCurrentDict(false);
            }
        });
    }
}
