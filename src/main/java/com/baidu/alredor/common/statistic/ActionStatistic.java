/*
 * Records statistic actions as Base64-encoded JSON lines in a tab-separated file in app-private
 * storage and uploads them later. The live file is moved into an "actions" folder under a
 * timestamped name once it reaches 61440 bytes or an upload is forced. saveAction, saveActionArray
 * and saveBatchActions all feed appendActionToFile. tryUpload throttles by the last-upload time
 * kept in StatisticManager and hands uploadActionFiles to the configured executor, which posts
 * each folder file as an AES-encrypted, gzip-posted JSON body built by parseActionFile. File
 * appends, moves and deletes synchronize on the class monitor, and a static uploading flag stops
 * tryUpload from queueing a second upload while one is pending.
 */
package com.baidu.alredor.common.statistic;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.baidu.global.lib.task.Task2;
import com.baidu.alredor.adapter.plutus.Utils;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.util.EncryptUtils;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.util.DebugLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.baidu.simeji.common.statistic.StatisticManager;

public class ActionStatistic {
    /**
     * Set on the calling thread just before the upload task is queued and cleared in that task's
     * finally block; while true, tryUpload returns at once.
     */
    private static boolean uploading;
    /**
     * A null record from createActionJsonWithTime is dropped silently by appendActionToFile.
     */
    public static void saveAction(Context context, int actionId, String value, boolean ignoreTime) {
        JSONObject actionJson = createActionJsonWithTime(actionId, value, ignoreTime);
        appendActionToFile(context, actionJson);
    }

    /**
     * Always stamps "tm" with the current time and sets no ignore_time flag, so parseActionFile
     * lists such a record as a timed action. Returns null only if a put throws.
     */
    @Nullable
    public static JSONObject createActionJson(int actionId, String value) {
        JSONObject result = new JSONObject();
        try {
            result.put("i", actionId);
            result.put("tm", System.currentTimeMillis());
            result.put("v", value);
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * With ignoreTime true, "tm" is left out and the flag makes parseActionFile fold the record
     * into a counter instead of listing it; with false the record is timed with the current time.
     */
    @Nullable
    public static JSONObject createActionJsonWithTime(int actionId, String value, boolean ignoreTime) {
        JSONObject result = new JSONObject();
        try {
            if (!ignoreTime) {
                result.put("tm", System.currentTimeMillis());
            }
            result.put("i", actionId);
            result.put("ignore_time", ignoreTime);
            result.put("v", value);
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Marks the record ignore_time and adds "c", which parseActionFile adds to the counter in
     * place of the default 1; for example a count of 3 for id 150 raises the short-period counter
     * of id 150 by 3.
     */
    @Nullable
    public static JSONObject createCountJson(int actionId, String value, Long count) {
        JSONObject result = new JSONObject();
        try {
            result.put("tm", System.currentTimeMillis());
            result.put("i", actionId);
            result.put("ignore_time", true);
            result.put("v", value);
            result.put("c", count);
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Finds older action files beside the live one: names containing "das_action_file.data" but
     * not ending in the current "__2.3.1" name. Each is moved into the actions folder so the next
     * upload picks it up; nothing is uploaded here.
     */
    public static void uploadPendingFiles(Context context) {
        synchronized (ActionStatistic.class) {
            File subDir = context.getFileStreamPath("das_action_file.data__2.3.1").getParentFile();
            if (subDir != null && subDir.isDirectory()) {
                File[] files = subDir.listFiles();
                for (File file : files) {
                    if (file.getName() == null) {
                        continue;
                    }
                    // The live file is skipped because appends still go to it.
                    if (file.getName().endsWith("das_action_file.data__2.3.1")) {
                        continue;
                    }
                    if (file.getName().contains("das_action_file.data")) {
                        moveFileToActions(context, file);
                    }
                }
            }
        }
    }


    /**
     * Order matters: first the whole actions folder is deleted if it has grown past 10485760 bytes
     * (10 MiB), which drops queued unsent files. Then the live file is rolled into the folder once
     * it holds 61440 bytes (60 KiB), and only then is the record appended. The tab after each
     * record is the separator parseActionFile splits on.
     */
    private static void appendActionToFile(Context context, JSONObject actionJson) {
        if (actionJson == null) {
            return;
        }
        // Base64 output contains no tab characters, so the tab appended below cannot occur inside
        // a record.
        String actionBase64 = Base64.encodeToString(actionJson.toString().getBytes(), Base64.DEFAULT);
        StatisticConfig config = StatisticManager.CONFIG;
        File subDir = context.getFileStreamPath("actions");
        long subDirSize = FileUtils.getFileSize(subDir.getAbsolutePath());
        if (subDirSize > 10485760L) {
            synchronized (ActionStatistic.class) {
                FileUtils.delete(subDir);
            }
        }
        File actionFile = context.getFileStreamPath("das_action_file.data__2.3.1");
        long fileSize = FileUtils.getFileSize(actionFile.getAbsolutePath());
        // The check runs before the append, so the live file can pass 61440 bytes by one record;
        // the next call then moves it.
        if (fileSize >= 61440L) {
            moveFileToActions(context, actionFile);
        }

        synchronized (ActionStatistic.class) {
            FileUtils.appendActionStatisticToFile(actionFile.getAbsolutePath(), actionBase64 + "\t");
        }
    }


    /**
     * The target name is the current milliseconds followed by the source name, for example
     * "<millis>das_action_file.data__2.3.1". The prefix keeps repeated rolls from colliding, and
     * the kept "das_action_file.data__" marker is what uploadFile splits on to read the version.
     * Copy and delete share one lock, so no append lands in between and is lost.
     */
    private static void moveFileToActions(Context context, File fromFile) {
        String path = context.getFilesDir() + File.separator + "actions" + File.separator + System.currentTimeMillis() + fromFile.getName();
        synchronized (ActionStatistic.class) {
            FileUtils.copyFile(fromFile.getAbsolutePath(), path);
            FileUtils.delete(fromFile);
        }
    }

    /**
     * Each array element is appended. A non-object element yields null from optJSONObject and is
     * skipped. A parse failure logs and saves nothing. Unlike saveBatchActions, no upload is
     * attempted afterwards.
     */
    public static void saveActionArray(Context context, String value) {
        try {
            JSONArray records = new JSONArray(value);
            int length = records.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = records.optJSONObject(i);
                appendActionToFile(context, jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parsing and skipping as saveActionArray, followed by an unforced, throttled upload
     * attempt.
     */
    public static void saveBatchActions(Context context, String batchJson) {
        try {
            JSONArray records = new JSONArray(batchJson);
            int length = records.length();
            for (int i = 0; i < length; i++) {
                JSONObject action = records.optJSONObject(i);
                appendActionToFile(context, action);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ActionStatistic.tryUpload(context, false, false);
    }


    /**
     * Forces an upload with both flags set. In debug builds it also appends the tag, or a default
     * text when the tag is empty, plus the local time to a text file in the external "sync"
     * folder, on a background task.
     */
    public static void writeDebugLog(final Context context, final String tag) {
        ActionStatistic.tryUpload(context, true, true);
        if (DebugLog.DEBUG) {
            Task2.callInBackground(new Callable<Object>() {
                @Override
                public Object call() {
                    String currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    File directory = ExternalStrageUtil.getExternalFilesDir(context, "sync");
                    File file = new File(directory, "facemoji_statistic_service.txt");
                    try {
                        FileUtils.ensureFileExist(file.getAbsolutePath());

                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        String content;
                        if (TextUtils.isEmpty(tag)) {
                            content = "ActionStatistic was called by SyncAdapter at " + currentDateandTime + ";";
                        } else {
                            content = tag + currentDateandTime + ";";
                        }
                        FileUtils.appendTextToFile(file.getPath(), content.getBytes(), true);
                    } catch (Exception e) {
                        DebugLog.e(e);
                    }
                    return null;
                }
            });
        }
    }

    /**
     * The interval is 60000 ms (one minute) with config.debugEnabled and 8 hours (28800000 ms)
     * otherwise. Without force or ignoreTime, the call becomes forced once more than the interval
     * has passed since the last upload. ignoreTime true without force never uploads.
     */
    public static void tryUpload(final Context context, boolean force, boolean ignoreTime) {
        if (uploading) {
            return;
        }
        StatisticConfig config = StatisticManager.CONFIG;
        long uploadTime = config.debugEnabled ? 60_000L : 8 * 3_600_000L;
        if (!force && !ignoreTime) {
            long lastUpload = StatisticManager.getLastUploadTime(context);
            if (System.currentTimeMillis() - lastUpload > uploadTime) {
                force = true;
            }
        }
        if (force) {
            // Stores now minus (interval minus 5 minutes), so if this attempt fails, an unforced
            // call about 5 minutes later passes the check again. With the 8-hour interval that is
            // now minus 7 h 55 min, and at now + 5 min + 1 ms the difference exceeds 8 h. A
            // successful post overwrites this with the real time in uploadFile.
            StatisticManager.saveLastUploadTime(context, System.currentTimeMillis() - (uploadTime - 5 * 60_000L));
            File actionFile = context.getFileStreamPath("das_action_file.data__2.3.1");
            // Rolls the live file into the folder first so everything recorded so far is included
            // in this upload.
            moveFileToActions(context, actionFile);
            uploading = true;
            config.executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Without a network connection the task ends with the files kept for a
                        // later attempt.
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            return;
                        }
                        uploadActionFiles(context);
                    } finally {
                        uploading = false;
                    }
                }
            });
        }
    }

    /**
     * Returns false only when the post fails. A missing file, an empty or unversioned file (both
     * deleted), an encryption failure and a successful post all return true, and uploadActionFiles
     * counts only false. The version is the text after "das_action_file.data__": a name ending
     * "das_action_file.data__2.3.1" splits into two parts whose second is "2.3.1", and any version
     * starting with "2.3.1" is cut to exactly that.
     */
    private static boolean uploadFile(Context context, File file) {
        if (file != null && file.exists()) {
            String content = FileUtils.readFileContent(file.getAbsolutePath());
            /*
            文件名中保存版本号
            eg:常规文件名 das_action_file.data__2.3.1
             */
            String version = null;
            String fileName = file.getName();
            if (fileName != null) {
                String[] versionArray = fileName.split("das_action_file.data__");
                // A name without the marker splits into one part, leaving version null so the file
                // is deleted below.
                if (versionArray.length == 2) {
                    version = versionArray[1];
                    if (version != null && version.startsWith("2.3.1")) {
                        version = "2.3.1";
                    }
                }
            }
            if (TextUtils.isEmpty(content) || null == version) {
                //空文件或无版本号的文件直接删除
                synchronized (ActionStatistic.class) {
                    FileUtils.delete(file);
                }
                return true;
            }
            StatisticConfig config = StatisticManager.CONFIG;
            JSONArray actions = parseActionFile(content);
            JSONObject body = new JSONObject();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            String time = sdf.format(new Date());
            try {
                body.put("time", time);
                body.put("uuid", config.guid);
                body.put("production", config.proName);
                body.put("packet", config.packet);
                body.put("version", version);
                body.put("channel", config.channel);
                body.put("action", actions);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // When encryption yields null the file is kept and true is returned, so the next
            // upload run retries it.
            byte[] buffer = EncryptUtils.encryptAes(body.toString());
            if (buffer == null) {
                return true;
            }
            // The file is deleted and the last-upload time set to now only after the post
            // succeeds.
            if (NetworkUtils.postGzip(Utils.appendSdkInfo(config.appKey), buffer)) {
                synchronized (ActionStatistic.class) {
                    FileUtils.delete(file);
                    StatisticManager.saveLastUploadTime(context, System.currentTimeMillis());
                }
            } else {
                return false;
            }
            return true;
        }

        return true;
    }

    /**
     * Returns null for an empty uuid, a null or empty action array, or a null config. Otherwise
     * the body has the same fields as in uploadFile, but with the given uuid and config.version in
     * place of a file-name version. Nothing is posted here.
     */
    public static JSONObject buildPayload(JSONArray actions, String applicationUUID) {
        if (TextUtils.isEmpty(applicationUUID)) {
            return null;
        }
        JSONObject body = null;
        StatisticConfig config = StatisticManager.CONFIG;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String time = sdf.format(new Date());
        if (actions != null && actions.length() > 0 && null != config) {
            try {
                body = new JSONObject();
                body.put("time", time);
                body.put("uuid", applicationUUID);
                body.put("production", config.proName);
                body.put("packet", config.packet);
                body.put("version", config.version);
                body.put("channel", config.channel);
                body.put("action", actions);
            } catch (JSONException e) {
                DebugLog.e(e);
            }
        }
        return body;
    }

    @NonNull
    private static JSONArray parseActionFile(String content) {
        String[] records = content.split("\t");
        SparseIntArray shortCountMap = new SparseIntArray();
        SparseArray<JSONObject> longCountMap = new SparseArray<>();
        JSONArray actions = new JSONArray();
        for (String source : records) {
            try {
                byte[] bytes = Base64.decode(source, Base64.DEFAULT);
                String value = new String(bytes, "UTF-8");
                if (!TextUtils.isEmpty(value)) {
                    JSONObject action = new JSONObject(value);
                    if (action.optBoolean("ignore_time", false)) {
                        int actionId = action.optInt("i");
                        long count = action.optLong("c", 1);
                        // Example: two records for id 200010 with v "a" and one with v "b" produce
                        // {"a":2,"b":1} for that id.
                        if (actionId >= 200000) { /*长期计数*/
                            JSONObject longRound = longCountMap.get(actionId);
                            if (null == longRound) {
                                longRound = new JSONObject();
                                longCountMap.put(actionId, longRound);
                            }
                            String pack = action.optString("v");
                            // From 400000 up, a value like "x=7" becomes key "x" with count 7,
                            // replacing "c". A value that does not split into exactly two parts
                            // stays whole and keeps "c".
                            if (actionId >= 400000) {
                                /* packag = value */
                                if (null != pack) {
                                    String[] detail = pack.split("=");
                                    if (detail.length == 2) {
                                        pack = detail[0];
                                        count = parseCount(detail[1]);
                                    }
                                }
                            }
                            longRound.put(pack, longRound.optLong(pack, 0) + count);
                        } else { /*短周期*/
                            // SparseIntArray.get returns 0 for an unseen id, so the first record
                            // starts the sum from zero.
                            shortCountMap.put(actionId, (int) (shortCountMap.get(actionId) + count));
                        }
                    } else {
                        JSONObject storeAction = new JSONObject();
                        storeAction.put("i", action.optInt("i"));
                        storeAction.put("tm", action.optLong("tm"));
                        storeAction.put("v", action.optString("v"));
                        actions.put(storeAction);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int limit = shortCountMap.size();
        for (int i = 0; i < limit; i++) {
            try {
                JSONObject counter = new JSONObject();
                counter.put("i", shortCountMap.keyAt(i));
                counter.put("v", String.valueOf(shortCountMap.valueAt(i)));
                actions.put(counter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        limit = longCountMap.size();
        for (int i = 0; i < limit; i++) {
            try {
                JSONObject counter = new JSONObject();
                counter.put("i", longCountMap.keyAt(i));
                counter.put("v", longCountMap.valueAt(i).toString());
                actions.put(counter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return actions;
    }

    /**
     * Text that is not a valid long counts as 1; for example "x=abc" adds 1 to key "x".
     */
    private static long parseCount(String counter) {
        try {
            return Long.valueOf(counter);
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * A plain file sitting at the actions path is deleted. Files are uploaded in listing order,
     * and the loop stops after the sixth failed post; unsent files stay for the next run.
     */
    static void uploadActionFiles(Context context) {
        File actionsDir = context.getFileStreamPath("actions");
        if (actionsDir == null || !actionsDir.exists()) {
            return;
        } else if (!actionsDir.isDirectory()) {
            FileUtils.delete(actionsDir);
            return;
        }
        File[] files = actionsDir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        int failCount = 0;
        for (File file : files) {
            if (!uploadFile(context, file) && ++failCount > 5) {
                return;
            }
        }
    }

    /**
     * True only for ids strictly above 400000; StatisticService uses it to decide whether to
     * resend the last UU extra after saving an action.
     */
    public static boolean isCountAction(int actionId) {
        return actionId > 400000;
    }
}
