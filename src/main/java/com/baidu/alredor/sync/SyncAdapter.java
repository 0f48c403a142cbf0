/*
 * Does the work of each system sync pass: it logs a sync event, runs default-keyboard checks and a
 * usage upload, then starts the scene and input-method statistic tasks in sequence in the
 * background. That chain runs asynchronously, so onPerformSync returns before it finishes. In
 * debug builds it also appends a timestamped line to a file in the external sync folder.
 */
package com.baidu.alredor.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import app.context.FeatureGate;

import com.baidu.global.lib.task.Task2;
import bolts.Task;
import com.baidu.simeji.App;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.settings.guide.GuideHelper;
import com.baidu.alredor.util.DebugLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class SyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Creates an instance of SyncAdapter.
     *
     * @param context The context which owns this instance.
     */
    public SyncAdapter(final Context context) {
        // Let the system auto-initialize the sync adapter
        super(context, true);
    }

    /**
     * Generic SyncAdapter method.
     *
     * @see AbstractThreadedSyncAdapter#onPerformSync(Account, Bundle, String, ContentProviderClient, SyncResult)
     */
    @Override
    public final void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        StatisticLogger.logEventById(101123);

        GuideHelper.logCheckStart();

        // 统计当前是否是非系统默认键盘
        GuideHelper.checkDefault(App.getInstance());
        StatisticUtil.uploadUsage(10);

        SyncLogger.writeSyncLog(App.getInstance(), "checkIfCurrentIme at ");
        ImeStatisticsTask   imeTask = new ImeStatisticsTask(App.getInstance());
        SceneStatisticTask  sceneTask  = new SceneStatisticTask(App.getInstance());
        // continueWith runs ImeStatisticsTask on the Bolts background executor once
        // SceneStatisticTask completes, whether it succeeded or failed.
        Task2.callInBackground(sceneTask).continueWith(imeTask, Task.BACKGROUND_EXECUTOR);
        // One update is counted for every pass, independent of what the background tasks later do.
        syncResult.stats.numUpdates++;

        if (DebugLog.DEBUG) {
            DebugLog.d(SyncUtils.TAG,"onPerformSync");
        }
        if (DebugLog.DEBUG) {
            WorkerThreadPool.getInstance().execute(new Runnable() {

                @Override
                public void run() {

                    // The timestamp is taken when the worker runs, which may be later than the
                    // sync itself.
                    String startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    String FOLDER_NAME = "sync";
                    File dir = ExternalStrageUtil.getExternalFilesDir(FeatureGate.appContext, FOLDER_NAME);
                    String fileName = "keyboard_oem_lite_sync.txt";
                    File file = new File(dir, fileName);
                    try {

                        // The file is created on first use; appendTextToFile then adds the entry
                        // with the append flag set, and any I/O error is only logged.
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        String msg = "System run" + " " + "perform_" + startTime + ";";
                        FileUtils.appendTextToFile(file.getPath(), msg.getBytes(), true);

                    } catch (Exception e) {
                        DebugLog.e(SyncUtils.TAG, e.getMessage());
                    }
                }
            });
        }
    }
}
