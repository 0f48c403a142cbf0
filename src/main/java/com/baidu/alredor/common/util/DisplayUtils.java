/*
 * Converts between dp, sp and px, with an optional per-model or per-resolution scale table for
 * enlarged dimensions. It also reports screen and window sizes, orientation, size class, and
 * navigation bar presence and height. Screen width and height are read once when the class loads,
 * from the context held by AppContextHolder, so that context has to be set before anything touches
 * this class. Real display size is used from API 17, and the navigation bar checks combine a
 * system resource, a system property read by reflection, and, for one brand, a secure setting.
 */
package com.baidu.alredor.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.baidu.alredor.AppContextHolder;
import com.baidu.alredor.util.DebugLog;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class DisplayUtils {

    static final Random random = new Random();
    /**
     * Fixed at class load from the display's real size on API 17 and later, so a later rotation or
     * display change is not reflected here.
     */
    public static final int screenWidth = getScreenWidth();
    public static final int screenHeight = getScreenHeight();

    /**
     * Keyed by exact Build.MODEL; getDeviceScale checks this table before the resolution table.
     */
    private static final Map<String, Float> deviceScales = new TreeMap<>();
    private static final Map<String, Float> resolutionScales;

    static {
        deviceScales.put("Nexus 5X", 2.93f);
        deviceScales.put("Nexus 6P", 3.87f);
        deviceScales.put("C2105", 1.3f);
    }

    static {
        resolutionScales = new TreeMap<>();
        resolutionScales.put("480*800", 1.3f);
        resolutionScales.put("800*480", 1.3f);
    }

    /**
     * Adding 0.5 before truncating rounds positive results, e.g. density 2.75 and 10 dp give 27.5
     * + 0.5, truncated to 28 px.
     */
    public static int dipToPx(Context context, float dipValue) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
                metrics);
        pixels += 0.5f; // for rounding
        return (int) pixels;
    }

    /**
     * 放大dimens用的值, 如果设备的scale>1则调用，==1也调用，
     * 如果需要返回和原值一样的，则用dipToPx代替
     */
    public static int dipToPxScaled(Context context, float dipValue) {
        // A table factor replaces display density entirely. For example, a model mapped to 2.93
        // turns 10 dp into 29.3 + 0.5, truncated to 29 px. Rounding is symmetric about zero, so
        // -10 dp gives -29.
        Float deviceScale = getDeviceScale(context);
        if (deviceScale != null) {
            float pixels = deviceScale * dipValue;
            if (dipValue >= 0) {
                pixels += 0.5f; // for rounding
            } else {
                pixels -= 0.5f;
            }
            return (int) pixels;
        }
        return dipToPx(context, dipValue);
    }

    /**
     * The resolution key is width*height in the current orientation, which is why both orders of
     * 480 by 800 appear in the table. Errors are logged and give null, as does a device matching
     * neither table.
     */
    private static Float getDeviceScale(Context context) {
        try {
            String model = Build.MODEL;
            Float scale = deviceScales.get(model);
            if (scale != null) {
                return scale;
            }
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            String resolution = metrics.widthPixels + "*" + metrics.heightPixels;
            scale = resolutionScales.get(resolution);
            if (scale != null) {
                return scale;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean hasDeviceScale() {
        return getDeviceScale(AppContextHolder.getContext()) != null;
    }

    /**
     * Same rounding as dipToPx, but through scaledDensity, so the user's font scale is applied.
     */
    public static int spToPx(Context context, float spValue) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
                metrics);
        pixels += 0.5f; // for rounding
        return (int) pixels;
    }

    public static float pxToSp(Context ctx, float pxValue) {
        return pxValue / ctx.getResources().getDisplayMetrics().scaledDensity;
    }

    public static float pxToDip(Context ctx, float pxValue) {
        return pxValue / ctx.getResources().getDisplayMetrics().density;
    }

    /**
     * Null, blank or malformed input gives 0 instead of an exception.
     */
    public static float parseFloatSafe(String value) {
        try {
            return Float.valueOf(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A trailing % takes a share of max and a trailing %p a share of maxP: 50% with max 300 gives
     * 150, and 25%p with maxP 800 gives 200. Any other value returns null, and a malformed number
     * before the suffix counts as 0.
     */
    public static Integer parsePercent(@NonNull String value, int max, int maxP) {
        if (value.endsWith("%")) {
            return Math.round(max * DisplayUtils.parseFloatSafe(value.substring(0, value.length() - 1)) / 100f);
        }
        if (value.endsWith("%p")) {
            return Math.round(maxP * DisplayUtils.parseFloatSafe(value.substring(0, value.length() - 2)) / 100f);
        }
        return null;
    }

    /**
     * Diagonal in inches from pixels divided by dpi per axis, e.g. 1080 by 1920 at 480 dpi gives
     * 2.25 and 4, so about 4.59. From API 17 the real size includes system bars.
     */
    public static float getScreenDiagonal(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float x = 0, y = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point realSize = new Point();
            windowManager.getDefaultDisplay().getRealSize(realSize);
            x = realSize.x / dm.xdpi;
            y = realSize.y / dm.ydpi;
        } else {
            x = dm.widthPixels / dm.xdpi;
            y = dm.heightPixels / dm.ydpi;
        }
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Physical size including system decorations on API 17 and later; before that, the size
     * available to the app.
     */
    @TargetApi(17)
    public static int getScreenWidth() {
        int sdk = Build.VERSION.SDK_INT;
        Display d = ((WindowManager) AppContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point screenSize = new Point();
        if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            d.getRealSize(screenSize);
        } else {
            d.getSize(screenSize);
        }
        return screenSize.x;
    }

    @TargetApi(17)
    public static int getScreenHeight() {
        int sdk = Build.VERSION.SDK_INT;
        Display d = ((WindowManager) AppContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point screenSize = new Point();
        if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            d.getRealSize(screenSize);
        } else {
            d.getSize(screenSize);
        }
        return screenSize.y;
    }

    /**
     * Size available to the app from getSize, or 0 when no WindowManager is returned.
     */
    public static int getWindowHeight() {
        WindowManager wm = (WindowManager) AppContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = new Point();
        if (wm != null) {
            wm.getDefaultDisplay().getSize(screenSize);
        }
        return screenSize.y;
    }

    public static int getWindowWidth() {
        WindowManager wm = (WindowManager) AppContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = new Point();
        if (wm != null) {
            wm.getDefaultDisplay().getSize(screenSize);
        }
        return screenSize.x;
    }

    public static boolean isLandscape(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return (configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * The masked size value is compared with >=, so both the large and xlarge classes count.
     */
    public static boolean isLargeScreen() {
        Context ctx = AppContextHolder.getContext();
        Configuration config = ctx.getResources().getConfiguration();
        return (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Requires the system configuration to allow a bar, then one brand is answered from its
     * gesture-navigation setting. Otherwise, on API 17 and later a bar is assumed when real and
     * usable heights differ; only a vertical difference counts. Older versions assume a bar when
     * there is neither a permanent menu key nor a back key.
     */
    public static boolean hasNavigationBar(Context context) {
        if (!hasNavigationBarConfig(context)) {
            return false;
        }

        if (Build.BRAND.equals("vivo")) {
            return !isGestureNavigationOn(context);
        }

        boolean hasNavigationBar = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            Display d = windowManager.getDefaultDisplay();

            Point realDisplaySize = new Point();
            Point displaySize = new Point();
            d.getSize(displaySize);
            d.getRealSize(realDisplaySize);
            hasNavigationBar = realDisplaySize.y != displaySize.y;
        } else {
            boolean menu = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            hasNavigationBar = !(menu || back);
        }
        return hasNavigationBar;
    }

    /**
     * Starts from the system bool config_showNavigationBar, false when absent, then lets the
     * qemu.hw.mainkeys property override it: 1 hides the bar, 0 shows it, and anything else keeps
     * the resource value. Reflection errors are logged and leave the resource value.
     */
    private static boolean hasNavigationBarConfig(Context cxt) {
        Resources res = cxt.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean show = id > 0 ? res.getBoolean(id) : false;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method m = c.getMethod("get", String.class);
            String prop = (String) m.invoke(c, "qemu.hw.mainkeys");
            if ("1".equals(prop)) {
                show = false;
            } else if ("0".equals(prop)) {
                show = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return show;
    }

    /**
     * Returns 0 when no WindowManager is available.
     */
    public static float getDensity(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        if (null != wm) {
            wm.getDefaultDisplay().getMetrics(metrics);
            return metrics.density;
        } else {
            return 0.0f;
        }

    }

    /**
     * API 17 and later use real metrics; API 14 to 16 call getRawWidth by reflection and fall back
     * to plain metrics on failure. Earlier versions return 0.
     */
    public static int getRealScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        int realWidth = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            realWidth = metrics.widthPixels;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Method e = Display.class.getMethod("getRawWidth");
                realWidth = ((Integer) e.invoke(display)).intValue();
            } catch (Exception e) {
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                realWidth = metrics.widthPixels;
            }
        }
        return realWidth;
    }

    /**
     * Any nonzero value of the secure setting counts as on; a missing setting or a read failure
     * counts as off.
     */
    private static boolean isGestureNavigationOn(Context context) {
        int gesture = 0;
        try {
            gesture = Settings.Secure.getInt(context.getContentResolver(), "navigation_gesture_on", 0);
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return gesture != 0;
    }

    /**
     * When config_showNavigationBar exists, visibility follows it with the mainkeys override,
     * which is read only on KitKat and later. Without that resource, a bar is assumed unless there
     * is a permanent menu key. The height is the system navigation_bar_height dimension, or 0 when
     * hidden or when that dimension is missing.
     */
    public static int getNavigationBarHeight(Context context) {
        boolean show = false;
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            show = resources.getBoolean(id);
            String sNavBarOverride = getMainKeysProperty();
            if ("1".equals(sNavBarOverride)) {
                show = false;
            } else if ("0".equals(sNavBarOverride)) {
                show = true;
            }
        } else {
            boolean hasMenu = ViewConfiguration.get(context).hasPermanentMenuKey();
            if (hasMenu) {
                show = false;
            } else {
                show = true;
            }
        }
        int height = 0;
        if (show) {
            Resources res = context.getResources();
            int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                height = res.getDimensionPixelSize(resourceId);
            }
        }
        return height;
    }

    /**
     * Returns null below KitKat or on any Throwable, which leaves the caller's resource-based
     * answer unchanged.
     */
    private static String getMainKeysProperty() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return null;
        }
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method m = c.getDeclaredMethod("get", String.class);
            m.setAccessible(true);
            return (String) m.invoke(null, "qemu.hw.mainkeys");
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
