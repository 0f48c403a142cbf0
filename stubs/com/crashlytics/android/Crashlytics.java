// Stand-in for Crashlytics (com.crashlytics.android), crash reporting, which no package registry
// serves. It keeps the keys and the user id the app sets; nothing is reported anywhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Crashlytics extends Kit {

    private static final Map<String, String> keys = new ConcurrentHashMap<>();
    private static volatile String userIdentifier;

    public static void setString(String key, String value) {
        if (key == null) {
            return;
        }
        keys.put(key, value == null ? "" : value);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    /** The value kept under the key (what a crash report would carry), or null. */
    public static String getString(String key) {
        return keys.get(key);
    }

    public static String getUserIdentifier() {
        return userIdentifier;
    }
}
