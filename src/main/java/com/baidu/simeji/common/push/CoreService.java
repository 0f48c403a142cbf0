package com.baidu.simeji.common.push;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.baidu.simeji.annotations.NoProguard;
import com.baidu.alredor.util.DebugLog;

@TargetApi(21)
@NoProguard
public class CoreService extends JobService {
    private static final long KEEP_ALIVE_INTERVAL = 4 * 60 * 60 * 1000;
    public static final boolean SWITCH = false;

    private int jobId = 13145;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        if (DebugLog.DEBUG) DebugLog.d("KeepLiveService", "onStartJob");
        startMsgService();
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        scheduleJob();
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If we get killed, after returning from here, restart
        scheduleJob();
        return START_REDELIVER_INTENT;
    }


    private void scheduleJob() {
    }

    public void startMsgService() {
    }
}
