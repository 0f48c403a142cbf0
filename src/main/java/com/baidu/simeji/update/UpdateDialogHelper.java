/*
 * Decides whether an update dialog may be shown, records each showing, and opens the store page.
 * The update config is a JSON string in multi-process preferences that loadUpdateInfo parses.
 * shouldShowUpdate validates it and then checks version, area, show count and time since the last
 * showing, with the count and timestamps kept under preference keys suffixed by the version code.
 * recordShown must be called with that same code after a showing, or the count and the one-day gap
 * have no effect.
 */
package com.baidu.simeji.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.simeji.popupwindow.update.UpdateInfoBean;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

/**
 * 键盘Native更新弹窗辅助类
 * 封装弹窗显示条件判断、区域校验、跳转逻辑等
 */
public final class UpdateDialogHelper {

    /**
     * Checks run in order, and the first one that fails returns false; the config is read fresh on
     * every call.
     */
    public static boolean shouldShowUpdate() {
        UpdateInfoBean bean = loadUpdateInfo();
        if (!isValidUpdate(bean)) {
            return false;
        }
        int versionCode = bean.code;
        // 关键参数校验
        if (versionCode <= 449) {
            // 版本号不大于当前版本
            return false;
        }
        if (!isAllowedForArea(bean.countries)) {
            // 不允许在此地区完成更新
            return false;
        }
        // Counts are per version code, so a newer version starts again at zero. With count 3 and
        // three showings recorded, 3 <= 3 stops the dialog.
        int showCount = AlredorMultiProcessPreference.getIntPreference(
                App.getInstance(),
                "key_update_show_count_" + versionCode,
                0);
        // 展示次数不大于配置次数
        if (bean.count <= showCount) {
            return false;
        }
        // 距离上次展示的时间间隔
        long lastShowTime = AlredorMultiProcessPreference.getLongPreference(
                App.getInstance(),
                "key_update_last_show_time_" + versionCode,
                0);
        // At least one full day must pass since the last showing; when no showing is recorded, the
        // stored time is 0 and this check passes.
        if (System.currentTimeMillis() - lastShowTime <= TimeUnit.DAYS.toMillis(1)) {
            return false;
        }
        return true;
    }

    /**
     * The title may be missing but may not be over 50 characters; ok must be non-empty, summary
     * must hold 1 to 300 characters, and count must be positive.
     */
    public static boolean isValidUpdate(UpdateInfoBean bean) {
        if (bean == null) return false;

        if (bean.title != null && bean.title.length() > 50) return false;
        if (TextUtils.isEmpty(bean.ok)) return false;

        if (TextUtils.isEmpty(bean.summary) || bean.summary.length() > 300)
            return false;

        if (bean.count <= 0) return false;
        return true;
    }

    public static void recordShown(int versionCode) {
        recordShowTimes(versionCode);
        incrementShowCount(versionCode);
    }

    private static void recordShowTimes(int versionCode) {
        long now = System.currentTimeMillis();
        long firstShowTime = AlredorMultiProcessPreference.getLongPreference(
                App.getInstance(), "key_update_first_show_time_" + versionCode, 0);
        // The first showing time is written only while the stored value is still 0, so later
        // showings leave it unchanged.
        if (firstShowTime == 0) {
            AlredorMultiProcessPreference.saveLongPreference(
                    App.getInstance(), "key_update_first_show_time_" + versionCode, now);
        }
        AlredorMultiProcessPreference.saveLongPreference(
                App.getInstance(), "key_update_last_show_time_" + versionCode, now);
    }

    private static void incrementShowCount(int versionCode) {
        int showCount = AlredorMultiProcessPreference.getIntPreference(
                App.getInstance(), "key_update_show_count_" + versionCode, 0);
        AlredorMultiProcessPreference.saveIntPreference(
                App.getInstance(), "key_update_show_count_" + versionCode, showCount + 1);
    }

    public static boolean isAllowedForArea(String countriesFromServer) {
        // On Wi-Fi the country list is not checked at all; otherwise the stored key_current_area
        // must match an entry.
        if (NetworkUtils.isWifi(App.getInstance())) {
            return true;
        }
        String currentArea = AlredorMultiProcessPreference.getStringPreference(
                App.getInstance(), "key_current_area", "");
        if (isCountryMatch(countriesFromServer, currentArea)) {
            return true;
        }
        return false;
    }

    private static boolean isCountryMatch(String countriesFromServer, String currentArea) {
        if (TextUtils.isEmpty(countriesFromServer)) return false;

        // Entries are compared exactly, with no trimming, so "US, JP" yields " JP". A string of
        // only commas splits to an empty array, since trailing empty strings are dropped.
        String[] countryArray = countriesFromServer.split(",");
        if (countryArray.length == 0) return false;

        // ALL counts only when it is the sole entry; in "ALL,US" it is just compared like a
        // country code.
        if (countryArray.length == 1 && countryArray[0].equals("ALL")) {
            return true;
        } else {
            for (String country : countryArray) {
                if (TextUtils.equals(country, currentArea)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static UpdateInfoBean loadUpdateInfo() {
        String json = AlredorMultiProcessPreference.getStringPreference(App.getInstance(),
                "key_update_keyboard_dialog", "");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            // Malformed JSON makes Gson throw here, and nothing in this method catches it.
            return gson.fromJson(json, UpdateInfoBean.class);
        }
        return null;
    }

    /**
     * 打开应用商店
     */
    public static void openAppStore(Context context, String jumpUrl) {
        if (context == null) return;
        launchStoreIntent(context, jumpUrl);
    }

    /**
     * 尝试Google Play > 后备URL
     */
    private static void launchStoreIntent(Context context, String jumpUrl) {
        // The first try targets the com.android.vending app by package, and resolveActivity
        // confirms that app can handle the details link before it is started.
        Uri marketUri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        marketIntent.setPackage("com.android.vending");
        marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (marketIntent.resolveActivity(context.getPackageManager()) != null) {
            try {
                context.startActivity(marketIntent);
            } catch (Exception e) {
                // If starting fails, the same intent is reused with jumpUrl and no package, so any
                // app that resolves the link may open it; if none does, nothing starts.
                marketIntent.setData(Uri.parse(jumpUrl));
                marketIntent.setPackage(null);
                if (marketIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(marketIntent);
                }
            }
        } else {
            marketIntent.setPackage("com.android.vending");
            if (marketIntent.resolveActivity(context.getPackageManager()) != null) {
                try {
                    context.startActivity(marketIntent);
                } catch (Exception e) {
                    marketIntent.setData(Uri.parse(jumpUrl));
                    marketIntent.setPackage(null);
                    if (marketIntent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(marketIntent);
                    }
                }
            } else {
                marketIntent.setData(Uri.parse(jumpUrl));
                marketIntent.setPackage(null);
                if (marketIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(marketIntent);
                }
            }
        }
    }
}
