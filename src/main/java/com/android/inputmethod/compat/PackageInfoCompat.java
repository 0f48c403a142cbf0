package com.android.inputmethod.compat;

import android.content.pm.PackageInfo;

/**
 * The package of the app the keyboard types into, for the workarounds some apps need.
 */
public final class PackageInfoCompat {
    private final PackageInfo packageInfo;

    public PackageInfoCompat(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    @Override
    public String toString() {
        if (packageInfo == null) {
            return "PackageInfoCompat{null}";
        }
        return "PackageInfoCompat{" + packageInfo.packageName + ", targetSdk="
                + (packageInfo.applicationInfo != null ? packageInfo.applicationInfo.targetSdkVersion : -1) + "}";
    }
}
