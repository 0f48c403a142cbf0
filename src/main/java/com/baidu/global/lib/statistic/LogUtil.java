/*
 * Buffers log text into encrypted files, moves full files into upload directories, and posts them
 * to servers under network, interval and daily-size limits. A process-wide singleton holds a set
 * of registered AbsLog sources. save appends encrypted records to a source's file, and
 * moveLog2UploadDir renames that file into its upload directory. checkIfUpload then walks every
 * enabled source to move and upload. The day index and the bytes counted toward today's quota are
 * persisted in preferences and shared by directory uploads and the direct body posts. Both size
 * limits stay zero until setConfig is called.
 */
package com.baidu.global.lib.statistic;

import android.text.TextUtils;

import com.baidu.alredor.AppConfig;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.util.EncryptUtils;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.preferences.AlredorPreference;
import com.baidu.alredor.util.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public class LogUtil {

    private static String TAG = "LogUtil";

    /**
     * Preference keys for the bytes counted today and for the day index (milliseconds divided by
     * 86400000, so whole days since the epoch) that the count belongs to.
     */
    private static final String KEY_ACT_SIZE = "act_size_wd";
    private static final String KEY_ACT_DATE = "act_date_wd";

    /**
     * Persists the last upload time so the interval survives process restarts.
     */
    private static final String KEY_SESSION_LOG_LAST_UPLOAD_TIME = "session_log_last_upload_time";

    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance.
     */
    private static volatile LogUtil mInstance;

    /**
     * Daily cap compared against the persisted count in isExceedLimit. While it is 0, any counted
     * byte already exceeds it.
     */
    private int mUploadFileLengthThreholdOneDay;
    /**
     * Per-file threshold read only by isNeedMoveLog2UploadDir.
     */
    private int mSingleFileSize;

    /**
     * 10485760 bytes; caps both the debug copy in save and the upload directory in checkLogSize.
     */
    private static final long MAX_LOG_SIZE = 10 * 1024 * 1024; //10M

    // 普通情况日志正常上传时间间隔
    private static final long UPLOAD_INTERVAL_NORMAL = AppConfig.isDebugMode ? 120000L
            : 28800000L;

    // 充电状态下，日志上传时间间隔
    private static final long UPLOAD_INTERVAL_BATTERY_CHARGING = AppConfig.isDebugMode ? 60000L :
            1800000L;

    /**
     * -1 means not yet loaded; checkIfUpload fills it from preferences on first use.
     */
    private long mLastUploadTime = -1;

    private LogUtil() {

    }

    public static LogUtil getInstance() {
        if (mInstance == null) {
            synchronized (LogUtil.class) {
                if (mInstance == null) {
                    mInstance = new LogUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * Copy-on-write, so checkIfUpload can iterate while other threads add or remove sources.
     * Adding an equal source again has no effect.
     */
    private CopyOnWriteArraySet<AbsLog> mLogSet = new CopyOnWriteArraySet<AbsLog>();

    public void addLog(AbsLog log) {
        if (log != null && mLogSet != null) {
            mLogSet.add(log);
        }
    }

    public void removeLog(AbsLog log) {
        mLogSet.remove(log);
    }

    /**
     * 配置日志上传参数
     * 1、每天上传日志总大小的阙值
     * 2、单个日志文件大小的阙值
     */
    public void setConfig(int maxSizeOneDay, int singleFileSize) {
        mUploadFileLengthThreholdOneDay = maxSizeOneDay;
        mSingleFileSize = singleFileSize;
    }


    /**
     * 追加Log到指定文件末尾，如文件不存在，则创建，如果当前处于DEBUG，则同时产生debug log文件
     */
    public boolean save(String data, String logFilePath) {
        // Null or empty input writes nothing and reports failure.
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(logFilePath)) {
            return false;
        }

        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, logFilePath + " ---> " + data);
            String debugFilePath = logFilePath + ".debug";
            // This must run before the size check and append, because it creates the file when
            // missing. Its result picks the third argument of appendTextToFile.
            boolean firstCreate = checkIfFirstCreate(debugFilePath);

            //当前debug log文件大小超过阙值，则删除
            if (FileUtils.getFileSize(debugFilePath) > MAX_LOG_SIZE) {
                FileUtils.delete(debugFilePath);
            }

            FileUtils.appendTextToFile(debugFilePath, data.getBytes(), !firstCreate);
        }

        //加密所有的log
        byte[] encryptData = new byte[0];
        try {
            // Each call encrypts only its own record, so the file holds one encrypted chunk per
            // save. Any exception from encrypting or writing makes save return false.
            encryptData = EncryptUtils.rasAesEncrypt(data.getBytes());
            FileUtils.appendTextToFile(logFilePath, encryptData, !checkIfFirstCreate(logFilePath));
            return true;
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return false;
    }

    /**
     * 查看当前文件是否之前不存在，如果存在，则返回false， 不存在则创建并在创建成功时返回true
     */
    private boolean checkIfFirstCreate(String logFilePath) {

        // Returns true only when this call created the file. It returns false when the file
        // already existed or creation failed, since the IOException is swallowed.
        File file = new File(logFilePath);
        if (!file.exists()) {
            try {
                FileUtils.ensureFileExist(logFilePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查是否可以上传：根据设置判断网络条件，并检查是否已达上传时间间隔
     */
    public boolean checkIfUpload() {
        // A stored value of exactly 1 allows any connected network; any other value restricts
        // uploads to Wi-Fi.
        boolean canUploadWithoutWifi = AlredorMultiProcessPreference.getIntPreference(AppConfig.getContext(),
                "mobile_upload_wordlog", 0) == 1;
        //根据设置选项判断是否可以上传日志

        if (canUploadWithoutWifi) {
            if (!NetworkUtils.isNetworkAvailable()) {
                return false;
            }
        } else {
            if (!NetworkUtils.isWifi()) {
                return false;
            }
        }

        // The default -1 makes now minus -1 exceed either interval, so a device that never
        // uploaded uploads on its first eligible check.
        if (mLastUploadTime == -1) {
            mLastUploadTime = AlredorPreference.getLongPreference(AppConfig.getContext(),
                    KEY_SESSION_LOG_LAST_UPLOAD_TIME, -1);
        }

        long now = System.currentTimeMillis();
        // 正常情况下 日志正常上传时间间隔；充电状态下，日志上传时间间隔
        long interval = AppConfig.isCharging ? UPLOAD_INTERVAL_BATTERY_CHARGING : UPLOAD_INTERVAL_NORMAL;

        // Taking the absolute value lets a clock moved backwards also trigger an upload. Example:
        // last upload at 10:00, now 09:00, so the gap is 3600000 ms, which exceeds the 30-minute
        // charging interval.
        if (Math.abs(now - mLastUploadTime) > interval) {
            if (mLogSet != null) {
                Iterator<AbsLog> it = mLogSet.iterator();
                while (it.hasNext()) {
                    AbsLog log = it.next();
                    if (log == null) {
                        continue;
                    }
                    // The current file is moved first, so the directory upload also sends it along
                    // with files left by earlier failed posts.
                    if (log.getSwitch()) {
                        moveLog2UploadDir(log.getLogFilePath(), log.getUploadDir());
                        uploadLog(log.getUploadDir(), log.getUrl());
                    }

                }
            }
            // The time is stored even when individual posts failed, so the next attempt waits a
            // full interval.
            mLastUploadTime = now;
            AlredorPreference.saveLongPreference(AppConfig
                    .getContext(), KEY_SESSION_LOG_LAST_UPLOAD_TIME, now);
            return true;
        } else {
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "未达时间间隔，无需上传");
            }
            return false;
        }
    }

    /**
     * 不检查上传时间间隔，立即上传一次
     */
    public void uploadImmediately(AbsLog log) {
        // Requires Wi-Fi regardless of the mobile setting. It uploads only what is already in the
        // upload directory, and it restarts the interval timer.
        if (!NetworkUtils.isWifi()) {
            return;
        }
        mLastUploadTime = System.currentTimeMillis();
        if (log != null) {
            uploadLog(log.getUploadDir(), log.getUrl());
        }
        AlredorPreference.saveLongPreference(AppConfig.getContext(), KEY_SESSION_LOG_LAST_UPLOAD_TIME, mLastUploadTime);
    }

    public void uploadLog(final String dir, String url) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(url)) {
            return;
        }
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "准备上传文件夹:" + dir + " \t" + url);
        }
        File rootFile = new File(dir);
        // Null when the directory is missing or not a directory, in which case nothing happens.
        File[] fileArray = rootFile.listFiles();

        if (fileArray != null) {

            // Oldest files first. The long difference is reduced to its sign rather than cast to
            // int, so large gaps cannot overflow.
            Arrays.sort(fileArray, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    long res = lhs.lastModified() - rhs.lastModified();
                    if (res > 0) {
                        return 1;
                    } else if (res == 0) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });

            for (File file : fileArray) {
                // Checked before every file. Once over the cap, the whole directory is deleted,
                // including files not yet sent.
                if (isExceedLimit()) {
                    DebugLog.d(TAG, "上传超过每日限制，已经上传Size=" + getActSize() + "&每日限制maxSize=" + mUploadFileLengthThreholdOneDay);
                    FileUtils.delete(rootFile);
                    return;
                }

                // Empty files are removed without a network call.
                if (file.length() == 0) {
                    FileUtils.delete(file);
                } else {
                    upload(file, url);
                }
            }
        }

    }

    private void upload(File file, String url) {
        if (file.exists()) {
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "准备upload的文件路径:" + file.getAbsolutePath());
            }
            // A new day resets the counter to 0 before the quota is added to.
            long date = System.currentTimeMillis() / 86400000L;
            if (date != getActDate()) {
                setActDate(date);
                setActSize(0);
            }
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "upload 之前总上传大小:" + getActSize());
            }
            // On failure the file stays for a later pass. On success its length is added before
            // deletion, because a deleted file reports length 0.
            if (NetworkUtils.post(url, file)) {
                DebugLog.d(TAG, "wordlog上传成功:" + file.getName() + " size:" + file.length());
                setActSize(getActSize() + file.length());
                FileUtils.delete(file);
                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "uploadLog success delete ");
                    DebugLog.d(TAG, "upload 之后总上传大小:" + getActSize());
                }
            } else {
                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "wordlog上传失败:" + file.length());
                }
            }
        }
    }

    public void uploadLogReal(String url, String body) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(body)) {
            return;
        }
        long date = System.currentTimeMillis() / 86400000L;
        if (date != getActDate()) {
            setActDate(date);
            setActSize(0);
        }
        if (isExceedLimit()) {
            return;
        }
        byte[] bytes = EncryptUtils.rasAesEncrypt(body.getBytes());
        boolean success = NetworkUtils.postGzip(url, bytes);
        if (success) {
            // Counts the body's character length, not the encrypted or compressed size. A failed
            // post counts nothing.
            setActSize(getActSize() + body.length());
        }
    }

    /**
     * Receives the tag followed by ":exceedLimit", ":success" or ":failure".
     */
    public interface AdLogRealUploadCallback {
        void onPostState(String tag);
    }

    public void uploadAdLogReal(String url, String body, String tag, AdLogRealUploadCallback callback) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(body)) {
            return;
        }
        long date = System.currentTimeMillis() / 86400000L;
        if (date != getActDate()) {
            setActDate(date);
            setActSize(0);
        }
        if (isExceedLimit()) {
            // The callback is invoked without a null check once the limit is hit or a post is
            // attempted.
            callback.onPostState(tag + ":exceedLimit");
            return;
        }
        byte[] bytes = EncryptUtils.rasAesEncrypt(body.getBytes());
        boolean success = NetworkUtils.postGzip(url, bytes);
        String postResult = tag + ":" + (success ? "success" : "failure");
        callback.onPostState(postResult);
        if (success) {
            setActSize(getActSize() + body.length());
        }
    }

    /**
     * Strictly greater, so the last file of a day may overshoot. Example: cap 1000, counted 900, a
     * 500-byte file uploads, giving 1400, and later uploads are blocked.
     */
    private boolean isExceedLimit() {
        return getActSize() > mUploadFileLengthThreholdOneDay;
    }

    public boolean isNeedMoveLog2UploadDir(String logFilePath) {
        return shouldPrepareUploadFile(logFilePath, mSingleFileSize);
    }


    /**
     * 判断当前文件大小是否达到单个回传文件最大值
     */
    public boolean shouldPrepareUploadFile(String path, int size) {
        // File.length returns 0 for a missing file, so a missing path returns true only when size
        // is 0 or less.
        File file = new File(path);
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "是否需要移动文件path:" + path + "    length():" + file.length());
        }
        return file.length() >= size;
    }

    /**
     * 把日志文件移动到上传目录下
     */
    public boolean moveLog2UploadDir(String srcLogPath, String desLogDirPath) {
        if (TextUtils.isEmpty(srcLogPath) || TextUtils.isEmpty(desLogDirPath)) {
            return false;
        }

        // Moves nothing when the source is missing or empty.
        if (!FileUtils.checkFileExistAndNotEmpty(srcLogPath)) {
            return false;
        }
        // If the directory has reached 10 MiB it is deleted before the new file is added,
        // discarding pending uploads.
        checkLogSize(desLogDirPath);

        FileUtils.ensurePathExist(desLogDirPath);
        long time = System.currentTimeMillis();
        // The destination is the directory string with the current milliseconds appended. The
        // directory path therefore needs a trailing separator for the file to land inside it.
        boolean success = FileUtils.renameFile(srcLogPath, desLogDirPath + time);
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "movie file " + srcLogPath + " " + desLogDirPath + " " + success);
        }
        return success;
    }

    private void checkLogSize(String path) {
        //当前log文件超出最大值，则删除文件夹
        if (FileUtils.getFileSize(path) >= MAX_LOG_SIZE) {
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "Log exceeds maximum limit, delete dir " + path);
            }
            FileUtils.delete(path);
        }
    }

    /**
     * Clears only the static reference. The next getInstance builds a fresh instance with no
     * sources and zero limits, while existing holders keep the old one.
     */
    public void onDestory() {
        mInstance = null; //强制释放
    }

    /**
     * Kept in MainProcessPreference, apart from the preference store that holds the upload time.
     */
    private long getActSize() {
        return MainProcessPreference.getLong(AppConfig.getContext(), KEY_ACT_SIZE, 0);
    }
    
    private long getActDate() {
        return MainProcessPreference.getLong(AppConfig.getContext(), KEY_ACT_DATE, 0);
    }
    
    private void setActSize(long size) {
        MainProcessPreference.putLong(AppConfig.getContext(), KEY_ACT_SIZE, size);
    }
    
    private void setActDate(long time) {
        MainProcessPreference.putLong(AppConfig.getContext(), KEY_ACT_DATE, time);
    }
}
