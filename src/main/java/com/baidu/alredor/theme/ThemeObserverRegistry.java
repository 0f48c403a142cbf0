/*
 * Keeps one shared list of IThemeObserver instances, created under a lock on each getInstance
 * call, so every ThemeRouterImpl reads and changes the same copy-on-write list.
 */
package com.baidu.alredor.theme;

import com.facemoji.router.theme.IThemeObserver;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the observers registered through {@link ThemeRouterImpl}.
 */
class ThemeObserverRegistry {
    private static ThemeObserverRegistry instance;

    public static ThemeObserverRegistry getInstance() {
        synchronized (ThemeObserverRegistry.class) {
            if (instance == null) {
                instance = new ThemeObserverRegistry();
            }
        }
        return instance;
    }

    final CopyOnWriteArrayList<IThemeObserver> observers = new CopyOnWriteArrayList<>();

    private ThemeObserverRegistry() {
    }


}
