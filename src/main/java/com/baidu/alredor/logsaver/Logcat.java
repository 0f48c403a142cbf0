/*
 * Keeps its logging state in static fields: init stores the application context and the config,
 * and creates the log folder. Until init runs, isLevelOn is false, so printLog and printTaggedLog
 * drop everything. printLog sends the pretty line and each raw line to logcat under the default
 * tag. printTaggedLog appends the same lines as UTF-8 to "<tag>.log" in the folder, and uploadLog
 * posts such a file from a worker thread. Entry builds a single Info-level line and hands it to
 * LogcatBuilder.
 */
package com.baidu.alredor.logsaver;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.common.network.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes log entries to logcat and, by tag, to files in the configured folder, from where they
 * are uploaded. Nothing is written before {@link #init(Context, LogConfig)}.
 */
public final class Logcat {

    private static final String DEFAULT_FILE_NAME = "logcat";

    /**
     * The field is volatile so that threads that log see a config set by init on another thread.
     * null means logging is off.
     */
    private static volatile LogConfig config;
    private static Context appContext;
    private static final Logcat INSTANCE = new Logcat();

    private Logcat() {
    }

    public static LogConfigBuilder newConfigBuilder() {
        return new LogConfigBuilder();
    }

    public static void init(Context context, LogConfig logConfig) {
        // Only the application context is kept, so this static field does not hold on to an
        // activity.
        appContext = context.getApplicationContext();
        config = logConfig;
        // With an empty directory, printTaggedLog returns early, so only logcat output is
        // produced.
        if (!TextUtils.isEmpty(logConfig.directory)) {
            new File(logConfig.directory).mkdirs();
        }
    }

    public static Logcat getInstance() {
        return INSTANCE;
    }

    public static boolean isEnabled() {
        return config != null;
    }

    public static boolean isReady() {
        return config != null && appContext != null;
    }

    public static String getLogDirectory() {
        return config == null ? "" : config.directory;
    }

    public static String getDefaultFileName() {
        // The config tag serves both as the logcat tag and as the default file name. An empty or
        // missing tag gives "logcat", so entries land in "logcat.log".
        return config == null || TextUtils.isEmpty(config.tag) ? DEFAULT_FILE_NAME : config.tag;
    }

    private static boolean isLevelOn(int level) {
        // priority is a bitmask, and a null mask lets every level through. A level passes only if
        // it shares a bit with the mask.
        return config != null && (config.priority == null || (config.priority & level) != 0);
    }

    private static String tagOf(String customTag) {
        return TextUtils.isEmpty(customTag) ? getDefaultFileName() : customTag;
    }

    public static void printLog(int level, String prettyLog, String[] rawLogs) {
        if (!isLevelOn(level)) {
            return;
        }
        String tag = getDefaultFileName();
        if (!TextUtils.isEmpty(prettyLog)) {
            Log.println(priorityOf(level), tag, prettyLog);
        }
        // Each raw line becomes its own logcat entry. rawLogs must not be null.
        for (String raw : rawLogs) {
            Log.println(priorityOf(level), tag, raw);
        }
    }

    /**
     * Appends the entry to the file of its tag, or to the default file when the tag is empty.
     */
    public static void printTaggedLog(int level, String prettyLog, String customTag, String[] rawLogs) {
        if (!isLevelOn(level) || TextUtils.isEmpty(getLogDirectory())) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(prettyLog)) {
            sb.append(prettyLog).append('\n');
        }
        for (String raw : rawLogs) {
            sb.append(raw).append('\n');
        }
        // For example, the tag "net" writes to <directory>/net.log, and an empty tag falls back to
        // the default file name.
        File file = new File(getLogDirectory(), tagOf(customTag) + ".log");
        OutputStream out = null;
        try {
            // Opening in append mode means entries pile up in the file until uploadLog deletes it.
            out = new FileOutputStream(file, true);
            out.write(sb.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            // A write failure is printed and dropped, so the caller never sees an exception from
            // logging.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Sends the file to the url on a worker thread and deletes it once the server took it.
     */
    public static void uploadLog(final File file, String directory, final String url) {
        if (file == null || !file.exists()) {
            return;
        }
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The file is deleted only when post reports success; otherwise it stays on disk.
                if (NetworkUtils.post(url, file)) {
                    file.delete();
                }
            }
        });
    }

    private static int priorityOf(int level) {
        // level may carry several bits, and the most severe one wins, so Error plus Debug gives
        // Log.ERROR. A level with none of the four bits maps to VERBOSE.
        if ((level & LogLevel.Error.code) != 0) {
            return Log.ERROR;
        } else if ((level & LogLevel.Warn.code) != 0) {
            return Log.WARN;
        } else if ((level & LogLevel.Info.code) != 0) {
            return Log.INFO;
        } else if ((level & LogLevel.Debug.code) != 0) {
            return Log.DEBUG;
        }
        return Log.VERBOSE;
    }

    public Entry newEntry() {
        return new Entry();
    }

    /**
     * One log line: a tag and a message, written to the default log file.
     */
    public static final class Entry {
        private String tag = "";
        private Object message;

        public Entry tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Entry message(Object message) {
            this.message = message;
            return this;
        }

        /**
         * With realtime set, the file is also checked for upload.
         */
        public void write(boolean realtime) {
            LogBuilder builder = new LogcatBuilder(LogLevel.Info);
            // String.valueOf turns a null message into "null". For example, tag "ui" with message
            // 3 gives "ui: 3".
            builder.logText(tag + ": " + String.valueOf(message));
            builder.logBlank();
            builder.flush(realtime);
        }
    }
}
