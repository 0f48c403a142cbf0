/*
 * Base for one log channel that writes entries to a file under its own directory and hands them to
 * a shared LogUtil for upload. Subclasses supply the directory name, an on/off switch, a sampling
 * rate in percent and the upload URL. init registers the channel with LogUtil and destory removes
 * it. Each public entry point checks the switch first, and file work is queued through the worker
 * pool's executeInSingle.
 */
package com.baidu.global.lib.statistic;

import android.text.TextUtils;

import com.baidu.alredor.AppConfig;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.WorkerThreadPool;

public abstract class AbsLog {
    /**
     * Computed once at class load, from either the external storage root or the app's files
     * directory depending on the config flag; each channel appends its own directory, so "actLog"
     * gives LOG_DIR + "actLog/log.txt".
     */
    public static String LOG_DIR = ((AppConfig.useExternalStorage ? ExternalStrageUtil.getExternalStorageDirectory() :
            ExternalStrageUtil.getFilesDir(AppConfig.getContext()).getAbsolutePath()) + "/log/");

    private String mUploadDir;

    private String mLogFilePath;

    protected AbsLog() {
    }

    public void init() {
        LogUtil.getInstance().addLog(this);
    }


    /**
     * Built from getDir on first use and then cached, so getDir must already return its final
     * value when this is first called.
     */
    public String getLogFilePath() {
        if (TextUtils.isEmpty(mLogFilePath)) {
            mLogFilePath = LOG_DIR + getDir() + "/log.txt";
        }
        return mLogFilePath;
    }

    public String getUploadDir() {
        if (TextUtils.isEmpty(mUploadDir)) {
            mUploadDir = LOG_DIR + getDir() + "/upload/";
        }
        return mUploadDir;
    }

    protected abstract String getDir();

    protected abstract boolean getSwitch();

    protected abstract String getUrl();

    /**
     * 放入一条log
     */
    public void log(final String data) {
        if (!getSwitch()) {
            return;
        }
        // Sampling happens before queuing, so a dropped entry causes no file work.
        if (isNeedSave(getRate())) {
            execute(new Runnable() {
                @Override
                public void run() {
                    LogUtil.getInstance().save(data, getLogFilePath());
                    // After each save, LogUtil decides whether the file moves to the upload
                    // directory, and an upload check starts only after such a move.
                    if (LogUtil.getInstance().isNeedMoveLog2UploadDir(getLogFilePath())) {
                        LogUtil.getInstance().moveLog2UploadDir(getLogFilePath(), getUploadDir());
                        LogUtil.getInstance().checkIfUpload();
                    }
                }
            });
        }
    }

    /**
     * 放入一条log
     */
    public void recordImmediately(final String data) {
        if (!getSwitch()) {
            return;
        }
        execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.getInstance().save(data, getLogFilePath());
                // Moves the file after every save without the isNeedMoveLog2UploadDir test that
                // log applies, and starts no upload.
                LogUtil.getInstance().moveLog2UploadDir(getLogFilePath(), getUploadDir());
            }
        });
    }

    /**
     * 上传日志
     */
    public void report() {
        if (!getSwitch()) {
            return;
        }
        execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.getInstance().uploadLog(getUploadDir(), getUrl());
            }
        });

    }

    /**
     * 上传一个带上参数的日志
     */
    public final void report(String param) {
        if (!getSwitch()) {
            return;
        }
        // Unlike the other entry points, this calls LogUtil directly on the caller's thread
        // instead of going through execute.
        LogUtil.getInstance().uploadLogReal(getUrl(), param);
    }

    public final void destory() {
        LogUtil.getInstance().removeLog(this);
    }

    protected abstract int getRate();

    // Keeps about rate percent of the calls, picked by the current time
    private boolean isNeedSave(int rate) {
        if (rate <= 0) {
            return false;
        }
        long time = System.currentTimeMillis();
        // time % 100 falls in 0..99, so a call whose clock ends in 37 ms is kept at rate 50 but
        // dropped at rate 30; a rate of 100 or more keeps every call.
        return (time % 100) < rate;
    }

    public void uploadImmediately() {
        if (!getSwitch()) {
            return;
        }
        execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.getInstance().uploadImmediately(AbsLog.this);
            }
        });
    }

    private void execute(Runnable runnable) {
        WorkerThreadPool.getInstance().executeInSingle(runnable, 1);
    }
}
