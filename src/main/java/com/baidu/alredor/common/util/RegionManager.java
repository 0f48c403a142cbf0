/*
 * Resolves a region code for the device once and caches it in a static field. getRegion tries
 * three sources in order: the MIUI region property, the SIM country checked against a
 * mobile-country-code table, and a region string kept in multi-process preferences. It takes the
 * first non-empty one. The code table is loaded lazily from a string-array resource on the first
 * SIM lookup and reused afterwards.
 */
package com.baidu.alredor.common.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.DebugLog;
import com.facemoji.common.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class RegionManager {
    /**
     * Maps a three-digit mobile country code to a string of region codes; filled from R.array.mcc
     * read as alternating key, value entries.
     */
    private static Map<String, String> mccMap = new HashMap<>();
    private static String region;

    /**
     * There're 3 methods to get a region:
     * <p/>
     * 1. From getSystemProperty("ro.miui.region", null), only if the device is Xiaomi type.
     * 2. From the country of the SIM card, accepted only if the mobile country code list
     * loaded into *mccMap maps the SIM's mcc to a value containing that country.
     * 3. From the region stored in the SharePreference config.
     * <p/>
     * 1st > 2nd > 3rd
     */
    public static String getRegion(@NonNull Context context) {
        // Only a non-empty result sticks: if every source yields null or the empty preference
        // default, the cache stays empty and the next call repeats the whole lookup.
        if (TextUtils.isEmpty(region)) {
            String newRegion = null;
            if (context != null) {
                // 1st
                String region1st = getRegionFromDeviceProperties(context);

                if (TextUtils.isEmpty(region1st)) {
                    // 2nd
                    String region2nd = getRegionFromSimCard(context);
                    if (TextUtils.isEmpty(region2nd)) {
                        // 3rd level.
                        newRegion = getRegionFromIp(context);
                    } else {
                        // 2nd level.
                        newRegion = region2nd;
                    }
                } else {
                    newRegion = region1st;
                }
            }
            RegionManager.region = newRegion;
        }
        return region;
    }

    private static String getRegionFromDeviceProperties(Context context) {
        String region = null;
        if (context != null) {
            if (XiaomiDeviceUtil.isXiaomi()) {
                region = RegionUtil.getSystemProperty("ro.miui.region", null);
            }
            if (DebugLog.DEBUG) {
                DebugLog.d("RegionManager", "getRegionFromDeviceProperties()...region = " + region);
            }
        }
        return region;
    }

    private static String getRegionFromSimCard(Context context) {
        String region = null;
        // 2nd level.
        if (context != null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Both the country ISO code and the operator code must be present, otherwise this
            // level gives null.
            String reg = telephonyManager.getSimCountryIso();
            String sim = telephonyManager.getSimOperator();
            if (!TextUtils.isEmpty(reg) && !TextUtils.isEmpty(sim)) {
                String largeRegion = reg.toUpperCase(Locale.US);
                String mcc = null;
                if (!TextUtils.isEmpty(sim)) {
                    // The operator string starts with the three-digit MCC followed by the network
                    // code, so only strings longer than three characters yield one; e.g. "310260"
                    // gives "310".
                    if (sim.length() > 3) {
                        mcc = sim.substring(0, 3);
                    }
                }

                if (!TextUtils.isEmpty(mcc)) {
                    if (mccMap == null || mccMap.size() == 0) {
                        if (context != null) {
                            final String[] mcces = context.getResources().getStringArray(R.array.mcc);
                            // An odd element count means the array cannot be split into pairs, so
                            // the map stays empty and the SIM level gives null.
                            if (mcces != null && (mcces.length % 2 == 0)) {

                                if (mccMap != null) {
                                    mccMap.clear();
                                    for (int i = 0; i < mcces.length; i += 2) {
                                        mccMap.put(mcces[i], mcces[i + 1]);
                                    }
                                }
                            } else if (DebugLog.DEBUG) {
                                DebugLog.e("RegionManager", "loadMobileCountryCodeList()...mcc list is wrong!");
                            }
                        }
                    }

                    if (mccMap != null && mccMap.size() > 0) {
                        String codes = mccMap.get(mcc);
                        // contains is a substring test on the mapped value; e.g. country "us"
                        // becomes "US" and is accepted only if the entry for "310" includes "US".
                        if (codes != null && codes.contains(largeRegion)) {
                            region = largeRegion;
                        }
                    }
                }
            }
            if (DebugLog.DEBUG) {
                DebugLog.d("RegionManager", "getRegionFromSimCard()...region = " + region);
            }
        }

        return region;
    }

    private static String getRegionFromIp(Context context) {
        String region;// 3rd level.
        // This level only reads the stored key_current_area preference, defaulting to the empty
        // string.
        region = AlredorMultiProcessPreference.getStringPreference(context, "key_current_area", "");
        if (DebugLog.DEBUG) {
            DebugLog.d("RegionManager", "getRegionFromIp()...region = " + region);
        }
        return region;
    }
}
