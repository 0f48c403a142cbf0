/*
 * Keeps one lazily created list of ThemeCallback listeners. addCallback and removeCallback change
 * a copy-on-write list, so code that iterates the list works on a snapshot and is not disturbed by
 * concurrent adds or removes.
 */
package com.baidu.alredor.theme;

import android.support.annotation.MainThread;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the registered theme callbacks.
 */
public final class ThemeCallbackRegistry {
    private static volatile ThemeCallbackRegistry instance;

    public static ThemeCallbackRegistry getInstance() {
        if (instance == null) {
            // Locks on ThemeManager2.class, the same monitor that ThemeManager2.getInstance uses.
            // The volatile field makes the fully built instance visible to threads that skip the
            // lock.
            synchronized (ThemeManager2.class) {
                if (instance == null) {
                    instance = new ThemeCallbackRegistry();
                }
            }
        }
        return instance;
    }

    final CopyOnWriteArrayList<ThemeCallback> callbacks = new CopyOnWriteArrayList<>();

    private ThemeCallbackRegistry() {
    }

    @MainThread
    public final void addCallback(ThemeCallback callback) {
        callbacks.add(callback);
    }

    @MainThread
    public final void removeCallback(ThemeCallback callback) {
        callbacks.remove(callback);
    }

    public interface ThemeCallback {
        void onThemeRecovered(ThemeApi theme);
    }
}
