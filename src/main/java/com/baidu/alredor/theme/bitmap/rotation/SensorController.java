/*
 * Registers one listener for the default accelerometer at game rate and unregisters it again;
 * start returns true only when registration succeeds.
 */
package com.baidu.alredor.theme.bitmap.rotation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.baidu.alredor.util.DebugLog;

public final class SensorController {

    private Context context;
    private SensorManager manager;
    private SensorEventListener listener = null;

    public SensorController(Context context) {
        this.context = context;
    }

    public final boolean start(SensorEventListener listener) {
        if (listener == null) {
            return false;
        }
        // A previous registration is removed first, so at most one listener is registered through
        // this controller.
        if (manager != null) {
            stop();
        }
        this.listener = listener;

        manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (manager == null) {
            return false;
        }

        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // With no accelerometer, start returns false but manager stays set, so a later stop still
        // calls unregisterListener.
        if (sensor == null) {
            return false;
        }

        try {
            manager.registerListener(SensorController.this.listener, sensor, SensorManager.SENSOR_DELAY_GAME);
            if (DebugLog.DEBUG) {
                DebugLog.d("SensorController", " start sensor OK");
            }
        } catch (Throwable thr) {
            DebugLog.e("SensorController", "registerListener ACCELEROMETER error", thr);
            manager = null;
            return false;
        }

        return true;
    }

    public final void stop() {
        if (manager != null) {
            try {
                manager.unregisterListener(listener);
                if (DebugLog.DEBUG) {
                    DebugLog.d("SensorController", " stop sensor OK");
                }
            } catch (Throwable t) {
                DebugLog.e("SensorController", "stop error", t);
            }
            // Clearing manager makes repeated stop calls do nothing.
            manager = null;
        }
    }
}
