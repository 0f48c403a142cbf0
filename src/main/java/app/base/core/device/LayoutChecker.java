/*
 * Reports whether the device is foldable by asking the application context's package manager for
 * the hinge angle sensor feature, and answers false when there is no context or no package
 * manager.
 */
package app.base.core.device;

import android.content.Context;
import android.content.pm.PackageManager;

import com.baidu.alredor.AppContextHolder;

/**
 * Foldable devices report a hinge angle sensor.
 */
public final class LayoutChecker {

    private static final String FEATURE_SENSOR_HINGE_ANGLE = "android.hardware.sensor.hinge_angle";

    private LayoutChecker() {
    }

    public static boolean isFoldable() {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        return pm != null && pm.hasSystemFeature(FEATURE_SENSOR_HINGE_ANGLE);
    }
}
