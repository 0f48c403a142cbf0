package app.base.common.handler;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The main thread handler of the theme code, and the fonts of the system by name.
 */
public final class LayoutModeChecker {

    private static final LayoutModeChecker INSTANCE = new LayoutModeChecker();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private static Map<String, Typeface> systemFonts;

    private LayoutModeChecker() {
    }

    public static LayoutModeChecker getInstance() {
        return INSTANCE;
    }

    public static Handler getHandler() {
        return HANDLER;
    }

    public void post(Runnable runnable) {
        HANDLER.post(runnable);
    }

    /**
     * The platform's own font table, or null where the platform does not expose it.
     */
    @SuppressWarnings("unchecked")
    public static synchronized Map<String, Typeface> getSystemFonts() {
        if (systemFonts == null) {
            try {
                Field field = Typeface.class.getDeclaredField("sSystemFontMap");
                field.setAccessible(true);
                systemFonts = (Map<String, Typeface>) field.get(null);
            } catch (Exception e) {
                return null;
            }
        }
        return systemFonts;
    }
}
