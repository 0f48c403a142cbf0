/*
 * Smooths accelerometer readings into RotateManager.angles and reports a tilt angle in degrees to
 * the manager's OrientationListener.
 */
package com.baidu.alredor.theme.bitmap.rotation;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public final class AccelerometerListener implements SensorEventListener {

    final RotateManager rotateManager;

    public AccelerometerListener(RotateManager manager) {
        rotateManager = manager;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            final float alpha = 0.8f;
            // Low-pass filter: each step keeps 80% of the old value and takes 20% of the new
            // reading, e.g. from 0 a reading of 9.8 gives 1.96.
            rotateManager.angles[0] = alpha * rotateManager.angles[0] + (1 - alpha) * event.values[0];
            rotateManager.angles[1] = alpha * rotateManager.angles[1] + (1 - alpha) * event.values[1];
            rotateManager.angles[2] = alpha * rotateManager.angles[2] + (1 - alpha) * event.values[2];
        }
        // Tilt is atan of x over z in degrees, between -90 and 90, taken from the stored filtered
        // values, so events from other sensor types report the last angle again.
        double programAngleX = Math.toDegrees(Math.atan(rotateManager.angles[0] / rotateManager.angles[2]));
        double programAngleY = Math.toDegrees(Math.atan(rotateManager.angles[1] / rotateManager.angles[2]));
        if (rotateManager.listener != null) {
            rotateManager.listener.onAngleChanged((float) programAngleX);
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
