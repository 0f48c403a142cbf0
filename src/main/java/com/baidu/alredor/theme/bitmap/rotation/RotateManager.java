/*
 * Drives tilt-based image switching from the accelerometer while the screen is on. start registers
 * a screen on/off receiver, clears the filtered values in angles, and starts a SensorController
 * with an AccelerometerListener that writes into angles and calls listener. The receiver stops the
 * sensor at screen off. At screen on it calls start again only when the current theme is an
 * enabled dynamic theme and the input view is shown. stop undoes both registrations; setIndex and
 * setLocked pass state to the listener only when it is a TiltStepListener.
 */
package com.baidu.alredor.theme.bitmap.rotation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorEventListener;
import android.os.PowerManager;

import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.theme.dynamic.DynamicThemeHost;
import com.baidu.alredor.util.DebugLog;

import app.context.InputMethodHelper;
import app.suggestion.InputViewRegistry;

public final class RotateManager {

    private SensorController sensorController;

    private ScreenReceiver receiver;
    private IntentFilter filter;

    private boolean registered;

    private Context context;

    /**
     * Filtered x, y and z acceleration, written by AccelerometerListener on each sensor event and
     * reset to zero by start.
     */
    public float[] angles = new float[3];
    public OrientationListener listener;

    private SensorEventListener sensorListener = new AccelerometerListener(this);

    public RotateManager(Context context) {
        this.context = context;
    }

    public final void start() {
        // With the screen off nothing is registered; the receiver is only registered by a start
        // made while the screen is on.
        if (isScreenOff(context)) {
            return;
        }

        // The registered flag keeps the receiver from being registered twice when start runs again
        // at screen on.
        if (!registered) {
            if (receiver == null) {
                receiver = new ScreenReceiver();
                filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_SCREEN_ON);
            }
            context.registerReceiver(receiver, filter);
            registered = true;
        }

        if (sensorController == null) {
            sensorController = new SensorController(context);
        }

        // Zeroing restarts the low-pass filter, so early readings build up from zero instead of
        // from old values.
        angles[0] = 0.0f;
        angles[1] = 0.0f;
        angles[2] = 0.0f;

        sensorController.start(sensorListener);
    }

    public final void stop() {
        if (sensorController != null) {
            sensorController.stop();
        }

        // Unregistering only when registered avoids the IllegalArgumentException that
        // unregisterReceiver throws for a receiver that is not registered.
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    private static boolean isScreenOff(Context context) {
        try {
            PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return !power.isScreenOn();
        } catch (Exception e) {
            // If the power service call fails, the screen is treated as on and start goes ahead.
            return false;
        }
    }

    public interface OrientationListener {
        void onAngleChanged(float angle);
    }

    /**
     * Sets the current image index on the tilt listener.
     *
     * @param index index of the image.
     */
    public final void setIndex(int index) {
        if (listener == null) {
            return;
        }
        if (listener instanceof TiltStepListener) {
            ((TiltStepListener) listener).index = index;
        }
    }

    public final void setLocked(boolean isLock) {
        if (listener == null) {
            return;
        }
        if (listener instanceof TiltStepListener) {
            ((TiltStepListener) listener).locked = isLock;
        }
    }

    public final class ScreenReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DebugLog.DEBUG) {
                DebugLog.d("RotateManager", "onReceive action = " + action);
            }
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Only the sensor stops; the receiver stays registered so that screen on can
                // restart it.
                if (sensorController != null) {
                    sensorController.stop();
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                ThemeApi currentTheme = ThemeManager2.getInstance().currentTheme;
                if (currentTheme == null) {
                    return;
                }
                if (currentTheme instanceof DynamicThemeHost &&
                        ((DynamicThemeHost) currentTheme).isDynamicEnabled()) {
                    InputMethodHelper controller = InputViewRegistry.getInstance().controller;
                    if (controller != null && controller.isInputViewShown()) {
                        start();
                    }
                }
            }
        }
    }
}
