/*
 * Picks and opens the promotional operation entry whose time window contains the current time,
 * with everything stored per device region. Server JSON saved by saveServerInfo lives in the
 * multi-process cache. getCurrentOperation parses it lazily into the static operationCache, and
 * refreshCurrentOperation re-parses it and replaces the cached entry. Every stored key ends with
 * the region system property, so each region keeps its own server info, version, click count and
 * gif flag. openOperation either shows the entry's URL in a browser or fires its app intent, and
 * shows a toast when it can do neither.
 */
package com.baidu.simeji.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.simeji.App;
import com.baidu.simeji.common.cache.AlredorMultiCache;
import com.baidu.alredor.common.util.RegionUtil;
import com.baidu.simeji.inputview.candidate.data.OperationInfoBean;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.android.inputmethod.latin.utils.CollectionUtils;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.baidu.alredor.util.DebugLog;

public final class OperationUtils {
    /**
     * Shared fallback returned when the parsed list has entries but none is active now; the same
     * instance is handed out every time, so any change to it is seen by every caller.
     */
    public static OperationInfoBean defaultOperation = new OperationInfoBean();
    /**
     * Maps the region map key to the parsed operation; a null value can be stored by
     * getCurrentOperation, and a stored null counts as a miss, so the next call parses again.
     */
    private static Map<String, OperationInfoBean> operationCache = new HashMap();

    /**
     * Redirect type 1 opens the browser URL and type 2 launches the app intent; any other type, a
     * null context or a null bean does nothing.
     */
    public static void openOperation(Context context, OperationInfoBean operationInfoBean) {
        if (context != null && operationInfoBean != null) {
            if (operationInfoBean.getRedirectType() == 1) {
                if (context == null || operationInfoBean == null) {
                    return;
                }
                String browserUrl = operationInfoBean.getBrowserUrl();
                // A null or empty URL gets a toast and no activity start.
                if (TextUtils.isEmpty(browserUrl)) {
                    ToastManager.getInstance().showToast(R.string.operation_can_not_invalid_link, Toast.LENGTH_SHORT);
                    return;
                }
                Intent intent;
                try {
                    intent = new Intent("android.intent.action.VIEW");
                    // NEW_TASK is required when starting an activity from a context that is not an
                    // Activity, such as the application context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(browserUrl));
                    // Targets the stock browser component directly; if that component is absent,
                    // startActivity throws and control falls into the catch below.
                    intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                    context.startActivity(intent);
                } catch (Exception e) {
                    // Stock browser missing: let the system pick a handler
                    try {
                        intent = new Intent("android.intent.action.VIEW");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(browserUrl));
                        context.startActivity(intent);
                    } catch (Exception fallbackError) {
                        // The failure is only logged, so the user sees nothing when no handler
                        // exists.
                        DebugLog.e("OperationUtils", fallbackError.getMessage());
                    }
                }
            } else if (operationInfoBean.getRedirectType() == 2 && !launchAppIntent(context, operationInfoBean)) {
                // Reached for redirect type 2 when launchAppIntent returns false, meaning the
                // intent string was empty or the start threw.
                ToastManager.getInstance().showToast(R.string.operation_can_not_find_installed_app, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Returns true only when an intent built from the getAppIntent URI starts without throwing.
     */
    private static boolean launchAppIntent(Context context, OperationInfoBean operationInfoBean) {
        boolean launched = false;
        if (context != null && operationInfoBean != null) {
            if (!TextUtils.isEmpty(operationInfoBean.getAppIntent())) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(operationInfoBean.getAppIntent()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    launched = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // The error flag is written to multi-process preferences so other processes
                    // can read it; launched is still false here, so the method returns false.
                    AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "operation_icon_clicked_error", true);
                    return launched;
                }
                return launched;
            }
        }
        return false;
    }

    private static String getServerInfoKey() {
        return "operation_server_info_" + RegionUtil.getSystemProperty("ro.miui.region", "");
    }

    public static String getServerInfo() {
        return AlredorMultiCache.getString(getServerInfoKey(), "");
    }

    public static void saveServerInfo(String serverInfo) {
        AlredorMultiCache.saveString(getServerInfoKey(), serverInfo);
    }

    /**
     * An empty stored info clears the cache; otherwise the chosen entry replaces all cached
     * entries, while a null result from bad JSON or an empty list leaves the cache unchanged.
     */
    public static void refreshCurrentOperation() {
        if (operationCache == null) {
            operationCache = new HashMap();
        }
        String serverInfo = getServerInfo();
        if (TextUtils.isEmpty(serverInfo)) {
            operationCache.clear();
            return;
        }
        OperationInfoBean activeOperation = findActiveOperation(serverInfo);
        if (activeOperation != null && operationCache != null) {
            String currentMapKey = getCurrentMapKey();
            operationCache.clear();
            operationCache.put(currentMapKey, activeOperation);
        }
    }

    @Nullable
    private static OperationInfoBean findActiveOperation(String serverInfo) {
        OperationInfoBean operationInfoBean = null;
        List arrayList = new ArrayList();
        if (!TextUtils.isEmpty(serverInfo)) {
            try {
                arrayList = (List) new Gson().fromJson(serverInfo, new TypeToken<List<OperationInfoBean>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        if (!CollectionUtils.isEmpty(arrayList)) {
            for (OperationInfoBean candidate : (List<OperationInfoBean>) arrayList) {
                // Divides by 1000 so now is in epoch seconds, the unit the begin and end times are
                // compared in.
                long currentTimeMillis = System.currentTimeMillis() / 1000;
                if (currentTimeMillis >= candidate.getBeginTime() && currentTimeMillis <= candidate.getEndTime()) {
                    operationInfoBean = candidate;
                    break;
                }
            }
            if (operationInfoBean == null) {
                operationInfoBean = defaultOperation;
            }
        }
        return operationInfoBean;
    }

    @Nullable
    public static OperationInfoBean getCurrentOperation() {
        if (operationCache == null) {
            operationCache = new HashMap();
        }
        String currentMapKey = getCurrentMapKey();
        OperationInfoBean operationInfoBean = operationCache.get(currentMapKey);
        if (operationInfoBean != null) {
            return operationInfoBean;
        }
        operationInfoBean = findActiveOperation(getServerInfo());
        operationCache.put(currentMapKey, operationInfoBean);
        return operationInfoBean;
    }

    @NonNull
    private static String getCurrentMapKey() {
        return "operation_map_key_" + RegionUtil.getSystemProperty("ro.miui.region", "");
    }

    private static String getServerVersionKey() {
        return "operation_server_version_" + RegionUtil.getSystemProperty("ro.miui.region", "");
    }

    public static void saveServerVersion(String version) {
        AlredorMultiCache.saveString(getServerVersionKey(), version);
    }

    public static String getServerVersion() {
        return AlredorMultiCache.getString(getServerVersionKey(), "");
    }

    public static String getIconClickTimesKey() {
        return "operation_icon_click_times_" + RegionUtil.getSystemProperty("ro.miui.region", "");
    }

    /**
     * Reads the stored count (0 when absent) and saves count + 1 under the region key.
     */
    public static void increaseIconClickTimes() {
        String iconClickTimesKey = getIconClickTimesKey();
        AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), iconClickTimesKey, getIconClickTimes() + 1);
    }

    private static int getIconClickTimes() {
        String iconClickTimesKey = getIconClickTimesKey();
        return AlredorMultiProcessPreference.getIntPreference(App.getInstance(), iconClickTimesKey, 0);
    }

    public static String getIconShowTimesKey() {
        return "operation_icon_show_times_" + RegionUtil.getSystemProperty("ro.miui.region", "");
    }

    public static void setGifShown(boolean shown) {
        AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "operation_gif_show_" + RegionUtil.getSystemProperty("ro.miui.region", ""), shown);
    }

    /**
     * Returns milliseconds. The active entry's period is read as minutes, so period 30 gives 30 *
     * 60000 = 1800000. A missing id, a non-positive period, or a window that doesn't contain now
     * gives 14400000, which is four hours.
     */
    public static long getIconRefreshPeriod() {
        OperationInfoBean currentOperation = getCurrentOperation();
        if (currentOperation != null && currentOperation.getId() != null) {
            long currentTimeMillis = System.currentTimeMillis() / 1000;
            // The window is checked again because a cached entry may have expired after it was
            // chosen.
            if (currentTimeMillis >= currentOperation.getBeginTime() && currentTimeMillis <= currentOperation.getEndTime()) {
                long period = currentOperation.getPeriod();
                if (period > 0) {
                    return period * 60000;
                }
                return 14400000;
            }
        }
        return 14400000;
    }

    /**
     * True only when the current entry has an id, its showPoint is not 1, the
     * operation_icon_is_show preference is true (default false), and this region's click count is
     * still 0 or below.
     */
    public static boolean shouldShowIcon() {
        OperationInfoBean currentOperation = getCurrentOperation();
        if (currentOperation == null || currentOperation.getId() == null || currentOperation.getShowPoint() == 1 || !AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "operation_icon_is_show", false)) {
            return false;
        }
        return getIconClickTimes() <= 0;
    }

    /**
     * Joins server version, region and id with '|', so version v2, region x and id 7 give
     * "v2|x|7"; a null bean returns null.
     */
    public static String getOperationKey(@NonNull OperationInfoBean operationInfoBean) {
        if (operationInfoBean == null) {
            return null;
        }
        return getServerVersion() + "|" + RegionUtil.getSystemProperty("ro.miui.region", "") + "|" + operationInfoBean.getId();
    }
}
