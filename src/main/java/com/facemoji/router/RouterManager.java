/*
 * A process-wide singleton with three slots that are filled by bind calls and read through
 * getters. Each getter returns null until its slot is bound, and binding again replaces the
 * earlier value. The fields are volatile so that a value bound on one thread is visible to readers
 * on other threads.
 */
package com.facemoji.router;

import com.facemoji.router.keyboard.ISessionRouter;
import com.facemoji.router.latin.LatinConnection;
import com.facemoji.router.theme.IThemeRouter;

/**
 * Holds the implementations that the app binds at start, for modules that may not depend on it.
 */
public final class RouterManager {

    private static final RouterManager INSTANCE = new RouterManager();

    private volatile IThemeRouter themeRouter;

    private volatile ISessionRouter sessionRouter;

    private volatile LatinConnection latinConnection;

    private RouterManager() {
    }

    public static RouterManager getInstance() {
        return INSTANCE;
    }

    public void bindTheme(IThemeRouter router) {
        themeRouter = router;
    }

    public IThemeRouter getThemeRouter() {
        return themeRouter;
    }

    public void bindSessionRouter(ISessionRouter router) {
        sessionRouter = router;
    }

    public ISessionRouter getSessionRouter() {
        return sessionRouter;
    }

    public void bindLatinConnection(LatinConnection connection) {
        latinConnection = connection;
    }

    public LatinConnection getLatinConnection() {
        return latinConnection;
    }
}
