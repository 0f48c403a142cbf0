/*
 * Tracks whether the user confirmed data collection, stored as a multi-process boolean preference,
 * and caches a flag for English input in the India region. Confirming with true starts network,
 * crash-report and statistics setup. In the main process, either value also sends a
 * boot-guide-finished action to two receivers. syncConfirmState turns confirmation on once the
 * device is provisioned, and refreshEnglishFlag recomputes the flag and invalidates layout ids
 * only when it changes.
 */
package com.baidu.facemoji.util;

import android.text.TextUtils;

import com.android.inputmethod.keyboard.LayoutSetIds;
import com.baidu.simeji.App;
import com.baidu.alredor.AppContextHolder;
import com.baidu.alredor.common.statistic.AppsflyerUtil;
import com.baidu.alredor.common.util.RegionUtil;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.alredor.inputmethod.subtype.SubtypeGroup;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.alredor.keyboard.commom.PushGlobalReceiver;
import com.baidu.alredor.keyboard.commom.SkinGlobalReceiver;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.util.CrashReportUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DataCollectionHelper {
    /**
     * Null until the first refreshEnglishFlag call; after that it is replaced with a new object
     * rather than changed in place, and volatile publishes each replacement to other threads.
     */
    private static volatile AtomicBoolean englishFlag;

    public static boolean isConfirmed() {
        return AlredorMultiProcessPreference.getBooleanPreference(
                App.getInstance(), "key_data_collection_dialog_has_confirm", false);
    }

    /**
     * The preference is saved before the init calls, so isConfirmed already returns the new value
     * while they run.
     */
    public static void setConfirmed(boolean value) {
        AlredorMultiProcessPreference.saveBooleanPreference(
                App.getInstance(), "key_data_collection_dialog_has_confirm", value);
        AppContextHolder.setDataConfirmed(value);
        if (value) {
            App.getInstance().initNetwork();
            CrashReportUtils.initCrashReport(App.getInstance());
            AppsflyerUtil.initAppsFlyer(App.getInstance());
        }

        // Runs for false as well as true, but only in the main process.
        if (App.getInstance().isMainProcess()) {
            SkinGlobalReceiver.send(App.getInstance(),
                    "com.baidu.alredor.keyboard.commom.SkinGlobalReceiver.ACTION_BOOT_GUIDE_FINISH", null);
            PushGlobalReceiver.sendAction(App.getInstance(),
                    "com.baidu.alredor.keyboard.commom.PushGlobalReceiver.ACTION_BOOT_GUIDE_FINISH");
        }
    }

    /**
     * Only ever turns confirmation on: a provisioned but unconfirmed device gets
     * setConfirmed(true), and nothing here clears it.
     */
    public static void syncConfirmState() {
        boolean isDeviceProvisioned = DeviceProvisioning.isDeviceProvisioned();
        boolean isConfirmed = isConfirmed();
        if (isDeviceProvisioned && !isConfirmed) {
            setConfirmed(true);
        }
    }

    /**
     * With mixed input inactive or no mixed group found, only the current subtype's name counts;
     * otherwise any enabled name in the group does, so a group enabling hi_IN and en_IN returns
     * true.
     */
    private static boolean isEnglishInput() {
        Subtype subtype = SubtypeManager.getCurrentSubtype();
        SubtypeGroup mixedGp = SubtypeManager.findMixedInputGroup(subtype);
        if (!SubtypeManager.isMixedInputActive(subtype) || mixedGp == null) {
            return TextUtils.equals(subtype.name, "en_US")
                    || TextUtils.equals(subtype.name, "en_GB")
                    || TextUtils.equals(subtype.name, "en_IN");
        }

        for (int i = 0; i < mixedGp.getEnabledNames().length; i++) {
            if (TextUtils.equals(mixedGp.getEnabledNames()[i], "en_US")
                    || TextUtils.equals(mixedGp.getEnabledNames()[i], "en_GB")
                    || TextUtils.equals(mixedGp.getEnabledNames()[i], "en_IN")) {
                return true;
            }
        }

        return false;
    }

    public static void refreshEnglishFlag() {
        AtomicBoolean curr = new AtomicBoolean(RegionUtil.isIndiaRegion(App.getInstance()) && isEnglishInput());
        // Compares values, not objects: the first call always invalidates, and later calls
        // invalidate only when the flag flips, for example when switching away from en_IN in the
        // India region turns true to false.
        if (englishFlag == null || curr.get() != englishFlag.get()) {
            LayoutSetIds.invalidate();
            englishFlag = curr;
        }
    }
}
