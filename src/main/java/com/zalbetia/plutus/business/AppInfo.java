/*
 * Holds constant package names, mode codes and preference keys plus one manifest value that is
 * read lazily and cached for the process. getMoneyFrom reads through BusinessGlobals.application,
 * which must be set before the first call.
 */
package com.zalbetia.plutus.business;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class AppInfo {

    public static String vendingPackage = "com.android.vending";
    public static String chromePackage = "com.android.chrome";
    /**
     * Null means not read yet; an empty string means the read failed.
     */
    public static String cachedMoneyFrom;

    public static final class StateCodes {

        public static final int MODE_ONE = 1;
        public static final int MODE_TWO = 2;
        public static final int MODE_THREE = 3;
        public static final int MODE_FOUR = 4;

        private static final int[] modes = {MODE_ONE, MODE_TWO, MODE_THREE, MODE_FOUR};

        protected StateCodes() {
        }
    }

    public static final class SugLangKeys {

        public static String preSugLangKey = "key_pre_sug_lang";
        public static String searchSugLangKey = "key_search_sug_lang";

    }

    public static String getMoneyFrom() {
        //没有缓存时从manifest文件中读取
        if (cachedMoneyFrom == null) {
            Context context = BusinessGlobals.application;
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo =
                        packageManager.getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                // A missing key gives null, so the read is repeated on the next call; an absent
                // metadata bundle throws and lands in the catch.
                cachedMoneyFrom = applicationInfo.metaData.getString("money_from");
            } catch (Exception e) {
                // Caching the empty string stops retries after any failure, such as a null
                // application.
                cachedMoneyFrom = "";
            }

        }
        return cachedMoneyFrom;
    }

    public enum StoreType {
        MOBOVEE, NONE
    }

}
