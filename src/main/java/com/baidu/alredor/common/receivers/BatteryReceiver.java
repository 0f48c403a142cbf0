/*
 * Broadcast receiver that, on any intent it receives, reads the current sticky battery status and
 * tells every registered listener whether the device is charging or full. The listener set is
 * static, so it is shared by all instances of this receiver and kept for the life of the process.
 */
package com.baidu.alredor.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.baidu.alredor.util.DebugLog;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class BatteryReceiver
        extends BroadcastReceiver {

    /**
     * A copy-on-write set lets the loop in onReceive walk a stable snapshot while addListener runs
     * on another thread.
     */
    private static Set<BatteryListener> listeners = new CopyOnWriteArraySet<>();

    public static void addListener(BatteryListener listener) {
        listeners.add(listener);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            // Sticky broadcast: registering a null receiver returns the last battery status
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = context.getApplicationContext().registerReceiver(null, intentFilter);
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery also counts as charging; a missing status extra gives -1, which
            // reports not charging.
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
            for (BatteryListener listener : listeners) {
                listener.onChargingChanged(isCharging);
            }
            if (DebugLog.DEBUG) {
                DebugLog.d("BatteryReceiver", "isCharging:" + isCharging);
            }
        } catch (Throwable e) {
            // Any failure, such as a null sticky intent, is only logged, and listeners are not
            // told anything for that broadcast.
            DebugLog.e("BatteryReceiver", e.toString());
        }
    }

    public interface BatteryListener {
        void onChargingChanged(boolean charging);
    }
}
