/*
 * A JobService that, when started as a plain service, schedules itself as a periodic job and, on
 * each job run, starts MessageService. When the system stops a job early, it reschedules and asks
 * for a retry.
 */
package com.baidu.simeji.common.push;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.baidu.simeji.annotations.NoProguard;
import com.baidu.alredor.util.DebugLog;

@TargetApi(21)
@NoProguard
public class CoreService extends JobService {
    /**
     * 4 × 60 × 60 × 1000 = 14,400,000 ms, a four-hour period.
     */
    private static final long KEEP_ALIVE_INTERVAL = 4 * 60 * 60 * 1000;
    public static final boolean SWITCH = false;

    private int jobId = 13145;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        if (DebugLog.DEBUG) DebugLog.d("KeepLiveService", "onStartJob");
        startMsgService();
        // Returning false tells JobScheduler the work is already finished, since starting the
        // service is all the job does.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        scheduleJob();
        // Returning true asks the system to reschedule the interrupted job.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If we get killed, after returning from here, restart
        scheduleJob();
        return START_REDELIVER_INTENT;
    }


    private void scheduleJob() {
        JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The fixed job id means each call replaces any job already scheduled under that id
        // instead of adding another.
        scheduler.schedule(new JobInfo.Builder(jobId, new ComponentName(this, CoreService.class))
                .setPeriodic(KEEP_ALIVE_INTERVAL).build());
    }

    public void startMsgService() {
        startService(new Intent(this, MessageService.class));
    }
}
