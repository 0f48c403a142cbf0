/*
 * Lazily created singleton preference store named "debug_prefs", used by MonkeyBarrier and
 * ServerEnvironment to persist their selections.
 */
package com.baidu.alredor.debug;

import android.content.Context;

import com.baidu.simeji.common.preferences.BasePreferences;

public class DebugPrefs extends BasePreferences {
    private static volatile DebugPrefs instance = null;

    public static DebugPrefs getInstance(Context context) {
        // Double-checked locking on a volatile field; only the application context is kept, so the
        // singleton never holds an activity.
        if (instance == null) {
            synchronized (DebugPrefs.class) {
                if (instance == null) {
                    instance = new DebugPrefs(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    private DebugPrefs(Context context) {
        super(context, "debug_prefs");
    }
}
