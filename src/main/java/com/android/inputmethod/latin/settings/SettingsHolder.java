/*
 * Mutable holder for the CurrentSettings instance that is in use.
 */
package com.android.inputmethod.latin.settings;

public final class SettingsHolder {

    public CurrentSettings mCurrentSettings;
}
