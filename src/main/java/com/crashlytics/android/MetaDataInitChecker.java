/*
 * Reads the app's manifest metadata to decide whether Crashlytics may start.
 */
package com.crashlytics.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

final class MetaDataInitChecker implements CrashlyticsInitProvider.InitChecker {

    @Override
    public boolean shouldInit(final Context context) {
        try {
            final String packageName = context.getPackageName();
            final Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;

            // Only an explicit false disables: missing metadata, or a bundle without the key,
            // falls back to the default true. Example: the key set to false returns false; the key
            // absent returns true.
            if (metaData != null && !metaData.getBoolean("firebase_crashlytics_collection_enabled", true)) {
                return false;
            }
        } catch (final PackageManager.NameNotFoundException e) {
            // if we can't find the package, just init normally
            return true;
        }
        return true;
    }
}
