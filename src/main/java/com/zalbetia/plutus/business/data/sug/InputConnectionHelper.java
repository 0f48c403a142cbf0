package com.zalbetia.plutus.business.data.sug;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.alredor.adapter.plutus.Utils;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.facemoji.router.latin.LatinConnection;
import com.zalbetia.plutus.business.BusinessGlobals;
import com.zalbetia.plutus.business.data.BusinessData;
import com.zalbetia.plutus.business.data.sug.model.SugItem;

import java.util.List;

/**
 * The suggestion panel's access to the editor (through the host's connection) and to the apps
 * and pages the suggestions open.
 */
public final class InputConnectionHelper {
    /** Items marked limited that one list shows at most, unless the server sets another number. */
    private static final int DEFAULT_LIMITED_MAX = 2;

    private InputConnectionHelper() {
    }

    public static String getText(boolean beforeCursor) {
        return BusinessData.getTextAroundCursor(beforeCursor);
    }

    public static String getEditorText(boolean beforeCursor) {
        return getText(beforeCursor);
    }

    /**
     * What the user typed as the query: the text before the cursor.
     */
    public static String getTypedText() {
        return getText(true);
    }

    public static String getCurrentInput() {
        return getTypedText();
    }

    public static void commitText(String text) {
        LatinConnection connection = BusinessData.getLatinConnection();
        if (connection != null && text != null) {
            connection.commitText(text);
        }
    }

    /**
     * Types text into the editor, in place of its content when replace is set, and sends Enter
     * after it when enter is set.
     */
    public static void inputText(String text, boolean replace, boolean enter) {
        LatinConnection connection = BusinessData.getLatinConnection();
        if (connection == null) {
            return;
        }
        if (replace) {
            connection.cleanEditText();
        }
        connection.commitText(text);
        if (enter) {
            BusinessData.invoke("plutus_order_send_key_code", 10, -1, -1, false);
        }
    }

    public static int getLimitedMax() {
        return AlredorMultiProcessPreference.getIntPreference(BusinessGlobals.application,
                "key_cfg_sug_limited_max", DEFAULT_LIMITED_MAX);
    }

    public static void setItemType(List<SugItem> items, int type) {
        if (items == null) {
            return;
        }
        for (SugItem item : items) {
            if (item != null) {
                item.type = type;
            }
        }
    }

    /**
     * Suggestions are not offered in this keyboard's own app, nor in the apps the server lists.
     */
    public static boolean isPackageAllowed(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        Application application = BusinessGlobals.application;
        if (application != null && packageName.equals(application.getPackageName())) {
            return false;
        }
        String blocked = AlredorMultiProcessPreference.getStringPreference(application,
                "key_gp_sug_blocked_packages", "");
        for (String name : blocked.split(",")) {
            if (packageName.equals(name.trim())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The ad-suggestion/tracking service is absent, so tracking is never available.
     */
    public static boolean isTrackingAvailable() {
        return false;
    }

    public static boolean canTrack() {
        return isTrackingAvailable();
    }

    /**
     * The ad-suggestion/tracking service is absent, so the items' tracking urls are not hit.
     */
    public static void trackItems(List<SugItem> items) {
    }

    /**
     * The ad-suggestion/tracking service is absent: there is no proxy check, so no proxy is
     * reported.
     */
    public static boolean isProxyActive() {
        return false;
    }

    /**
     * A tracking url with the module's version and channel.
     */
    public static String formatUrl(String url) {
        return Utils.appendSdkInfo(url);
    }

    /**
     * Opens the item's deeplink in its app, or the url in any app that takes it; the market page
     * of the app when nothing does. The click itself is reported by the caller, not here.
     */
    public static void openDeeplink(Application application, SugItem item, boolean track) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(item.packageName)) {
            intent.setPackage(item.packageName);
        }
        try {
            application.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openUrl(application, "market://details?id=" + item.packageName);
        }
    }

    public static void openUrl(Application application, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            application.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app takes the url
        }
    }

    public static boolean isNightMode(Configuration configuration) {
        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static int getColor(Context context, int colorId) {
        return context.getResources().getColor(colorId);
    }
}
