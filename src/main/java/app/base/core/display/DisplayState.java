/*
 * Keeps one shared holder of the display's width, height, density and orientation. Every current()
 * call refreshes it from the application context's resources and returns the same object.
 */
package app.base.core.display;

import android.content.Context;
import android.util.DisplayMetrics;

import com.baidu.alredor.AppContextHolder;

/**
 * The size, density and orientation of the display, read again each time current() is asked.
 */
public final class DisplayState {

    private static final DisplayState INSTANCE = new DisplayState();

    public int widthPixels;
    public int heightPixels;
    public float density;
    public int orientation;

    private DisplayState() {
    }

    public static DisplayState current() {
        Context context = AppContextHolder.getContext();
        // Without a context the holder keeps the values of the last refresh, or zeros and 0.0 if
        // no refresh has happened yet.
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            synchronized (INSTANCE) {
                INSTANCE.widthPixels = metrics.widthPixels;
                INSTANCE.heightPixels = metrics.heightPixels;
                INSTANCE.density = metrics.density;
                INSTANCE.orientation = context.getResources().getConfiguration().orientation;
            }
        }
        return INSTANCE;
    }
}
