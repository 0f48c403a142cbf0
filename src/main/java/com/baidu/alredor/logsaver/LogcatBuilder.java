/*
 * Collects log entries in a doubly linked queue and, on flush, drains them into one space-joined
 * string plus an array of raw strings, both handed to Logcat. Entries from logText go to the raw
 * list, logObject entries go into the joined string, and logBlank sets an empty custom tag. When a
 * custom tag is set and flush receives true, the tag's log file is either deleted (over size
 * without Wi-Fi) or uploaded (on Wi-Fi, when over size or when twelve hours have passed). Entries
 * stay queued across flush calls until Logcat is both enabled and ready.
 */
package com.baidu.alredor.logsaver;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.simeji.App;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.simeji.preferences.AlredorPreference;
import com.baidu.alredor.util.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class LogcatBuilder extends LogBuilder {

    /**
     * Level whose code is passed with every print call made by flush.
     */
    private final LogLevel level;

    LogcatBuilder(LogLevel level) {
        this.level = level;
    }

    /**
     * Queue ends and count: head is null exactly when the queue is empty, and flush resets all
     * three after draining.
     */
    LogNode head, tail;
    int size;

    /**
     * One queued entry; kind selects how flush treats the payload, following the kind table inside
     * flush.
     */
    static final class LogNode {
        Object payload;
        int kind;
        LogNode prev, next;
    }

    @Override
    public final LogBuilder logText(@NonNull String log) {
        enqueue(1, log);
        return this;
    }

    @Override
    public final LogBuilder logObject(@NonNull Object log) {
        enqueue(3, log);
        return this;
    }

    @Override
    public final LogBuilder logBlank() {
        enqueue(5, "");
        return this;
    }

    /**
     * Time of the last upload in milliseconds; -1 means it has not yet been read from preferences,
     * which happens lazily on the first Wi-Fi check.
     */
    private long lastUploadTime = -1;

    @Override
    public final LogBuilder flush(boolean openObs) {
        // When logging is disabled or not ready, nothing is drained, so queued entries accumulate
        // and are emitted by a later flush.
        if (Logcat.isEnabled() && Logcat.isReady()) {
            List<Object> prettyLogs = new ArrayList<>();
            List<String> rawLogs = new ArrayList<>();
            String customTag = null;

            // kinds: 1 text, 2 text array, 3 object, 4 object array, 5 custom tag,
            // 6 preformatted text, 7 format string with its arguments
            while (head != null) {
                switch (head.kind) {
                    case 1: {
                        rawLogs.add((String) head.payload);
                        break;
                    }
                    case 2: {
                        rawLogs.addAll(Arrays.asList((String[]) head.payload));
                        break;
                    }
                    case 3: {
                        prettyLogs.add(head.payload);
                        break;
                    }
                    case 4: {
                        prettyLogs.addAll(Arrays.asList((Object[]) head.payload));
                        break;
                    }
                    case 5: {
                        customTag = (String) head.payload;
                        break;
                    }
                    case 6: {
                        prettyLogs.add((String) head.payload);
                        break;
                    }
                    case 7: {
                        @SuppressWarnings("unchecked")
                        Pair<String, List<Object>> pair = (Pair<String, List<Object>>) head.payload;
                        String formatted = String.format(pair.first, pair.second.toArray());
                        prettyLogs.add(formatted);
                        break;
                    }
                }
                // Advancing head and clearing the new head's back link releases each drained node;
                // a null head ends the loop.
                head = head.next;
                if (head != null) {
                    head.prev = null;
                }
            }
            // Reset after the loop so the next enqueue starts a fresh list instead of linking to a
            // drained node.
            tail = null;
            size = 0;

            boolean isPrettyEmpty = prettyLogs.isEmpty(), isRawEmpty = rawLogs.isEmpty(),
                    hasCustomTag = customTag != null;

            // Pretty entries are joined by toString, each followed by a space, so the payloads "a"
            // and 5 give "a 5 ".
            StringBuffer buffer = new StringBuffer();
            for (Object log : prettyLogs) {
                buffer.append(log.toString()).append(" ");
            }
            String[] rawLogArr = new String[rawLogs.size()];
            rawLogs.toArray(rawLogArr);
            String prettyLog = buffer.toString();
            // The untagged print always happens; the tagged print below is extra and only happens
            // when a kind 5 entry was queued, with the last such entry winning.
            Logcat.printLog(level.code, prettyLog, rawLogArr);
            if (hasCustomTag) {
                Logcat.printTaggedLog(level.code, prettyLog, customTag, rawLogArr);
                if (openObs) {
                    Logcat.printTaggedLog(level.code,
                            "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
                            customTag, rawLogArr);

                    // An empty tag, as queued by logBlank, falls back to the default file name.
                    String path = Logcat.getLogDirectory() + "/" + (TextUtils.isEmpty(customTag) ? Logcat.getDefaultFileName() : customTag) + ".log";
                    String directory = Logcat.getLogDirectory() + "/";
                    boolean isWifi = NetworkUtils.isWifi(App.getInstance());
                    File file = new File(path);
                    if (DebugLog.DEBUG) {
                        DebugLog.d("Logcat", "check file length : " + file.length());
                    }
                    // 100000 bytes is the size limit; a missing file reports length 0 and so never
                    // counts as over size.
                    boolean isOverSize = file.length() > 100000L;
                    // Without Wi-Fi, an oversized file is deleted rather than uploaded, and
                    // smaller files are left to grow.
                    if (!isWifi) {
                        if (isOverSize) {
                            boolean deleted = FileUtils.delete(path);
                            if (DebugLog.DEBUG) {
                                DebugLog.d("Logcat", "wifi disabled delete file : " + deleted);
                            }
                        }
                    } else {
                        // With no stored time, the preference default -1 comes back, so diff is
                        // roughly the current epoch time and the first check uploads.
                        if (lastUploadTime == -1) {
                            lastUploadTime = AlredorPreference.getLongPreference(App.getInstance().getApplicationContext(), "voice_log_last_upload_time", -1);
                        }
                        long currentTime = System.currentTimeMillis();
                        // Because the check below takes the absolute value, a clock set back by
                        // more than twelve hours (43,200,000 ms) also triggers an upload.
                        long diff = currentTime - lastUploadTime;
                        // upload when the file is too large or at most every 12 hours
                        if (isOverSize || Math.abs(diff) > 1000 * 60 * 60 * 12) {
                            String uploadUrl = "https://api.keyboard.example/keyboard-appui/wordlog/report?device=android&product=keyboard&type=speech";
                            Logcat.uploadLog(file, directory, uploadUrl);
                            // The time is kept both in memory and in preferences, so the
                            // twelve-hour window survives a restart.
                            lastUploadTime = currentTime;
                            AlredorPreference.saveLongPreference(App.getInstance().getApplicationContext(), "voice_log_last_upload_time", currentTime);
                        }
                    }
                }
            }
        }

        return this;
    }

    /**
     * A null payload is replaced with the string "null", so the casts and toString calls in flush
     * never see null.
     */
    private void enqueue(int kind, Object log) {
        if (log == null) {
            log = "null";
        }
        LogNode node = new LogNode();
        node.kind = kind;
        node.payload = log;
        appendNode(node);
    }

    /**
     * Appends at the tail in constant time; the first node becomes both head and tail.
     */
    private void appendNode(LogNode node) {
        if (head == null) {
            tail = head = node;
        } else {
            node.prev = tail;
            tail.next = node;
            tail = node;
        }
        size++;
    }
}
