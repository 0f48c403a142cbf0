/*
 * Wraps one shared OkHttpClient and its disk cache behind static helpers for GET, HEAD, form,
 * multipart, gzip and plain POST requests, file downloads, traffic-statistics upload and network
 * state queries. init builds the client and releases a latch that the request helpers wait on
 * through checkIsInit, so calls made before init block until it runs. Each download is wrapped in
 * a DownloadTask and registered in a shared list under a write lock, which allows duplicate
 * detection and cancellation; it then runs on the worker pool or on the caller's thread. A task
 * resumes into a temp file with a Range request, can verify an MD5, renames the result and reports
 * each status change through callbacks. Traffic records are appended as Base64 lines to
 * per-process ".dat" files and are later renamed, decoded and posted, while the network type,
 * availability and Wi-Fi state are cached in static fields that resetNetworkType clears and
 * refreshes.
 */
package com.baidu.simeji.common.network;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import okio.BufferedSink;
import okio.Okio;
import okio.Sink;

import com.baidu.simeji.App;
import com.baidu.simeji.common.interceptor.ContextAwareInterceptor;
import com.baidu.simeji.common.interceptor.ContextHeaderInterceptor;
import com.baidu.simeji.common.interceptor.DefaultInterceptor;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileDigest;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.ProcessUtils;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.alredor.util.DebugLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.GZIPOutputStream;

import okhttp3.Cache;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * All members are static and the constructor is private, so the class is used only through its
 * static methods and the static state they share.
 */
@SuppressWarnings({"PMD.ExcessivePublicCount", "PMD.LooseCoupling",
        "PMD.AvoidInstantiatingObjectsInLoops", "PMD.AvoidUsingVolatile",
        "PMD.AvoidInstantiatingObjectsInLoops", "PMD.UseVarargs", "checkstyle:MethodLength"})
public class NetworkUtils {

    public static final String TAG = "NetworkUtils";

    // Guards mDownloadTaskList: every add, remove and scan of that list in this class happens
    // under the write lock, including the removal a task's main-thread callback performs when the
    // task ends.
    private static final ReentrantReadWriteLock mDownloadLock = new ReentrantReadWriteLock();
    // Taken by the worker-pool runnable in saveTrafficStatistics so that concurrent calls append
    // their records to the statistics files one at a time.
    private static final ReentrantReadWriteLock mStatisticsLock = new ReentrantReadWriteLock();

    // Null until init runs. getResponse and the form posts read it directly without waiting, so
    // the public helpers call checkIsInit first to block until init has set it.
    private static OkHttpClient sClient;
    // Set by init; holds the context, the user and version values written into traffic records,
    // the statistics directory, the debug switch and the query parameters that addBaseParameter
    // appends.
    private static InitInfo mInitInfo;
    // Tasks currently queued or running. Membership is tested with DownloadTask.equals, which
    // compares download paths, so a second request for the same path is refused unless it is
    // forced.
    private static final List<DownloadTask> mDownloadTaskList = new ArrayList<DownloadTask>();
    // Bound to the main looper, so a DownloadCallback passed through the DownloadInfo constructor
    // is always invoked on the main thread.
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    // Cache limit in bytes: 1024 * 1024 * 100 = 104,857,600, used by init and by removeCache when
    // it builds its own cache.
    private static long okHttpCacheSize = 1024 * 1024 * 100;
    // Created on the first init call and kept for later ones, so re-initializing rebuilds the
    // client around the same cache.
    private static Cache mCache;

    // Local copies of connectivity and telephony type codes, compared with the values NetworkInfo
    // reports in getNetworkTypeInternal.
    private static final int CM_TYPE_MOBILE_MMS = 2;
    private static final int CM_TYPE_BLUETOOTH = 7;
    private static final int CM_TYPE_ETHERNET = 9;
    private static final int CM_TYPE_WIMAX = 6;
    private static final int TM_NETWORK_TYPE_LTE = 13;
    private static final int TM_NETWORK_TYPE_EVDO_B = 12;
    private static final int TM_NETWORK_TYPE_EHRPD = 14;
    private static final int TM_NETWORK_TYPE_HSPAP = 15;
    // NET_TYPE_INIT marks the cached networkType as not yet computed; getNetworkTypeInternal never
    // returns it.
    public static final int NET_TYPE_INIT = -2;
    public static final int NET_TYPE_NONE = -1;
    public static final int NET_TYPE_WIFI = 1;
    public static final int NET_TYPE_2G = 2;
    public static final int NET_TYPE_3G = 3;
    public static final int NET_TYPE_4G = 4;
    public static final int NET_TYPE_MOBILE = 5;
    // Cached result of getNetworkTypeInternal; getNetworkType fills it once, and resetNetworkType
    // sets it back to NET_TYPE_INIT so the next call recomputes it.
    private static int networkType = NET_TYPE_INIT;
    // Null means unknown. isNetworkAvailable() fills this on first use; resetNetworkType sets both
    // flags from the active network, or back to null when reading it throws.
    private static Boolean sIsNetworkAvailable = null;
    private static Boolean sIsWifi = null;

    // Count of one, released by init. Later init calls count down a latch that is already at zero,
    // so they neither block nor re-arm it, and every await after the first init returns at once.
    private static CountDownLatch sInitLock = new CountDownLatch(1);

    // Blocks the calling thread until init has run at least once. If the wait is interrupted, the
    // interruption is logged and the current sClient, possibly still null, is returned.
    public static OkHttpClient getOkHttpClient() {
        try {
            sInitLock.await();
        } catch (InterruptedException e) {
            DebugLog.e(e);
        }
        return sClient;
    }

    // Reports whether init has set the client; unlike getOkHttpClient it never waits.
    public static boolean isInitialied() {
        return sClient != null;
    }

    // Stores the init info and builds the cache on the first call. It then builds a new client
    // through HttpClientFactory with the given network interceptor and application interceptors,
    // and releases the latch. The client is replaced on every call while the cache is shared.
    public static void init(InitInfo initInfo, Interceptor networkInterceptor,
            Interceptor... interceptors) {
        mInitInfo = initInfo;

        if (mCache == null) {
            Context c = mInitInfo.context;
            // The directory name is "okhttp_cache" followed by the hash code of the process name,
            // or of the package name when the process name is empty, so each process gets its own
            // cache directory.
            String processName = ProcessUtils.getProcessName(mInitInfo.context);
            File cacheDir = ExternalStrageUtil.getExternalFilesDir(c,
                    "okhttp_cache" + (c != null && TextUtils.isEmpty(processName)
                            ? c.getPackageName() : processName).hashCode());
            mCache = new Cache(cacheDir, okHttpCacheSize);
        }

        sClient = HttpClientFactory
                .createClient(mInitInfo.context, mCache, networkInterceptor, interceptors);
        // Released only after sClient is assigned, so threads waiting in getOkHttpClient receive
        // the built client.
        sInitLock.countDown();

    }

    // Uploads pending traffic files in two passes. The first pass posts files already renamed to
    // ".dat_" by earlier runs. Every ".dat" file is then renamed to ".dat_" and a second pass
    // posts those. Any exception is logged and ends the upload.
    public static void postTrafficStatistics() {
        checkIsInit();
        try {

            // get stat files
            File fileStat = new File(
                    mInitInfo.context.getFilesDir().getAbsolutePath() + mInitInfo.trafficDir);
            // The directory path is the app files directory concatenated with trafficDir, which is
            // the same path saveTrafficStatistics appends to.
            if (fileStat.exists() && fileStat.isDirectory()) {

                // post files thats already renamed
                postTrafficStatistics(fileStat);

                // rename files not updated
                File[] files = fileStat.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    File file = files[i];
                    if (file.exists() && file.isFile()) {
                        String name = file.getName();
                        // A name must be longer than four characters and end in ".dat", compared
                        // ignoring case; "123.dat" is renamed to "123.dat_", which the posting
                        // overload then picks up.
                        if (name.length() > 4 && name.substring(name.length() - 4)
                                .equalsIgnoreCase(".dat")) {
                            FileUtils.renameFile(file.getAbsolutePath(), file.getAbsolutePath() + "_");
                        }
                    }
                }

                // post files thats already renamed
                postTrafficStatistics(fileStat);
            }

        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    @SuppressWarnings({"checkstyle:MagicNumber", "checkstyle:RedundantModifier"})
    private static void postTrafficStatistics(File fileStat) {
        File[] files = fileStat.listFiles();
        int count = 0;
        // count rises only for matching ".dat_" files, so other files in the directory do not use
        // up the limit of 50.
        for (int i = 0; files != null && i < files.length && count < 50; i++) {
            File file = files[i];
            if (file.exists() && file.isFile()) {
                String name = file.getName();
                if (name.length() > 5 && name.substring(name.length() - 5)
                        .equalsIgnoreCase(".dat_")) {
                    count++;
                    String log = "";

                    FileReader reader = null;
                    try {
                        reader = new FileReader(file);
                        BufferedReader reader2 = null;
                        try {
                            reader2 = new BufferedReader(reader);
                            String line;
                            // Each line holds one record as written by saveTrafficStatistics;
                            // decoded records are separated by "\n", and empty lines are skipped
                            // without adding a separator.
                            while ((line = reader2.readLine()) != null) {
                                if (line.length() > 0) {
                                    if (log.length() > 0) {
                                        log += "\n";
                                    }
                                    log += new String(Base64.decode(line, Base64.NO_WRAP));
                                }
                            }
                        } catch (IOException e) {
                            DebugLog.e(e);
                        } finally {
                            if (reader2 != null) {
                                try {
                                    reader2.close();
                                } catch (IOException e) {
                                    DebugLog.e(e);
                                }
                            }
                        }
                    } catch (FileNotFoundException e) {
                        DebugLog.e(e);
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                DebugLog.e(e);
                            }
                        }
                    }
                    // A file that could not be read, or that held only empty lines, yields an
                    // empty log and is neither posted nor deleted.
                    if (log.length() > 0) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("data", log);
                            String url = "https://stats.example/report/c/app/android/traffic";
                            // With debug set, the report goes to the alternate endpoint instead of
                            // the default one.
                            if (mInitInfo.debug) {
                                url = "http://build.example:8000/report/c/app/android/traffic";
                            }
                            // post(String, String) sends the Base64 text as a text/plain body and
                            // returns true only for a 2xx response.
                            if (post(url, Base64
                                    .encodeToString(json.toString().getBytes(), Base64.NO_WRAP))) {
                                FileUtils.delete(file);
                                // In debug mode the readable ".txt" copy kept under the external
                                // files directory is removed too; its name is the ".dat_" name
                                // with the last five characters replaced by ".txt".
                                if (mInitInfo.debug) {
                                    FileUtils.delete(
                                            ExternalStrageUtil.getExternalFilesDir(mInitInfo.context,
                                                    mInitInfo.trafficDir) + "/" + name
                                                    .substring(0, name.length() - 5) + ".txt");
                                }
                            }
                        } catch (Exception e) {
                            DebugLog.e(e);
                        }
                    }
                }
            }
        }
    }

    private NetworkUtils() {
    }

    // Executes the request synchronously on the calling thread with the shared client; it does not
    // wait for init, so sClient must already be set.
    private static Response getResponse(Request request) throws IOException {
        return sClient.newCall(request).execute();
    }

    // Sends a HEAD request with "Range: bytes=0-" and treats the URL as resumable only when the
    // server answers 206; any exception gives false.
    private static boolean isUrlResumable(String url) {
        Headers.Builder headBuilder = new Headers.Builder();
        headBuilder.add("Range", "bytes=0-");
        Request request = new Request.Builder().url(url).method("HEAD", null)
                .headers(headBuilder.build()).build();
        int code = 0;
        try {
            Response response = getResponse(request);
            code = response.code();
        } catch (Exception e) {
            DebugLog.e(e);
            return false;
        }
        return code == 206;
    }

    // Diagnostics filled by DownloadTask.run when a download is rejected for its content type or
    // fails the MD5 check. mHeaders joins six response headers with "&" in the order listed on
    // that field, and a missing header appears as "null".
    public static class StatisticMD5CheckFailedInfo {

        public String mMd5;  //的md5
        public String mUrl;  //对应的url
        public String mTmpFileMd5;  //临时的文件的md5
        public long mTmpFileLength; //临时文件的长度
        public long mContentLength; //下载content的长度
        public long mRangeBytes; //断网发生的下载内容大小
        public int mResponseCode;
        public int mNetworkType;
        public String mHeaders; //contentlength, contentrange, contenttype, contentencoding, transferencoding, location
    }

    // The constructor stores the first downloaded length in the raw list, and retryCount is kept
    // as given.
    public static class StatisticResume {
        public StatisticResume(long downloadLength, int retryCount) {
            this.downloadLengthList.add(downloadLength);
            this.retryCount = retryCount;
        }

        public ArrayList downloadLengthList = new ArrayList();
        public int retryCount;

    }

    // Records one transfer of length bytes for url. Zero or negative lengths are ignored;
    // otherwise the record is built and written on a worker-pool thread, so the call returns
    // before anything is stored.
    public static void saveTrafficStatistics(final String url, final long length) {
        if (length > 0) {
            WorkerThreadPool.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    // Runs on the worker thread, so waiting for init here does not block the
                    // caller.
                    checkIsInit();
                    mStatisticsLock.writeLock().lock();
                    try {
                        // The record holds the user id, app version, SDK level, wall-clock time in
                        // milliseconds, URL, length, and 1 or 0 for whether the Wi-Fi radio is on.
                        // The Wi-Fi value comes from isWifiEnable, not from the active connection.
                        JSONObject json = new JSONObject();
                        json.put("id", mInitInfo.userId);
                        json.put("app_version", mInitInfo.appVersion);
                        json.put("system_version", Build.VERSION.SDK_INT);
                        json.put("time", System.currentTimeMillis());
                        json.put("url", url);
                        json.put("length", length);
                        json.put("wifi", isWifiEnable(mInitInfo.context) ? 1 : 0);
                        String processName = ProcessUtils.getProcessName(mInitInfo.context);
                        // The file name is the decimal hash code of the process name, so each
                        // process appends to its own ".dat" file in the statistics directory.
                        String fileName = String.valueOf(processName.hashCode());
                        // Each record is stored as one unwrapped Base64 line, which is the format
                        // postTrafficStatistics decodes line by line; 100 * 1024 = 102,400 is
                        // passed as the size argument.
                        FileUtils.appendTextToFile(
                                mInitInfo.context.getFilesDir().getAbsolutePath() + mInitInfo.trafficDir,
                                Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP),
                                fileName, ".dat", 100 * 1024);
                        // Debug builds also keep a plain JSON copy with a ".txt" suffix under the
                        // external files directory; it is deleted once the matching upload
                        // succeeds.
                        if (mInitInfo.debug) {
                            FileUtils.appendTextToFile(
                                    String.valueOf(
                                            ExternalStrageUtil.getExternalFilesDir(mInitInfo.context,
                                                    mInitInfo.trafficDir)), json.toString(), fileName
                                            , ".txt", 100 * 1024);
                        }
                    } catch (Exception e) {
                        DebugLog.e(e);
                    } finally {
                        mStatisticsLock.writeLock().unlock();
                    }
                }

            });
        }
    }

    // Passed to init. context serves system services and directories, appVersion and userId go
    // into each traffic record, trafficDir names the statistics directory, debug switches
    // endpoints and logging, and baseParameterMap supplies query parameters.
    public static class InitInfo {
        public Context context;
        public int appVersion;
        public String userId;
        /**
         * Concatenated directly onto the files directory path, so it needs its own leading
         * separator to name a subdirectory; in debug mode it is also the subdirectory name under
         * the external files directory.
         */
        public String trafficDir;
        public boolean debug;
        /**
         * Entries are appended to request URLs by addBaseParameter unless the URL already has a
         * parameter with the same key; a null or empty map leaves URLs unchanged.
         */
        public Map<String, Object> baseParameterMap;
    }

    // Describes one download and carries its outcome. The caller sets link, path and the options,
    // and DownloadTask.run fills httpCode, downloadStartTime, failedError, errMessage and
    // mStatisticMD5CheckFailedInfo.
    public static class DownloadInfo {

        /**
         * 下载失败原因 下载MD5校验失败
         */
        public static final int DOWNLOAD_FAILED_ERROR_MD5_CHECK = 1;
        /**
         * 下载失败原因 服务端错误
         */
        public static final int DOWNLOAD_FAILED_ERROR_SERVER_ERROR = 2;
        /**
         * 下载失败原因 超过最大重试次数
         */
        public static final int DOWNLOAD_FAILED_ERROR_OVER_RETRY_MAXTIME = 3;
        /**
         * 下载失败原因 网络错误
         */
        public static final int DOWNLOAD_FAILED_ERROR_NETWORK_ERROR = 4;

        /**
         * Further codes stored in failedError; DownloadTask.run sets one for each exception type
         * it catches, and the content-type code when the response is rejected before anything is
         * written.
         */
        public static final int DOWNLOAD_CONTENT_TYPE_ERROR = 5;
        public static final int DOWNLOAD_FAILED_ERROR_SOCKET_ERROR = 6;
        public static final int DOWNLOAD_FAILED_ERROR_SECURITY_ERROR = 7;
        public static final int DOWNLOAD_FAILED_ERROR_FILENOTFOUND_ERROR = 8;
        public static final int DOWNLOAD_FAILED_ERROR_IO_ERROR = 9;
        public static final int DOWNLOAD_FAILED_ERROR_THREAD_ERROR = 10;
        public static final int DOWNLOAD_FAILED_ERROR_RUNTIME_ERROR = 11;
        public static final int DOWNLOAD_FAILED_ERROR_UNKNOWN_ERROR = 12;
        public static final int DOWNLOAD_FAILED_ERROR_EOF_ERROR = 13;

        public String link;
        public String path;
        public String md5;
        /**
         * Downloads into a fresh timestamped temp file without resuming, skips the duplicate check
         * in asyncDownload and syncDownload, and deletes the temp file after each failed attempt.
         */
        public boolean force;
        /**
         * Passed to the worker pool together with the task by asyncDownload.
         */
        public boolean priority;
        public Object data;
        public String local;
        public String lang;
        /**
         * When true, the finished temp file's MD5 must equal md5. Otherwise the download fails
         * without retry and the temp file is deleted.
         */
        public boolean checkMd5 = false;
        /**
         * Status code of the last response received; DownloadTask.run uses it to skip retries for
         * 4xx codes.
         */
        public int httpCode;
        public long downloadStartTime;
        public int failedError = 0;
        public StatisticResume statisticResume;
        public StatisticMD5CheckFailedInfo mStatisticMD5CheckFailedInfo;
        public String errMessage;
        /**
         * Selects the Okio path, which writes the whole body in one call and reports no progress
         * between start and end.
         */
        public boolean dictOkioDownload;

        /**
         * Called after a successful download with the temp path, the final path and local, to move
         * the file into place; if it is null, the data stays in the temp file.
         */
        public FileRenamer abstractRename = new DefaultFileRenamer();

        /**
         * Set only through the two-argument constructor; DownloadTask posts its calls to the main
         * thread.
         */
        private DownloadCallback callback;
        public Object object;
        /**
         * Called directly on the thread the task runs on, without posting, for every status
         * change.
         */
        public DownloadCallback runnableCallback;

        public DownloadInfo(Object object, DownloadCallback callback) {
            this.object = object;
            this.callback = callback;
        }

        public DownloadInfo() {
        }

        /**
         * Only the path is compared, so infos with different links or locales but the same path
         * count as the same download; a null path matches nothing.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof DownloadInfo) {
                DownloadInfo info = (DownloadInfo) o;
                return path != null && path.equals(info.path);
            } else {
                return false;
            }
        }

        /**
         * Returns null for a null info instead of throwing.
         */
        public static Object getObject(DownloadInfo info) {
            return info == null ? null : info.object;
        }

        @Override
        public String toString() {
            return "local :" + local + "， link :" + link + ", path :" + path + ", md5 :" + md5
                    + ", priority : " + priority;
        }
    }

    // Starts a download on the worker pool. Returns false when the info, link or path is missing,
    // or when a task for the same path is already listed and force is false; otherwise it queues
    // the task and returns true.
    public static boolean asyncDownload(DownloadInfo downloadInfo) {
        if (downloadInfo == null || TextUtils.isEmpty(downloadInfo.link) || TextUtils
                .isEmpty(downloadInfo.path)) {
            return false;
        }
        DownloadTask task = new DownloadTask(downloadInfo);
        mDownloadLock.writeLock().lock();
        try {
            if (!mDownloadTaskList.contains(task) || downloadInfo.force) {
                // update the callback in case for diff callback
                task.callback();
                // The list entry is removed by the main-thread callback when the task ends,
                // provided the DownloadInfo has one.
                WorkerThreadPool.getInstance().execute(task, task.info.priority);
                mDownloadTaskList.add(task);
            } else {
                return false;
            }
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            mDownloadLock.writeLock().unlock();
        }
        return true;
    }

    /**
     * 同步下载方式
     */
    public static boolean syncDownload(DownloadInfo downloadInfo) {
        // Runs the download on the calling thread and returns true only when it ends in success.
        // The same checks as in asyncDownload apply, and the task stays listed while it runs, so
        // concurrent calls for the same path are refused and cancelDownload can reach it.
        if (downloadInfo == null || TextUtils.isEmpty(downloadInfo.link) || TextUtils
                .isEmpty(downloadInfo.path)) {
            return false;
        }
        final DownloadTask task = new DownloadTask(downloadInfo);
        mDownloadLock.writeLock().lock();
        try {
            if (!mDownloadTaskList.contains(task) || downloadInfo.force) {
                mDownloadTaskList.add(task);
            } else {
                return false;
            }
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            mDownloadLock.writeLock().unlock();
        }
        // Reports pending, then runs the whole download, including retries, before continuing.
        task.callback();
        task.run();
        // This removal does not depend on a DownloadInfo callback, which is the only other path
        // that takes a task off the list.
        mDownloadLock.writeLock().lock();
        try {
            mDownloadTaskList.remove(task);
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            mDownloadLock.writeLock().unlock();
        }
        return task.status == DownloadTask.STATUS_SUCCESS;
    }

    // Cancels the first listed task whose info has the same path and the same local, then removes
    // it from the list. Returns false only for missing arguments, and true whether or not a task
    // matched.
    public static boolean cancelDownload(DownloadInfo info) {
        if (info == null || TextUtils.isEmpty(info.link) || TextUtils.isEmpty(info.path)) {
            return false;
        }
        mDownloadLock.writeLock().lock();
        try {
            DownloadTask invokeTask = null;
            for (DownloadTask task : mDownloadTaskList) {
                // tasks sharing a path are told apart by locale
                if (task.info.equals(info) && TextUtils.equals(task.info.local, info.local)) {
                    invokeTask = task;
                    break;
                }
            }
            if (invokeTask != null) {
                // Sets the task's status to canceled and reports it. A running task stops at its
                // next read; a task that has not started returns at the top of run.
                invokeTask.cancel();
                mDownloadTaskList.remove(invokeTask);
            }
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            mDownloadLock.writeLock().unlock();
        }
        return true;
    }

    // One download of a DownloadInfo, with retries. status moves from pending to downloading and
    // ends in success, failed or canceled, and every change goes through callback().
    static class DownloadTask implements Runnable {

        private static final int STATUS_PENDING = 0;
        private static final int STATUS_DOWNLOADING = 1;
        private static final int STATUS_SUCCESS = 2;
        private static final int STATUS_FAILED = 3;
        private static final int STATUS_CANCELED = 4;

        private DownloadInfo info;

        private int status;

        /**
         * Progress in percent, or -1 when the response length is unknown; reset to 0 at the start
         * of each attempt and set to 100 on success.
         */
        private double percent = 0;

        /**
         * Counts failed attempts across the recursive retries of run; it is never reset, so one
         * task object gets at most RETRY_TIME attempts.
         */
        private int mRetryTime = 0;

        private static final int RETRY_TIME = 3;

        public DownloadTask(DownloadInfo info) {
            this.info = info;
            status = STATUS_PENDING;
        }

        /**
         * Delegates to DownloadInfo.equals, so tasks with the same path are equal; the list
         * lookups and removals rely on this.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof DownloadTask) {
                DownloadTask task = (DownloadTask) o;
                return info.equals(task.info);
            }
            return false;
        }

        /**
         * Performs one attempt and retries by calling itself. A non-forced download resumes into
         * path + ".temp" with a Range request and falls back to a full request when the server
         * does not answer 206. The body is streamed into the temp file, checked against the MD5
         * when requested, renamed into place and reported. Exceptions map to failedError codes,
         * and a failed attempt is retried unless the code was 4xx or the task was canceled.
         */
        @Override
        public void run() {
            // A task canceled before it started does nothing, because cancel() has already
            // reported the canceled state.
            if (status == STATUS_CANCELED) {
                return;
            }
            status = STATUS_DOWNLOADING;
            percent = 0;
            info.downloadStartTime = System.currentTimeMillis();
            callback();
            boolean append = false;
            Response response = null;
            InputStream is = null;
            FileOutputStream os = null;
            File targetFile = null;
            try {
                // Example: path "/d/words" gives "/d/words.temp" normally; when forced, it gives
                // "/d/words." followed by the current time in milliseconds. The forced name is
                // recomputed on each attempt, so a forced retry starts from an empty file.
                String tempFilepath = info.path + (info.force ? "" : ".temp");
                if (info.force) {
                    tempFilepath += "." + System.currentTimeMillis();
                }
                // The temp file is created if missing, so its length is 0 for a new download and
                // the ranged request below starts at byte 0.
                FileUtils.ensureFileExist(tempFilepath);
                File tempFile = new File(tempFilepath);
                targetFile = tempFile;
                // Bytes already on disk from an earlier attempt; for example, 4,000 saved bytes
                // give the header "Range: bytes=4000-".
                long curLength = tempFile.length();
                response = getResumableResponse(curLength);
                // Only 206 shows that the server honoured the range, so only then is the body
                // appended. Any other answer, or no answer at all, is closed and replaced by a
                // full request whose body overwrites the temp file.
                if (response != null && response.code() == 206) {
                    append = true;
                } else {
                    if (response != null) {
                        response.body().close();
                    }
                    response = getResponse();
                }
                // With append false the temp file is truncated, so a full response never lands
                // after stale partial data. The stream is opened for both write paths.
                os = new FileOutputStream(tempFilepath, append);
                if (response != null) {
                    info.httpCode = response.code();
                }
                // A non-2xx response skips the writing and falls through to the retry logic below
                // with status still downloading.
                if (response != null && response.isSuccessful()) {
                    // A 200 response with type text/html, for a link containing "custom_dict",
                    // with a declared length under 20 * 1024 = 20,480 bytes (or an unknown length
                    // of -1) fails with DOWNLOAD_CONTENT_TYPE_ERROR. It is reported as failed, and
                    // the retry logic below still runs afterwards.
                    if (response.code() == 200
                            && "text/html".equalsIgnoreCase(response.header("Content-Type")) &&
                            info.link != null && info.link.contains("custom_dict") && response.body().contentLength() < 20 * 1024) {
                        //增加这种个情况的重试
                        //理论上讲ContentType应该不等于text/html
                        //跟踪request信息
                        String contentLength = response.header("Content-Length");
                        String contentRange = response.header("Content-Range");
                        String contentType = response.header("Content-Type");
                        String contentEncoding = response.header("Content-Encoding");
                        String transferEncoding = response.header("Transfer-Encoding");
                        String contentLocation = response.header("Location");
                        StatisticMD5CheckFailedInfo statisticMd5Info = new StatisticMD5CheckFailedInfo();
                        statisticMd5Info.mResponseCode = response.code();
                        statisticMd5Info.mNetworkType = NetworkUtils.getNetworkType(App.getInstance());
                        // Headers are joined as length&range&type&encoding&transfer&location, and
                        // an absent header appears as "null".
                        statisticMd5Info.mHeaders = contentLength + "&" + contentRange + "&" + contentType + "&" + contentEncoding + "&" + transferEncoding + "&" + contentLocation;
                        info.mStatisticMD5CheckFailedInfo = statisticMd5Info;
                        info.failedError = DownloadInfo.DOWNLOAD_CONTENT_TYPE_ERROR;
                        status = STATUS_FAILED;
                        callback();
                    } else {

                        //使用okhttp下载
                        if (info.dictOkioDownload) {
                            okioDownload(tempFile, append, response);
                        } else {
                            // 逐块读取响应流并写入文件

                            long total = response.body().contentLength();
                            is = response.body().byteStream();
                            // Copies in chunks of 64 * 1024 = 65,536 bytes and checks status
                            // before each read, so a cancel from another thread stops the copy.
                            byte[] b = new byte[64 * 1024];
                            int len;
                            long received = 0;
                            double tempPercent;
                            while (status != STATUS_CANCELED && (len = is.read(b)) != -1) {
                                received += len;
                                if (total == -1) {
                                    tempPercent = -1;
                                } else {
                                    // total is only the remaining length, so bytes saved by
                                    // earlier attempts are added to both numerator and
                                    // denominator. With 1,000 bytes on disk, a 3,000-byte ranged
                                    // body and 1,500 received, progress is 2,500 * 100 / 4,000 =
                                    // 62.5.
                                    tempPercent =
                                            (curLength + received) * 100.0 / (curLength + total);
                                }
                                // Reports only when the value changed, which for a known length
                                // happens after almost every chunk.
                                if (tempPercent != percent && status != STATUS_CANCELED) {
                                    percent = tempPercent;
                                    callback();
                                }

                                os.write(b, 0, len);

                            }

                        }

                        // A canceled copy skips the MD5 check and the rename, leaves the temp file
                        // in place, and reports the canceled state.
                        if (status != STATUS_CANCELED) {
                            if (info.checkMd5) {
                                String oldMd5 = FileDigest.getFileMd5(tempFile);
                                // The comparison is String.equals, so the expected md5 must match
                                // the case and format that FileDigest returns.
                                if (!oldMd5.equals(info.md5)) {
                                    // 获取ContentLength 和 ContentRange 和 ContentType
                                    status = STATUS_FAILED;
                                    info.failedError = DownloadInfo.DOWNLOAD_FAILED_ERROR_MD5_CHECK;
                                    String contentLength = response.header("Content-Length");
                                    String contentRange = response.header("Content-Range");
                                    String contentType = response.header("Content-Type");
                                    String contentEncoding = response.header("Content-Encoding");
                                    String transferEncoding = response.header("Transfer-Encoding");
                                    String contentLocation = response.header("Location");
                                    StatisticMD5CheckFailedInfo statisticMd5Info = new StatisticMD5CheckFailedInfo();
                                    statisticMd5Info.mMd5 = info.md5;
                                    statisticMd5Info.mUrl = response.request().url().toString();
                                    statisticMd5Info.mTmpFileMd5 = oldMd5;
                                    statisticMd5Info.mTmpFileLength = tempFile.length();
                                    statisticMd5Info.mContentLength = response.body().contentLength();
                                    statisticMd5Info.mRangeBytes = curLength;
                                    statisticMd5Info.mResponseCode = response.code();
                                    statisticMd5Info.mNetworkType = NetworkUtils.getNetworkType(App.getInstance());

                                    statisticMd5Info.mHeaders = contentLength + "&" + contentRange + "&" + contentType + "&" + contentEncoding + "&" + transferEncoding + "&" + contentLocation;
                                    info.mStatisticMD5CheckFailedInfo = statisticMd5Info;
                                    // The mismatching file is deleted so the next download starts
                                    // from byte 0 instead of resuming the bad data.
                                    tempFile.delete();
                                    callback();
                                    if (mInitInfo.debug) {
                                        String msg = "MD5 ERROR! oldMd5 : " + oldMd5 + ", info md5 : " + info.md5;
                                        DebugLog.e(TAG, msg, new Throwable(new RuntimeException(msg)));
                                    }
                                    // Returning here skips the retry block, so an MD5 mismatch is
                                    // reported once and not retried.
                                    return;
                                }
                            }
                            // Moves the temp file to info.path; a forced download renames its
                            // timestamped file the same way.
                            if (info != null && info.abstractRename != null) {
                                info.abstractRename.rename(tempFilepath, info.path, info.local);
                            }
                            status = STATUS_SUCCESS;
                            percent = 100;
                            callback();
                        } else {
                            callback();
                        }
                        // Leaves run before the retry block, for both success and cancel.
                        return;
                    }
                }
            } catch (ConnectException e) {
                // Catch order matters: ConnectException is a SocketException, and EOFException,
                // SocketException and FileNotFoundException are IOExceptions, so each specific
                // clause must come before its parent. Every clause leaves a canceled status
                // untouched so that a cancel is not reported as a failure.
                DebugLog.e(e);
                if (status != STATUS_CANCELED) {
                    status = STATUS_FAILED;
                    info.failedError = DownloadInfo.DOWNLOAD_FAILED_ERROR_NETWORK_ERROR;
                }
            } catch (EOFException e) {
                DebugLog.e(TAG, e.toString());
                if (status != STATUS_CANCELED) {
                    status = STATUS_FAILED;
                    info.failedError = DownloadInfo.DOWNLOAD_FAILED_ERROR_EOF_ERROR;
                    info.errMessage = e.toString();
                }
            } catch (SocketException e) {
                DebugLog.e(TAG, e.toString());
                if (status != STATUS_CANCELED) {
                    status = STATUS_FAILED;
                    info.failedError = DownloadInfo.DOWNLOAD_FAILED_ERROR_SOCKET_ERROR;
                    info.errMessage = e.toString();
                }
            } catch (SecurityException e) {
                DebugLog.e(TAG, e.toString());
                if (status != STATUS_CANCELED) {
                    status = STATUS_FAILED;
                    info.failedError = DownloadInfo.DOWNLOAD_FAILED_ERROR_SECURITY_ERROR;
                    info.errMessage = e.toString();
                }
            } catch (FileNotFoundException e) {
                DebugLog.e(TAG, e.toString());
                if (status != STATUS_CANCELED) {
                    status = STATUS_FAILED;
                    info.failedError = DownloadInfo.DOWNLOAD_FAILED_ERROR_FILENOTFOUND_ERROR;
                    info.errMessage = e.toString();
                }
            } catch (IOException e) {
                DebugLog.e(TAG, e.toString());
                if (status != STATUS_CANCELED) {
                    status = STATUS_FAILED;
                    info.failedError = DownloadInfo.DOWNLOAD_FAILED_ERROR_IO_ERROR;
                    info.errMessage = e.toString();
                }
            } catch (ThreadDeath e) {
                DebugLog.e(TAG, e.toString());
                if (status != STATUS_CANCELED) {
                    status = STATUS_FAILED;
                    info.failedError = DownloadInfo.DOWNLOAD_FAILED_ERROR_THREAD_ERROR;
                    info.errMessage = e.toString();
                }
            } catch (RuntimeException e) {
                DebugLog.e(TAG, e.toString());
                if (status != STATUS_CANCELED) {
                    status = STATUS_FAILED;
                    info.failedError = DownloadInfo.DOWNLOAD_FAILED_ERROR_RUNTIME_ERROR;
                    info.errMessage = e.toString();
                }
            } catch (Exception e) {
                DebugLog.e(TAG, e.toString());
                if (status != STATUS_CANCELED) {
                    status = STATUS_FAILED;
                    info.failedError = DownloadInfo.DOWNLOAD_FAILED_ERROR_UNKNOWN_ERROR;
                    info.errMessage = e.toString();
                }
            } finally {
                if (response != null) {
                    // A 416 on the response kept for this attempt means the range could not be
                    // served; the temp file is deleted so the next attempt starts from zero, and
                    // the code becomes DOWNLOAD_FAILED_ERROR_SERVER_ERROR.
                    if (response.code() == 416
                            && targetFile != null) {
                        info.failedError = DownloadInfo.DOWNLOAD_FAILED_ERROR_SERVER_ERROR;
                        targetFile.delete();
                    }
                    // Closing the body releases the connection; this runs on every path, including
                    // the early returns.
                    response.body().close();
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        DebugLog.e(e);
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        DebugLog.e(e);
                    }
                }
            }
            // Reached after a thrown exception, a non-2xx response or the content-type rejection;
            // success and cancel have already returned.
            if (status != STATUS_SUCCESS) {
                // A forced temp file is never resumed, so it is discarded after each failed
                // attempt.
                if (info.force && targetFile != null && targetFile.exists()) {
                    targetFile.delete();
                }
                if (status != STATUS_CANCELED) {
                    // client errors (4xx) are not retried
                    boolean retryable = info.httpCode < 400 || info.httpCode > 499;
                    // mRetryTime is incremented before the test, so with RETRY_TIME 3 the counts
                    // after each failure are 1 and 2, which retry, and then 3, which gives up: at
                    // most three attempts. Each retry is a nested call of run on the same thread.
                    if (++mRetryTime < RETRY_TIME && retryable) {
                        run();
                    } else {
                        status = STATUS_FAILED;
                        if (targetFile != null && targetFile.exists()
                                && info.force) {
                            info.failedError = DownloadInfo.DOWNLOAD_FAILED_ERROR_OVER_RETRY_MAXTIME;
                            targetFile.delete();
                        }
                        // Reports the final failure; the posted main-thread callback then removes
                        // the task from the list.
                        callback();
                    }
                }
            }
        }

        // 通过okhttp下载字典
        @SuppressWarnings("checkstyle:EmptyBlock")
        private boolean okioDownload(File targetFile, boolean append, Response response) throws IOException {
            // Writes the whole response body into targetFile with Okio, appending after a
            // successful ranged request and truncating otherwise. Exceptions propagate to run,
            // which maps them to failure codes; the method returns true whenever nothing is
            // thrown.
            BufferedSink bufferedSink = null;
            Sink sink = null;
            try {
                //使用appendingSink接口，文件存在时append=false的情况下才会清空内容。
                if (append) {
                    sink = Okio.appendingSink(targetFile);
                } else {
                    sink = Okio.sink(targetFile);
                }
                bufferedSink = Okio.buffer(sink);
                // writeAll reads the source until it is exhausted, so the method returns only
                // after the full body is on disk.
                bufferedSink.writeAll(response.body().source());
                bufferedSink.close();
                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "okioDownload success");
                }
            } catch (Exception e) {
                throw e;
            } finally {
                if (bufferedSink != null) {
                    bufferedSink.close();
                }
                if (sink != null) {
                    sink.close();
                }
            }

            return true;
        }


        /**
         * Sends a GET with "Range: bytes=startRange-" to the link with base parameters added. An
         * IOException yields null, and run then falls back to a full request.
         */
        private Response getResumableResponse(long startRange) {
            Response res = null;
            Headers.Builder builder = new Headers.Builder();
            builder.add("Range", "bytes=" + startRange + "-");
            // Asks for an uncompressed body so that the byte offset in the range matches the bytes
            // stored in the temp file.
            builder.add("Accept-Encoding", "identity");
            Request request = new Request.Builder().url(addBaseParameter(info.link))
                    .headers(builder.build()).build();
            try {
                res = NetworkUtils.getResponse(request);
            } catch (IOException e) {
                // no resumable response; the caller requests the whole file
            }
            return res;
        }

        /**
         * Sends a plain GET for the whole file to the link with base parameters added;
         * IOExceptions propagate to run.
         */
        private Response getResponse() throws IOException {
            Headers.Builder builder = new Headers.Builder();
            builder.add("Accept-Encoding", "identity");
            Request request = new Request.Builder()
                    .url(NetworkUtils.addBaseParameter(info.link)).build();
            return NetworkUtils.getResponse(request);
        }

        /**
         * Reports the current status twice: to the DownloadInfo callback on the main thread, and
         * to runnableCallback synchronously on the current thread. For success, failure and
         * cancel, the main-thread path also removes the task from the shared list.
         */
        private void callback() {
            final DownloadCallback callback = info.callback;
            if (callback != null) {
                // Status and percent are copied now because the fields keep changing while the
                // posted runnable waits for the main thread.
                final int status = this.status;
                final double percent = this.percent;

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (status) {
                            case STATUS_PENDING:
                                callback.onPending(info);
                                break;
                            case STATUS_DOWNLOADING:
                                callback.onDownloading(info, percent);
                                break;
                            case STATUS_SUCCESS:
                                if (DebugLog.DEBUG) {
                                    DebugLog.d(TAG,
                                            "download suc, locale[" + info.local + "], path["
                                                    + info.path + "]");
                                }
                                callback.onSuccess(info);
                                // Removal happens on the main thread after onSuccess returns, so
                                // until then a new unforced asyncDownload for the same path is
                                // refused.
                                remove();
                                break;
                            case STATUS_FAILED:
                                if (DebugLog.DEBUG) {
                                    DebugLog.d(TAG,
                                            "download failed, locale[" + info.local + "], path["
                                                    + info.path + "]");
                                }
                                callback.onFailed(info);
                                remove();
                                break;
                            case STATUS_CANCELED:
                                if (DebugLog.DEBUG) {
                                    DebugLog.d(TAG,
                                            "download canceled, locale[" + info.local + "], path["
                                                    + info.path + "]");
                                }
                                callback.onCanceled(info);
                                remove();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
            // Runs whether or not a main-thread callback exists, and this path does not remove the
            // task from the list.
            DownloadCallback runnableCallback = info.runnableCallback;
            if (runnableCallback != null) {
                int status = this.status;
                double percent = this.percent;
                switch (status) {
                    case STATUS_PENDING:
                        runnableCallback.onPending(info);
                        break;
                    case STATUS_DOWNLOADING:
                        runnableCallback.onDownloading(info, percent);
                        break;
                    case STATUS_SUCCESS:
                        runnableCallback.onSuccess(info);
                        break;
                    case STATUS_FAILED:
                        runnableCallback.onFailed(info);
                        break;
                    case STATUS_CANCELED:
                        runnableCallback.onCanceled(info);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Takes the download write lock and removes the first listed task with the same path.
         */
        private void remove() {
            mDownloadLock.writeLock().lock();
            try {
                mDownloadTaskList.remove(this);
            } catch (Exception e) {
                DebugLog.e(e);
            } finally {
                mDownloadLock.writeLock().unlock();
            }
        }

        /**
         * Marks the task canceled and reports it at once, even if run is in the middle of a read;
         * run sees the status at its next check and stops.
         */
        public void cancel() {
            status = STATUS_CANCELED;
            callback();
        }
    }

    // Receives download status changes. It runs on the main thread when set as the DownloadInfo
    // callback, and on the task's thread when set as runnableCallback.
    public static interface DownloadCallback {

        public void onFailed(DownloadInfo info);

        public void onCanceled(DownloadInfo info);

        public void onSuccess(DownloadInfo info);

        public void onDownloading(DownloadInfo info, double percent);

        public void onPending(DownloadInfo info);
    }

    // No-op implementation, so callers can override only the events they need.
    public static class DownloadCallbackImpl implements DownloadCallback {

        @Override
        public void onPending(DownloadInfo info) {
        }

        @Override
        public void onFailed(DownloadInfo info) {
        }

        @Override
        public void onCanceled(DownloadInfo info) {
        }

        @Override
        public void onSuccess(DownloadInfo info) {
        }

        @Override
        public void onDownloading(DownloadInfo info, double percent) {
        }
    }

    public static String get(String url) {
        return get(url, null);
    }

    // GET with base parameters added and optional request headers. Returns the body text for a 2xx
    // response, and null for other statuses or any exception.
    public static String get(String url, Map<String, String> mapParam) {

        checkIsInit();
        url = addBaseParameter(url);
        String result = null;

        Response response = null;
        ResponseBody body = null;
        try {
            Request.Builder builder = new Request.Builder();
            builder = builder.url(url);
            // The map entries become request headers, not query parameters, and headers() replaces
            // any headers already on the builder.
            if (mapParam != null && mapParam.size() > 0) {
                Headers.Builder headerBuilder = new Headers.Builder();
                for (Map.Entry<String, String> entry : mapParam.entrySet()) {
                    headerBuilder.add(entry.getKey(), entry.getValue());
                }
                builder.headers(headerBuilder.build());
            }
            response = getResponse(builder.build());
            if (response.isSuccessful()) {
                body = response.body();
                result = body.string();
            }
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            // The body is closed even after string() has consumed it, which also covers the error
            // paths.
            if (response != null) {
                response.body().close();
            }
        }
        return result;
    }

    // Returns true only for a 2xx HEAD response; unlike the other helpers, it does not add base
    // parameters to the URL.
    public static boolean head(String url) {
        checkIsInit();
        Request request = new Request.Builder().url(url).method("HEAD", null).build();
        Response response = null;
        try {
            response = getResponse(request);
            return response.isSuccessful();
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
        return false;
    }

    // POSTs raw bytes with no content type and returns true only for a 2xx response; the body is
    // read to the end before it is closed.
    public static boolean post(String url, byte[] data) {
        checkIsInit();
        url = addBaseParameter(url);
        RequestBody body = RequestBody.create(null, data, 0, data.length);
        Request request = new Request.Builder().url(url).method("POST", body).build();
        Response response = null;
        try {
            response = getResponse(request);
            if (response.isSuccessful()) {
                response.body().string();
                return true;
            }
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
        return false;
    }

    // Gzip-compresses data in memory and POSTs it with "Content-Encoding: gzip" and content type
    // multipart/form-data. Returns true only for a 2xx response, and the body is read to the end
    // in both cases.
    public static boolean postGzip(String url, byte[] data) {
        checkIsInit();
        url = addBaseParameter(url);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            OutputStream gzip = new GZIPOutputStream(out);
            gzip.write(data);
            // Closing the GZIP stream writes the trailer, so the buffer is read only after this.
            gzip.close();
        } catch (IOException e) {
            DebugLog.e(e);
        }
        MediaType type = MediaType.parse("multipart/form-data");

        byte[] length = out.toByteArray();
        RequestBody requestBody = RequestBody.create(type, length, 0, length.length);
        try {
            out.close();
        } catch (IOException e) {
            DebugLog.e(e);
        }
        Request request = new Request.Builder().url(url).method("POST", requestBody)
                .addHeader("Content-Encoding", "gzip").build();
        Response response = null;
        try {
            response = getResponse(request);
            if (response.isSuccessful()) {
                response.body().string();
                return true;
            }
            response.body().string();
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
        return false;
    }

    // POSTs a file as the body with content type "text/x-markdown; charset=utf-8" and returns true
    // only for a 2xx response; errors are logged by message only.
    public static boolean post(String url, File file) {

        checkIsInit();
        url = addBaseParameter(url);
        RequestBody body = RequestBody
                .create(MediaType.parse("text/x-markdown; charset=utf-8"), file);
        Request request = new Request.Builder().url(url).method("POST", body).build();
        Response response = null;
        try {
            response = getResponse(request);
            if (response.isSuccessful()) {
                response.body().string();
                return true;
            }
        } catch (Exception e) {
            DebugLog.e("NetworkUtils", e.getMessage());
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
        return false;
    }

    // POSTs a string as text/plain and returns true only for a 2xx response; the traffic upload
    // uses this form.
    public static boolean post(String url, String data) {
        checkIsInit();
        url = addBaseParameter(url);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), data);
        Request request = new Request.Builder().url(url).method("POST", body).build();
        Response response = null;
        try {
            response = getResponse(request);
            if (response.isSuccessful()) {
                response.body().string();
                return true;
            }
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
        return false;
    }

    // POSTs a JSON string with content type "application/json; charset=utf-8" after adding base
    // parameters to the URL.
    public static boolean postJSON(String url, String data) {
        checkIsInit();
        url = addBaseParameter(url);
        RequestBody requestBody = RequestBody
                .create(MediaType.parse("application/json; charset=utf-8"), data);
        Request request = new Request.Builder().url(url).method("POST", requestBody).build();
        Response response = null;
        try {
            response = getResponse(request);
            if (response.isSuccessful()) {
                response.body().string();
            }
            return true;
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
        return false;
    }

    // POSTs params as a URL-encoded form and returns the body text for 2xx, otherwise null. params
    // must not be null, and only IOException is caught.
    public static String post(String url, Map<String, String> params) {
        checkIsInit();
        url = addBaseParameter(url);
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        FormBody formBody = builder.build();
        Request request = new Request.Builder().method("POST", formBody).url(url).build();
        Response response = null;
        try {
            // Uses sClient directly; checkIsInit above has already waited for init.
            response = sClient.newCall(request).execute();
            if (response.isSuccessful()) {
                return response.body().string();
            }
        } catch (IOException e) {
            DebugLog.e(e);
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
        return null;
    }

    // to post request with timeout specified
    public static String post(String url, Map<String, String> params, int timeoutSeconds) {
        // Like the form post above, but with connect, read and write timeouts of timeoutSeconds;
        // zero or a negative value uses the shared client and its own timeouts.
        checkIsInit();
        url = addBaseParameter(url);
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        FormBody formBody = builder.build();
        Request request = new Request.Builder().method("POST", formBody).url(url).build();
        Response response = null;
        try {
            OkHttpClient clientToUse = sClient;
            if (timeoutSeconds > 0) {
                Context appContext = mInitInfo.context;
                // A positive timeout builds a separate client for this call only, with no cache
                // and only the three interceptors listed here; it does not go through
                // HttpClientFactory or carry the interceptors given to init.
                OkHttpClient.Builder builderClient = new OkHttpClient.Builder().cache(null)
                        .addInterceptor(new ContextHeaderInterceptor(appContext))
                        .addInterceptor(new ContextAwareInterceptor(appContext))
                        .addInterceptor(new DefaultInterceptor());
                builderClient.connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                        .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                        .writeTimeout(timeoutSeconds, TimeUnit.SECONDS);
                clientToUse = builderClient.build();
            }
            response = clientToUse.newCall(request).execute();
            if (response.isSuccessful()) {
                return response.body().string();
            }
        } catch (IOException e) {
            DebugLog.e(e);
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
        return null;
    }

    // Computed once from the application instance and then served from sIsNetworkAvailable, until
    // resetNetworkType refreshes it or sets it to null.
    public static boolean isNetworkAvailable() {
        if (sIsNetworkAvailable == null) {
            sIsNetworkAvailable = isNetworkAvailable(App.getInstance());
        }

        return sIsNetworkAvailable;
    }

    /**
     * 用来获取当前网络连接是否可用，包括WiFi和数据连接。
     */
    public static boolean isNetworkAvailable(Context context) {
        // Live check of the active network: true only when one exists and is both available and
        // connected. Any Throwable, including a missing permission, gives false.
        boolean result = false;
        try {
            Context appContext = context.getApplicationContext();
            ConnectivityManager manager = (ConnectivityManager) appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = manager.getActiveNetworkInfo();
            result = netInfo != null && netInfo.isAvailable() && netInfo.isConnected();
        } catch (Throwable t) {
            DebugLog.e(t);
        }

        return result;
    }

    // Uploads each file as an application/octet-stream multipart part, using the map key as both
    // field name and file name. Returns the body text for 2xx, otherwise null.
    public static String postFiles(String url, Map<String, File> filesParams) {
        checkIsInit();
        url = addBaseParameter(url);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, File> p : filesParams.entrySet()) {
            MediaType mediaType = MediaType.parse("application/octet-stream");
            RequestBody requestBody = RequestBody.create(mediaType, p.getValue());
            builder.addFormDataPart(p.getKey(), p.getKey(), requestBody);
        }
        RequestBody formBody = builder.build();
        Request request = new Request.Builder().method("POST", formBody).url(url).build();
        Response response = null;
        try {
            response = getOkHttpClient().newCall(request).execute();
            if (response.isSuccessful()) {
                return response.body().string();
            }
        } catch (IOException e) {
            DebugLog.e(e);
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
        return null;
    }

    // Multipart POST with an optional file under the field "zip", named after the file, followed
    // by one text field per params entry; either argument may be null. Returns the body text for
    // 2xx, otherwise null.
    public static String postZipFileWithParams(String url, Map<String, String> params, File file) {
        checkIsInit();
        url = addBaseParameter(url);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (file != null) {
            MediaType type = MediaType.parse("application/octet-stream");
            RequestBody fileBody = RequestBody.create(type, file);
            builder.addFormDataPart("zip", file.getName(), fileBody);
        }
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder().method("POST", builder.build()).url(url).build();
        Response response = null;
        try {
            response = getOkHttpClient().newCall(request).execute();
            if (response.isSuccessful()) {
                return response.body().string();
            }
        } catch (IOException e) {
            DebugLog.e(e);
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
        return null;
    }

    /**
     * 检查WIFI是否开启（开启中或已开启），不应该用来检查网络是否有效
     */
    public static boolean isWifiEnable(Context context) {
        // Reports whether the Wi-Fi radio is on or turning on, not whether traffic goes over
        // Wi-Fi; a missing WifiManager gives false.
        Context appContext = context.getApplicationContext();
        WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return false;
        }


        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING
                || wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {

            return true;
        }
        return false;
    }

    /**
     * Checks if currently the default data network is WiFi.
     *
     * @return {@code true} if WiFi is the active data network connection;
     * {@code false} otherwise
     */
    public static boolean isWifi() {
        // Until resetNetworkType stores a value, the state is read live on every call and is not
        // stored; the result is false when no application instance exists.
        if (sIsWifi == null) {
            if (App.getInstance() != null) {
                return isWifi(App.getInstance());
            } else {
                return false;
            }
        }

        return sIsWifi;
    }

    /**
     * Checks if currently the default data network is WiFi.
     *
     * @return {@code true} if WiFi is the active data network connection;
     * {@code false} otherwise
     */
    public static boolean isWifi(Context context) {
        // True only when the active network is available, connected and of type Wi-Fi; any
        // exception, including SecurityException, gives false.
        try {
            Context appContext = context.getApplicationContext();
            ConnectivityManager manager = (ConnectivityManager) appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = manager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {

                return netInfo.getType() == ConnectivityManager.TYPE_WIFI;
            }
        } catch (SecurityException e) {
            DebugLog.e(e);
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return false;
    }

    // Removes the cached response for request from the disk cache. Cache.remove is looked up with
    // getDeclaredMethod and made accessible so that a non-public method can be invoked. Without a
    // shared cache, a new Cache on the "okhttp_cache" external files directory is built and used
    // instead, and any failure is logged.
    public static void removeCache(Context context, Request request) {
        try {
            Cache cache = mCache;
            Method method = Cache.class.getDeclaredMethod("remove", Request.class);
            method.setAccessible(true);

            if (cache == null) {
                Constructor<Cache> constructor = Cache.class
                        .getConstructor(new Class[]{File.class, long.class});
                File file = ExternalStrageUtil.getExternalFilesDir(context, "okhttp_cache");
                Cache newCache = constructor.newInstance(file, okHttpCacheSize);

                method.invoke(newCache, request);
            } else {
                method.invoke(cache, request);
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    // Returns the cached type, computing it on the first call; later network changes are seen only
    // after resetNetworkType.
    public static int getNetworkType(Context context) {
        // 采用首次取值的方式, 避免每次都要取
        // 只有在特殊情况下, 少数用户网络切换时,才需要重新获取
        // 这时需要调用resetNetworkType
        if (networkType == NET_TYPE_INIT) {
            networkType = getNetworkTypeInternal(context);
        }
        return networkType;
    }

    // Maps the cached type to a label; NET_TYPE_NONE, NET_TYPE_INIT and unlisted values give
    // "UNKNOWN".
    public static String getNetworkTypeDes(Context context) {
        int networkType = getNetworkType(context);
        String networkTypeDes = "UNKNOWN";
        switch (networkType) {
            case NET_TYPE_NONE:
            case NET_TYPE_INIT:
                break;
            case NET_TYPE_WIFI:
                networkTypeDes = "WIFI";
                break;
            case NET_TYPE_MOBILE:
                networkTypeDes = "MOBILE";
                break;
            case NET_TYPE_2G:
                networkTypeDes = "2G";
                break;
            case NET_TYPE_3G:
                networkTypeDes = "3G";
                break;
            case NET_TYPE_4G:
                networkTypeDes = "4G";
                break;
            default:
                networkTypeDes = "UNKNOWN";
                break;
        }
        return networkTypeDes;
    }

    // Classifies the active network without caching. Returns NET_TYPE_NONE when there is no
    // ConnectivityManager, no ACCESS_NETWORK_STATE permission, no active network, a Bluetooth
    // network with no positive subtype, or the MMS type. Wi-Fi, WiMAX and Ethernet count as Wi-Fi,
    // mobile networks are classed by subtype, and any other type counts as 2G.
    public static int getNetworkTypeInternal(Context context) {
        int netWorkType = NET_TYPE_NONE;
        ConnectivityManager conMan =
                (ConnectivityManager) context.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMan == null) {
            return netWorkType;
        }
        // The permission is checked first, so getActiveNetworkInfo is not called without it.
        if (context.getPackageManager()
                .checkPermission(Manifest.permission.ACCESS_NETWORK_STATE,
                        context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            return netWorkType;
        }

        NetworkInfo netinfo = conMan.getActiveNetworkInfo();
        if (netinfo != null) {
            int CMNetType = netinfo.getType();
            int TMNetType = netinfo.getSubtype();

            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "network type = " + CMNetType + " : " + TMNetType);
            }

            switch (CMNetType) {

                case ConnectivityManager.TYPE_WIMAX:
                case ConnectivityManager.TYPE_WIFI:
                case CM_TYPE_ETHERNET:
                    netWorkType = NET_TYPE_WIFI;
                    break;

                // A Bluetooth network with a positive subtype falls through and is classed by that
                // subtype, like a mobile network.
                case ConnectivityManager.TYPE_BLUETOOTH:
                    if (TMNetType <= 0) {
                        netWorkType = NET_TYPE_NONE;
                        break;
                    }
                    // falls through

                case ConnectivityManager.TYPE_MOBILE:
                    // The listed 3G-family subtypes give NET_TYPE_3G, and the LTE subtype gives
                    // NET_TYPE_4G.
                    switch (TMNetType) {

                        // Current is 3G :
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TM_NETWORK_TYPE_HSPAP:
                        case TM_NETWORK_TYPE_EHRPD:
                        case TM_NETWORK_TYPE_EVDO_B: // 3.5G
                            netWorkType = NET_TYPE_3G;
                            break;

                        // Current is 4G :
                        case TM_NETWORK_TYPE_LTE:
                            netWorkType = NET_TYPE_4G;
                            break;

                        // everything else counts as 2G
                        default:
                            // Any other mobile subtype counts as 2G.
                            netWorkType = NET_TYPE_2G;
                            break;
                    }
                    break;

                case CM_TYPE_MOBILE_MMS:
                    netWorkType = NET_TYPE_NONE;
                    break;

                default:
                    netWorkType = NET_TYPE_2G;
                    break;
            }
        }
        return netWorkType;
    }

    /**
     * 用于重新获取当前网络类型, 之处在于防止当前网络切换了, 却需要及时获得此结果,
     * 可以采用的方式是该方法中增加设置的特例方法,然后立即调用该方法, 不调用该方法而只有一个接口, 也是为了减少重复运算.
     */
    public static void resetNetworkType(final Context context) {
        // Clears the cached network type and refreshes the availability and Wi-Fi flags on a
        // worker thread, so the caller returns before the refresh. The type itself is recomputed
        // lazily by the next getNetworkType call.
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                networkType = NET_TYPE_INIT;

                // 在需要的地方重置，把相应的参数重置
                if (context != null) {
                    try {
                        ConnectivityManager connectivityManager =
                                (ConnectivityManager) context.getApplicationContext()
                                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                        if (null != connectivityManager) {
                            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                            // Wi-Fi here means the active, connected network is of type Wi-Fi;
                            // when nothing is connected, both flags become false.
                            if (null != networkInfo && networkInfo.isAvailable()
                                    && networkInfo.isConnected()) {
                                sIsNetworkAvailable = true;
                                sIsWifi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
                            } else {
                                sIsNetworkAvailable = false;
                                sIsWifi = false;
                            }
                        }

                        if (DebugLog.DEBUG) {
                            DebugLog.d(TAG, "isNetworkAvailable = " + String.valueOf(sIsNetworkAvailable)
                                    + ", isWifi = " + String.valueOf(sIsWifi));
                        }
                    } catch (Throwable t) {
                        if (DebugLog.DEBUG) {
                            DebugLog.e(TAG, t.getMessage());
                        }

                        // 出现了异常，设置为null，用于上层判断是否取到值
                        sIsNetworkAvailable = null;
                        sIsWifi = null;
                    }
                }
            }
        });
    }

    // Walks the interfaces in enumeration order and returns the first IPv4 address that is not
    // loopback, as text. Returns "" when none is found or when enumeration throws SocketException.
    public static String getIpAddressString() {
        try {
            for (Enumeration<NetworkInterface> enNetI = NetworkInterface
                    .getNetworkInterfaces(); enNetI.hasMoreElements(); ) {
                NetworkInterface netI = enNetI.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses();
                     enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            DebugLog.e(ex);
        }
        return "";
    }

    /**
     * 给请求增加基础参数
     */
    private static String addBaseParameter(String url) {
        // Appends each base parameter whose key is not already in the query, using "?" before the
        // first one when the URL has no query and "&" otherwise. Example: with base parameters
        // {a=2, b=3}, "path?a=1" becomes "path?a=1&b=3". A null URL, missing init info, or a null
        // or empty map returns the URL unchanged.
        if (url == null || mInitInfo == null
                || mInitInfo.baseParameterMap == null || mInitInfo.baseParameterMap.isEmpty()) {
            return url;
        }

        Set<String> parameters = getUrlParameterKeys(url);
        boolean hasQuery = (parameters != null && !parameters.isEmpty()) || url.contains("?");
        Iterator<Map.Entry<String, Object>> iterator = mInitInfo.baseParameterMap.entrySet().iterator();
        StringBuilder sb = new StringBuilder(url);

        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            Object value = entry.getValue();

            if (parameters == null || !parameters.contains(key)) {
                if (!hasQuery) {
                    sb.append("?");
                    hasQuery = true;
                } else {
                    sb.append("&");
                }

                // The value is appended as its String.valueOf text.
                sb.append(key).append("=").append(value);
            }
        }

        String resultUrl = sb.toString();

        if (resultUrl.contains(url)) {
            return resultUrl;
        } else {
            return url;
        }
    }

    /**
     * 获取URL中已存在的键值
     */
    @SuppressWarnings({"checkstyle:EmptyBlock", "PMD.EmptyCatchBlock"})
    private static Set<String> getUrlParameterKeys(String url) {
        // Returns the keys of the query after the first "?", taking each "&"-separated item up to
        // its first "=" and ignoring values. Example: "path?a=1&b" gives {a, b}, "path?" gives a
        // set holding one empty key, and a URL with no "?" gives null.
        if (url == null) {
            return null;
        }

        if (!url.contains("?")) {
            return null;
        }

        // A limit of 2 keeps everything after the first "?" in one piece, including any later "?".
        String[] urlParts = url.split("\\?", 2);

        if (urlParts.length < 2) {
            return null;
        }

        String query = urlParts[1];

        if (query == null) {
            return null;
        }

        Set<String> keys = new HashSet<String>();

        for (String param : query.split("&")) {
            if (param == null) {
                continue;
            }

            // get params
            String[] pair = param.split("=");

            if (pair.length > 0) {
                keys.add(pair[0]);
            }
        }

        return keys;
    }

    // When the client is not yet set, blocks until init has run at least once; it never throws and
    // never initializes anything itself.
    private static void checkIsInit() {
        if (!isInitialied()) {
            getOkHttpClient();
        }
    }

}
