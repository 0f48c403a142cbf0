package com.zalbetia.plutus.business.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

import com.baidu.alredor.adapter.plutus.IPlutusMessage;
import com.baidu.alredor.adapter.plutus.PlutusAdapter;
import com.facemoji.router.RouterManager;
import com.facemoji.router.latin.LatinConnection;
import com.zalbetia.plutus.business.BusinessGlobals;
import com.zalbetia.plutus.config.ConfigHolder;

/**
 * What the module asks of the host keyboard: every order goes through the messenger the host
 * registered with PlutusAdapter (PlutusOrders names them), and gives null while none is.
 */
public final class BusinessData {
    /** Characters read around the cursor. */
    private static final int TEXT_AROUND_CURSOR = 1000;

    private BusinessData() {
    }

    public static Object invoke(String order, Object... params) {
        IPlutusMessage messenger = PlutusAdapter.getAdHostProxy();
        if (messenger == null || !PlutusAdapter.ENABLE) {
            return null;
        }
        return messenger.sendMessage(order, null, params);
    }

    public static Object invokeOrder(String order, Object... params) {
        return invoke(order, params);
    }

    public static Object get(String order, Object... params) {
        return invoke(order, params);
    }

    public static Object query(String order, Object... params) {
        return invoke(order, params);
    }

    /**
     * Statistics are recorded by the host: an id, with a value or without one (null).
     */
    public static void logEvent(int id, String value) {
        invoke("plutus_order_statistic", id, value);
    }

    public static void logMetric(int id, String value) {
        invoke("plutus_order_statistic", id, value);
    }

    public static void reportEvent(int id, String value) {
        invoke("plutus_order_statistic", id, value);
    }

    public static void track(int id, String value) {
        invoke("plutus_order_statistic", id, value);
    }

    public static String getLanguage(Context context) {
        return (String) invoke("plutus_order_get_kb_lang", context);
    }

    public static LatinConnection getLatinConnection() {
        return RouterManager.getInstance().getLatinConnection();
    }

    /**
     * The text before (or after) the cursor, "" when there is none.
     */
    public static String getTextAroundCursor(boolean before) {
        Object text = invoke(before ? "plutus_order_get_text_before_cursor" : "plutus_order_get_text_after_cursor",
                TEXT_AROUND_CURSOR, 0);
        return text == null ? "" : text.toString();
    }

    public static int getKeyboardY() {
        return ConfigHolder.getConfig().getKeyboardY();
    }

    /**
     * The height above the keyboard, where the suggestion panel is shown over the app.
     */
    public static int getGpSugSuperHeight() {
        int keyboardY = getKeyboardY();
        return keyboardY > 0 ? keyboardY : getScreenHeight();
    }

    public static int getScreenHeight() {
        DisplayMetrics metrics = BusinessGlobals.application.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * The device shows a navigation bar: the system says so, or it has no menu key.
     */
    public static boolean hasNavigationBar() {
        Resources resources = BusinessGlobals.application.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return resources.getBoolean(id);
        }
        return !ViewConfiguration.get(BusinessGlobals.application).hasPermanentMenuKey();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The user restricted background data (data saver), so no request is made for suggestions.
     */
    public static boolean isRestricted(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null && manager.isActiveNetworkMetered()
                && manager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }
}
