/*
 * Posts app notifications only while the screen is considered on: show queues each notification,
 * and onScreenOn drains the queue into NotificationManager. A screen receiver reports events to
 * the single instance, and the flag, queue and channel state are static, so every caller shares
 * them. Anything shown while the screen is off waits for the next screen-on event.
 */
package com.baidu.simeji.common.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.util.Pair;

import com.baidu.simeji.App;
import com.baidu.alredor.common.receivers.ScreenOnReceiver;
import com.baidu.alredor.util.DebugLog;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NotificationHelper implements ScreenOnReceiver.ScreenListener {

    private static NotificationHelper instance;
    /**
     * ConcurrentLinkedQueue lets show and the screen callbacks offer and poll without locks.
     */
    private static Queue<Pair<Integer, Notification>> pendingNotifications = new ConcurrentLinkedQueue<>();
    /**
     * Starts true so notifications post at once before any screen event arrives.
     */
    private static boolean screenOn = true;
    private static int maxPendingSize = 1000;
    private static boolean channelCreated = false;

    private NotificationHelper() {
    }

    @Override
    public final void onScreenOn() {
        screenOn = true;

        Context context = App.getInstance();
        // Polls until empty, so one drain posts everything queued while the screen was off, oldest
        // first.
        while (true) {
            Pair<Integer, Notification> p = pendingNotifications.poll();
            if (p == null) {
                break;
            }

            int id = p.first;
            Notification notification = p.second;

            // Each notification has its own try, so one failure does not stop the rest of the
            // queue.
            try {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // On Android O and later the channel is created once per process, on the
                        // first notification posted.
                        if (!channelCreated) {
                            NotificationChannel channel = new NotificationChannel("channel_1", "channel_name_1", NotificationManager.IMPORTANCE_DEFAULT);
                            channel.enableLights(true);
                            channel.setShowBadge(true);
                            notificationManager.createNotificationChannel(channel);
                            channelCreated = true;
                        }
                    }
                    notificationManager.notify(id, notification);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (DebugLog.DEBUG) {
            DebugLog.d("NotificationHelper", "ACTION_SCREEN_ON");
        }
    }

    @Override
    public final void onScreenOff() {
        screenOn = false;

        if (DebugLog.DEBUG) {
            DebugLog.d("NotificationHelper", "ACTION_SCREEN_OFF");
        }
    }

    @Override
    public final void onUserPresent() {
        // Only sets the flag; queued items wait for the next show call or screen-on event.
        screenOn = true;

        if (DebugLog.DEBUG) {
            DebugLog.d("NotificationHelper", "ACTION_USER_PRESENT");
        }
    }

    /**
     * Posts the notification now while the screen is on; otherwise it waits in the queue until the
     * screen turns on.
     */
    public static void show(int id, Notification notification) {
        // Once 1000 entries are waiting, the new notification is dropped rather than queued.
        if (pendingNotifications.size() < maxPendingSize) {
            pendingNotifications.offer(new Pair<>(id, notification));
        }
        if (screenOn) {
            // Immediate posts also go through the queue drain, so any leftovers are posted along
            // with the new one.
            getInstance().onScreenOn();
        }
    }

    public static ScreenOnReceiver.ScreenListener getInstance() {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper();
                }
            }
        }
        return instance;
    }
}
