/*
 * Reuses results of system queries for input methods and installed packages when they were fetched
 * within the last 500 ms, and reads manifest meta-data strings. Each cached list is held by a
 * WeakReference, so garbage collection forces a fresh query. The two input-method getters share
 * one timestamp, so a call to either within 500 ms of the other's fetch returns whatever list its
 * own reference still holds, however old. Failed queries return a new, uncached empty list.
 */
package com.baidu.alredor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class SystemInfoCache {
    private static WeakReference<List<InputMethodInfo>> inputMethodCache;
    private static WeakReference<List<InputMethodInfo>> enabledInputMethodCache;
    private static long inputMethodCacheTime = 0;

    public static synchronized List<InputMethodInfo> getInputMethods(InputMethodManager imm) {
        // Example: a call 300 ms after a fetch returns the same list object; a call at 500 ms or
        // later queries again. Math.abs also treats a backward clock jump of under 500 ms as
        // recent.
        if (Math.abs(System.currentTimeMillis() - inputMethodCacheTime) < 500) {
            if (inputMethodCache != null) {
                List<InputMethodInfo> cache = inputMethodCache.get();
                if (cache != null) {
                    return cache;
                }
            }
        }

        // Stamped before the query, so a failed query still opens a 500 ms window.
        inputMethodCacheTime = System.currentTimeMillis();
        try {
            List<InputMethodInfo> result = imm.getInputMethodList();
            inputMethodCache = new WeakReference<>(result);
            return result;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public static synchronized List<InputMethodInfo> getEnabledInputMethods(InputMethodManager imm) {
        if (Math.abs(System.currentTimeMillis() - inputMethodCacheTime) < 500) {
            if (enabledInputMethodCache != null) {
                List<InputMethodInfo> cache = enabledInputMethodCache.get();
                if (cache != null) {
                    return cache;
                }
            }
        }

        inputMethodCacheTime = System.currentTimeMillis();
        try {
            List<InputMethodInfo> result = imm.getEnabledInputMethodList();
            enabledInputMethodCache = new WeakReference<>(result);
            return result;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    private static WeakReference<List<PackageInfo>> packageCache;
    private static long packageCacheTime = 0;

    /**
     * Keeps its own timestamp; flags 0 asks only for basic PackageInfo.
     */
    public static synchronized List<PackageInfo> getInstalledPackages(PackageManager packageManager) {
        if (Math.abs(System.currentTimeMillis() - packageCacheTime) < 500) {
            if (packageCache != null) {
                List<PackageInfo> cache = packageCache.get();
                if (cache != null) {
                    return cache;
                }
            }
        }

        packageCacheTime = System.currentTimeMillis();
        try {
            List<PackageInfo> result = packageManager.getInstalledPackages(0);
            packageCache = new WeakReference<>(result);
            return result;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Not cached or synchronized. Returns null when there is no meta-data bundle, the key is
     * absent or not a string, or the lookup fails.
     */
    public static String getMetaDataString(Context context, String key) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(ai.metaData != null){
                return ai.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }
}
