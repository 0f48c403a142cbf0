// Stand-in for the Crashlytics NDK kit (com.crashlytics.android.ndk), native crash reporting,
// which no package registry serves.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
