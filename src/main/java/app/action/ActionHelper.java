package app.action;

import app.settings.SettingsHolder;
import com.baidu.alredor.KeyboardEvents;

public final class ActionHelper {

    public SettingsHolder settingsHolder;

    /**
     * Each helper gets its own SettingsHolder, whose settings stay null until assigned.
     */
    public ActionHelper() {
        settingsHolder = new SettingsHolder();
    }

    public static boolean isPendingAction() {
        return KeyboardEvents.getInstance().delegate.isPendingAction();
    }

    public static void resetAction() {
        KeyboardEvents.getInstance().delegate.resetAction();
    }
}
