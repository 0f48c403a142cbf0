/*
 * Eager singleton that reports an upgrade when the installed version code is lower than an upgrade
 * version kept in multi-process preferences; both values are read once and then cached in volatile
 * fields.
 */
package com.baidu.simeji.common.upgrade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.context.FeatureGate;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.DebugLog;

public final class UpgradeManager {

    public volatile String mushroomRedPointDate;
    public volatile Integer upgradeVersion;
    private volatile Integer currentVersion;

    private static final UpgradeManager instance = new UpgradeManager();

    public static UpgradeManager getInstance() {
        return instance;
    }

    /**
     * For example, installed 120 and stored 121 give true; equal values, or a stored 0 from a
     * missing key, give false for any positive installed code.
     */
    public final boolean hasUpgrade() {
        int currentVer = getCurrentVersion();
        int upgradeVer = getUpgradeVersion();
        DebugLog.d("UpgradeManager", "currentVer = " + currentVer + " upgradeVer = " + upgradeVer);
        return (currentVer < upgradeVer);
    }

    private int getUpgradeVersion() {
        if (upgradeVersion == null) {
            upgradeVersion = AlredorMultiProcessPreference.getIntPreference(FeatureGate.appContext, "key_upgrade_version",
                    0);
        }
        return upgradeVersion;
    }

    /**
     * The version is cached only on success; a null context or NameNotFoundException returns 0
     * without caching, so the next call tries again.
     */
    private int getCurrentVersion() {
        if (currentVersion == null) {
            try {
                Context context = FeatureGate.appContext;
                if (context == null) {
                    return 0;
                }
                String pkgName = context.getPackageName();
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
                currentVersion = packageInfo.versionCode;
                return packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                DebugLog.e(e);
                return 0;
            }
        }
        return currentVersion;
    }
}
