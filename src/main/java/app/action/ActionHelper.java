package app.action;

import android.app.Dialog;

import app.settings.SettingsHolder;
import app.share.IconButtonConfig;
import com.baidu.alredor.KeyboardEvents;

public final class ActionHelper {

    public SettingsHolder settingsHolder;

    /**
     * Each helper gets its own SettingsHolder, whose settings stay null until assigned.
     */
    public ActionHelper() {
        settingsHolder = new SettingsHolder();
    }

    public static boolean canUseVoice() {
        return KeyboardEvents.getInstance().bridge.canUseVoice();
    }

    public static void hideSug() {
        KeyboardEvents.getInstance().bridge.hideSug();
    }

    public static boolean isPopupShowing() {
        return KeyboardEvents.getInstance().bridge.isKeyboardDialogShowing();
    }

    public static void dismissPopup() {
        KeyboardEvents.getInstance().bridge.dismissKeyboardDialog();
    }

    /**
     * Shows the dialog over the keyboard window.
     */
    public static void showPopup(Dialog dialog) {
        KeyboardEvents.getInstance().bridge.showKeyboardDialog(dialog);
    }

    /**
     * The action runs once the user has agreed to the data notice that the dialog shows for the
     * config's icon.
     */
    public static boolean handleAction(IconButtonConfig config) {
        return KeyboardEvents.getInstance().bridge.showGdprDialog(config.listener, config.iconName);
    }
}
