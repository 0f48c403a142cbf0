/*
 * An IntentService that, each time it handles an intent, re-arms an alarm to start itself again
 * after the icon refresh period, forming a repeating cycle.
 */
package com.baidu.simeji.common.push;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.baidu.simeji.util.OperationUtils;

public class OperationService extends IntentService {

    public OperationService() {
        super("OperationService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        OperationInfoManager.getInstance();
        try {
            long interval = OperationUtils.getIconRefreshPeriod();
            AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            Intent internalIntent = new Intent(this, OperationService.class);
            // FLAG_CANCEL_CURRENT together with cancel() drops any alarm already pending for this
            // service, so at most one stays armed.
            PendingIntent operationService = PendingIntent.getService(this, 0, internalIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            manager.cancel(operationService);
            // ELAPSED_REALTIME counts from boot and does not wake the device; the period is added
            // as milliseconds. Any failure is printed and ends the cycle until the service is
            // started again.
            manager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, operationService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
