/*
 * Each test starts the program, drives one push component by hand through its entry point
 * (startCommand and onStartJob, onHandleIntent, PendingIntent.send, onReceive), and then reads
 * what it left in Robolectric's shadowed system services: the JobScheduler's pending jobs, the
 * AlarmManager's scheduled alarms, the queue of started services and the posted notifications. No
 * UI is involved. The twelve-hour alarm test also waits on a network request to StandInServer,
 * whose answer fills EggsDataManager's map off the test thread.
 */
package com.baidu.simeji.common.push;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.baidu.simeji.egg.EggsDataManager;
import com.zalbetia.R;
import com.zalbetia.standin.StandInServer;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push process's scheduling: CoreService schedules its job and starts MessageService,
 * OperationService re-arms its alarm, and the guide's reminder alarms post their notifications.
 */
@RunWith(HostRunner.class)
public class PushSchedulerTest {

    @Test
    public void coreServiceSchedulesItselfAndStartsMessages() {
        ProgramStart.startAll();
        Application app = RuntimeEnvironment.getApplication();
        // create() runs onCreate and startCommand(0, 1) runs onStartCommand with flags 0 and start
        // id 1, so the job must already be scheduled when the builder returns.
        CoreService core = Robolectric.buildService(CoreService.class).create().startCommand(0, 1).get();
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        // This must be exactly one pending job, so a second schedule made during the start or by
        // the service fails here.
        assertEquals(1, jobs.size());
        // 4 * 60 * 60 * 1000 = 14,400,000 ms, a four-hour period.
        assertEquals(4 * 60 * 60 * 1000L, jobs.get(0).getIntervalMillis());
        // Draining the started-service queue leaves only what onStartJob starts. Otherwise an
        // earlier start request would be read first below.
        while (shadowOf(app).getNextStartedService() != null) {
            // the start's own requests
        }
        // This runs the job by hand with null JobParameters, bypassing the scheduler.
        core.onStartJob(null);
        // getNextStartedService returns null on an empty queue, so if onStartJob starts nothing
        // this fails with a NullPointerException rather than an assertion.
        assertEquals(MessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void operationServiceRearmsItsAlarm() {
        ProgramStart.startAll();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, OperationService.class);
        OperationService service = Robolectric.buildService(OperationService.class, intent).create().get();
        // Calling onHandleIntent directly runs the service's work synchronously on the test thread
        // instead of through a start request.
        service.onHandleIntent(intent);
        boolean armed = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // An alarm counts only if it has a PendingIntent whose saved intent names
            // OperationService as its component class. Alarms with no operation, or with an
            // action-only intent, are skipped.
            armed |= alarm.operation != null && shadowOf(alarm.operation).getSavedIntent().getComponent() != null
                    && OperationService.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        assertTrue(armed);
    }

    @Test
    public void twelveHourAlarmMakesItsRequests() throws Exception {
        ProgramStart.startAll();
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.get();
        // The request count is taken before firing, so the final check demands exactly one new
        // /getEggList request, whatever the start sent.
        int asked = server.received("/getEggList").size();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Only alarms whose saved intent carries the "NetworkUtils.AlarmReceiver" action are
            // fired. Each must repeat every 12 hours (43,200,000 ms).
            if (alarm.operation != null && "NetworkUtils.AlarmReceiver".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                assertEquals(AlarmManager.INTERVAL_HOUR * 12, alarm.getIntervalMs());
                // send() delivers the broadcast. The idleMainLooper call below then lets the
                // receiver run.
                alarm.operation.send();
            }
        }
        ShadowLooper.idleMainLooper();
        // The request completes asynchronously, so this polls up to 100 × 50 ms = 5 s for the
        // "birthday" entry.
        for (int i = 0; i < 100 && !EggsDataManager.getInstance().eggs.containsKey("birthday"); i++) {
            Thread.sleep(50);
        }
        assertEquals(asked + 1, server.received("/getEggList").size());
        assertTrue(EggsDataManager.getInstance().eggs.containsKey("birthday"));
    }

    @Test
    public void reminderAlarmsPostNotificationsOnce() {
        ProgramStart.startAll();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver is instantiated and called directly, so no manifest registration or
        // broadcast delivery is needed.
        WakeupBroadcastReceiver receiver = new WakeupBroadcastReceiver();
        receiver.onReceive(app, new Intent("com.baidu.simeji.common.push.ACTION_SHOW_NOTIFICATION_NOT_ENABLE"));
        receiver.onReceive(app, new Intent("com.baidu.simeji.common.push.ACTION_SHOW_NOTIFICATION_NOT_CURRENT"));
        ShadowLooper.idleMainLooper();
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Two notifications are expected, one per reminder action.
        assertEquals(2, posted.size());
        // The titles are concatenated so the checks below hold whatever order the notifications
        // are returned in.
        String titles = "";
        for (Notification notification : posted) {
            titles += shadowOf(notification).getContentTitle();
            // On the channel that NotificationHelper creates.
            assertEquals("channel_1", notification.getChannelId());
        }
        assertTrue(titles.contains(app.getString(R.string.notification_step1_title)));
        assertTrue(titles.contains(app.getString(R.string.notification_step2_title)));
        // Each reminder shows once.
        receiver.onReceive(app, new Intent("com.baidu.simeji.common.push.ACTION_SHOW_NOTIFICATION_NOT_ENABLE"));
        // The count stays at 2 after the repeated NOT_ENABLE action, so the second delivery posted
        // nothing.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
    }
}
