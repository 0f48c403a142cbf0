package com.zalbetia.plutus.window;

import android.widget.PopupWindow;

/**
 * Stand-in for the ad-suggestion/tracking service, which is not rebuilt: the windows it showed
 * over other apps. It opens no window.
 */
public final class PluginWindows {

    private PluginWindows() {
    }

    public static final class PopupManager {

        private static final PopupManager INSTANCE = new PopupManager();

        public static PopupManager getInstance() {
            return INSTANCE;
        }

        public void show(String key, PopupWindow window, int x, int y) {
        }

        public void hide(String key) {
        }
    }
}
