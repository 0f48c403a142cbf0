/*
 * Forwards two settings actions to KeyboardEvents: switching to predefined settings goes through
 * the bridge, and refreshing goes through the delegate. Both are static, so neither needs the
 * lazily created singleton.
 */
package app.settings2;

import com.baidu.alredor.KeyboardEvents;

public class SettingsRefresher {

    private static volatile SettingsRefresher instance = null;

    /**
     * Double-checked locking on the volatile field creates a single instance even under concurrent
     * first calls.
     */
    public static SettingsRefresher getInstance() {
        if (instance == null) {
            synchronized (SettingsRefresher.class) {
                if (instance == null) {
                    instance = new SettingsRefresher();
                }
            }
        }
        return instance;
    }

    public static void switchToPredefine() {
        KeyboardEvents.getInstance().bridge.switchToPredefine();
    }

    public static void refreshSettings() {
        KeyboardEvents.getInstance().delegate.refreshSettings();
    }
}
