/*
 * Routes intents to StatisticService. onReceive re-targets the received intent to the service on a
 * background task. startStatisticService re-targets a caller's intent, tags it with a
 * statistic_action extra and starts the service directly. Both modify and reuse the intent they
 * are given instead of building a new one.
 */
package com.baidu.simeji.common.statistic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.global.lib.task.Task2;
import com.baidu.alredor.util.DebugLog;

import java.util.concurrent.Callable;
import com.baidu.alredor.common.statistic.StatisticService;

public class StatisticReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // startService is called from a background task, so onReceive returns without waiting for
        // it.
        Task2.callInBackground(new Callable<Object>() {
            @Override
            public final Object call() {
                if (context != null && intent != null) {
                    intent.setClass(context, StatisticService.class);
                    context.startService(intent);
                }
                return null;
            }
        });
    }

    public static void startStatisticService(Context context, String action, Intent intent) {
        if (context != null) {
            // A null context does nothing. A failure to start the service is logged and dropped,
            // so the caller gets no signal.
            try {
                intent.setClass(context, StatisticService.class);
                intent.putExtra("statistic_action", action);
                context.startService(intent);
            } catch (Exception e) {
                DebugLog.e(e.toString());
            }
        }
    }
}
