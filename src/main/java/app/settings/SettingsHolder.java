/*
 * Wraps one KeyboardSettings reference, which stays null until assigned.
 */
package app.settings;

public final class SettingsHolder {

    public KeyboardSettings settings;
}
