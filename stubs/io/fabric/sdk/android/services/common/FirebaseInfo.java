// Stand-in for Fabric (io.fabric.sdk.android), which no package registry serves: tells whether
// Crashlytics is to start through Firebase, read from the app's boolean resource
// "com.crashlytics.useFirebaseAppId" (absent means no).
package io.fabric.sdk.android.services.common;

import android.content.Context;

public class FirebaseInfo {

    public static boolean isFirebaseCrashlyticsEnabled(Context context) {
        if (context == null) {
            return false;
        }
        int id = context.getResources().getIdentifier("com.crashlytics.useFirebaseAppId", "bool", context.getPackageName());
        return id != 0 && context.getResources().getBoolean(id);
    }
}
