/*
 * Finds the user's country and province, stores them, and turns on mixed-language input for one
 * area. requestArea checks the network, an in-flight flag and the stored values, then fetches a
 * JSON reply on a worker thread. It saves country and province in multi-process preferences and
 * calls applyAreaSettings, which reads the saved country back. getCurrentArea, getAreaCountry and
 * hasCachedArea read the same keys, so a value saved here is visible to other processes.
 * getSubtypeParams builds a string from the names of the current input subtypes.
 */
package com.baidu.simeji.util;

import android.os.Build;
import android.support.annotation.MainThread;
import android.text.TextUtils;

import com.baidu.alredor.AppContextHolder;
import com.baidu.alredor.ServerConfig;
import com.baidu.simeji.common.data.impl.fetchers.ServerJsonConverter;
import com.baidu.simeji.common.data.impl.fetchers.UrlFetcher;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.util.RegionUtil;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.alredor.inputmethod.subtype.SubtypeConstants;
import com.baidu.alredor.inputmethod.subtype.SubtypeGroup;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.appcontext.AppContextProvider;
import com.baidu.alredor.common.util.XiaomiDeviceUtil;
import debug.DebugConfig;

import java.util.Locale;

import org.json.JSONObject;
import com.baidu.alredor.util.DebugLog;

public final class AreaUtils {
    public static final String PREF_KEY_CURRENT_AREA = "key_current_area";
    public static final String PREF_KEY_CURRENT_PROVINCE = "key_current_province";
    public static final String PREF_KEY_NEED_AUTO_OPEN = "key_need_auto_open_mixed_input";
    /**
     * Set on the main thread before the fetch is queued and cleared by the worker when it
     * finishes, whether or not the fetch succeeded, so repeat calls during a fetch return early.
     */
    static boolean isRequestingArea;


    public AreaUtils() {
    }

    @MainThread
    public static void requestArea() {
        // In debug builds on the matching device family, the system region property is saved as
        // the area, even if it is empty, and then applied. hasCachedArea also needs a province, so
        // this step alone does not stop the fetch below.
        if (DebugConfig.isEnabled() && XiaomiDeviceUtil.isXiaomi()) {
            String currentArea = RegionUtil.getSystemProperty("ro.miui.region", "");
            AlredorMultiProcessPreference.saveStringPreference(AppContextProvider.Holder.getInstance().getContext(), PREF_KEY_CURRENT_AREA, currentArea);
            applyAreaSettings();
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        if (isRequestingArea) {
            return;
        }
        // Only a stored pair of country and province ends the request here; a stored country
        // without a province still leads to a fetch.
        if (hasCachedArea()) {
            return;
        }
        isRequestingArea = true;
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public final void run() {
                new SubtypeConstants();
                try {
                    // The query is the region URL plus fixed app and system version parameters,
                    // and in debug builds an optional client IP override read from preferences.
                    final StringBuilder urlBuilder = new StringBuilder(ServerConfig.ApiUrls.regionUrl);
                    urlBuilder.append("?app_version=449&system_version=");
                    urlBuilder.append(Build.VERSION.SDK_INT);
                    if (DebugLog.DEBUG) {
                        String debugIP = AlredorMultiProcessPreference.getStringPreference(AppContextHolder.getContext(), "debug_set_ip_address", null);
                        if (!TextUtils.isEmpty(debugIP)) {
                            urlBuilder.append("&client_ip=");
                            urlBuilder.append(debugIP);
                        }
                    }

                    final String url = urlBuilder.toString();
                    UrlFetcher urlFetcher = new UrlFetcher(url);
                    ServerJsonConverter serverJsonConverter = new ServerJsonConverter(urlFetcher);
                    String resultStr = serverJsonConverter.fetch();
                    if (DebugLog.DEBUG) {
                        DebugLog.d("AreaRequestTask", "url = " + url + " ,data = " + resultStr);
                    }
                    if (!TextUtils.isEmpty(resultStr)) {
                        JSONObject resultObject = new JSONObject(resultStr);
                        String area = resultObject.optString("country");
                        if (!TextUtils.isEmpty(area)) {
                            String currentArea = RegionUtil.getSystemProperty("ro.miui.region", "");
                            // A non-empty system region property wins when it differs from the
                            // server's country; for example, server "US" with property "IN" stores
                            // "IN".
                            if (!TextUtils.isEmpty(currentArea) && !TextUtils.equals(currentArea, area)) {
                                area = currentArea;
                            }
                            // The country is saved before applyAreaSettings runs so that it reads
                            // the new value; the province is saved only if the reply carries one.
                            AlredorMultiProcessPreference.saveStringPreference(AppContextProvider.Holder.getInstance().getContext(), PREF_KEY_CURRENT_AREA, area);
                            applyAreaSettings();
                            String province = resultObject.optString("province");
                            if (!TextUtils.isEmpty(province)) {
                                AlredorMultiProcessPreference.saveStringPreference(AppContextProvider.Holder.getInstance().getContext(), PREF_KEY_CURRENT_PROVINCE, province);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as a network or JSON error, is only printed; the flag is
                    // still cleared below so that a later call can try again.
                    e.printStackTrace();
                }
                isRequestingArea = false;

            }
        }, true);
    }

    /**
     * Returns the stored area, falls back to the system region property when nothing is stored,
     * and falls back to the default locale's country when the result is empty.
     */
    public static String getCurrentArea() {
        String currentArea = RegionUtil.getSystemProperty("ro.miui.region", "");
        String customArea = AlredorMultiProcessPreference.getStringPreference(AppContextProvider.Holder.getInstance().getContext(), PREF_KEY_CURRENT_AREA, currentArea);
        if (!TextUtils.isEmpty(customArea)) {
            return customArea;
        }
        return Locale.getDefault().getCountry();
    }

    /**
     * Acts only when the stored area is "IN" and the auto-open flag is still true. It turns on
     * mixed input and clears the flag, so later calls do nothing.
     */
    public static void applyAreaSettings() {
        String area = AlredorMultiProcessPreference.getStringPreference(AppContextProvider.Holder.getInstance().getContext(), PREF_KEY_CURRENT_AREA, null);
        boolean needAutoOpenMixedInput = AlredorMultiProcessPreference.getBooleanPreference(AppContextProvider.Holder.getInstance().getContext(), PREF_KEY_NEED_AUTO_OPEN, true);
        if (TextUtils.equals(area, "IN") && needAutoOpenMixedInput) {
            AlredorMultiProcessPreference.saveBooleanPreference(AppContextProvider.Holder.getInstance().getContext(), "key_language_mixed_input", true);
            AlredorMultiProcessPreference.saveBooleanPreference(AppContextProvider.Holder.getInstance().getContext(), PREF_KEY_NEED_AUTO_OPEN, false);
            SubtypeManager.getMixedInputGroups();
        }
    }

    /**
     * Joins the enabled names of the current mixed-input group with "&", so names a, b, c give
     * "a&b&c". When mixed input is off or no group exists, it returns the current subtype's name
     * alone.
     */
    public static String getSubtypeParams() {
        StringBuilder subtypeStrings = new StringBuilder();
        Subtype existSubtype = SubtypeManager.getCurrentSubtype();
        SubtypeGroup subtypeGroup = SubtypeManager.findMixedInputGroup(existSubtype);

        if (SubtypeManager.isMixedInputActive(existSubtype) && subtypeGroup != null) {
            for (int i = 0; i < subtypeGroup.getEnabledNames().length; i++) {
                subtypeStrings.append(subtypeGroup.getEnabledNames()[i]);
                if (i != subtypeGroup.getEnabledNames().length - 1) {
                    subtypeStrings.append("&");
                }
            }
        } else {
            subtypeStrings.append(existSubtype.name);
        }

        return subtypeStrings.toString();
    }

    /**
     * Debug builds prefer the system region property, then the locale's country, then the stored
     * area. Release builds use only the locale's country, unlike getCurrentArea.
     */
    public static String getAreaCountry() {
        if (DebugConfig.isEnabled()) {
            String currentArea = RegionUtil.getSystemProperty("ro.miui.region", "");
            if (!TextUtils.isEmpty(currentArea)) {
                return currentArea;
            } else {
                currentArea = Locale.getDefault().getCountry();
                if (!TextUtils.isEmpty(currentArea)) {
                    return currentArea;
                } else {
                    return AlredorMultiProcessPreference.getStringPreference(AppContextProvider.Holder.getInstance().getContext(), PREF_KEY_CURRENT_AREA, "");
                }
            }
        } else {
            return Locale.getDefault().getCountry();
        }
    }

    /**
     * True only when both country and province are stored and non-empty.
     */
    public static boolean hasCachedArea() {
        String country = AlredorMultiProcessPreference.getStringPreference(AppContextProvider.Holder.getInstance().getContext(), PREF_KEY_CURRENT_AREA, null);
        String province = AlredorMultiProcessPreference.getStringPreference(AppContextProvider.Holder.getInstance().getContext(), PREF_KEY_CURRENT_PROVINCE, null);
        return !TextUtils.isEmpty(country) && !TextUtils.isEmpty(province);
    }
}
