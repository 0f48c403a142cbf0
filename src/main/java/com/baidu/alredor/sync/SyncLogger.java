/*
 * Appends timestamped sync messages to a debug file, and does nothing outside debug builds.
 */
package com.baidu.alredor.sync;

import android.content.Context;

import com.baidu.global.lib.task.Task2;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.util.DebugLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * 调试模式下把同步相关日志追加写入本地文件
 */
public final class SyncLogger {

    /**
     * Each entry is the text, then the time of the write, then a semicolon, so callers end their
     * text with "at "; the write runs in a background task and the caller does not wait for it.
     */
    static void writeSyncLog(final Context context, final String text) {
        if (DebugLog.DEBUG) {
            Task2.callInBackground(new Callable<Object>() {

                @Override
                public Object call() {
                    // A new SimpleDateFormat for each call keeps the non-thread-safe formatter
                    // from being shared across background tasks.
                    String startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

                    String FOLDER_NAME = "sync";
                    File dir = ExternalStrageUtil.getExternalFilesDir(context, FOLDER_NAME);
                    String fileName = "keyboard_lite_statistic_service.txt";
                    File file = new File(dir, fileName);
                    try {

                        // Failures creating or appending to the file are only logged, and the task
                        // returns null either way.
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        String msg = text + startTime + ";";
                        FileUtils.appendTextToFile(file.getPath(), msg.getBytes(), true);

                    } catch (Exception e) {
                        DebugLog.e(e);
                    }
                    return null;
                }
            });
        }
    }
}
