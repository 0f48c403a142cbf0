/*
 * Builds or refreshes BaseSettings for a ResourceLoader. Given an existing settings object, create
 * updates its orientation and hardware-keyboard flag from the resources' configuration, reloads
 * any keyboard and sound parts it has, and returns that same object. With none, it builds a new
 * BaseSettings from the stored context, preferences and attributes.
 */
package com.android.inputmethod.latin.settings2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.android.inputmethod.latin.InputAttributes;
import com.android.inputmethod.latin.utils.ResourceLoader;

public final class SettingsReloader extends ResourceLoader {

	final BaseSettings current;
	final Context context;
	final InputAttributes attributes;
	final SharedPreferences preferences;
	final SettingsManager settingsManager;

	public SettingsReloader(SettingsManager settingsManager, BaseSettings settings, Context context, SharedPreferences settingsPreferences, InputAttributes attrs) {
		this.settingsManager = settingsManager;
		current = settings;
		this.context = context;
		preferences = settingsPreferences;
		attributes = attrs;
	}

	@Override
	public final BaseSettings create(Resources resources) {
		// Refreshing in place means every holder of the existing reference sees the updated values
		// without swapping objects.
		if (current != null) {
			BaseSettings settings = current;
			settings.orientation = resources.getConfiguration().orientation;
			settings.hardwareKeyboardVisible = SettingsManager.isHardwareKeyboardVisible(resources.getConfiguration());
			if (settings.keyboardSettings != null) {
				settings.reloadKeyboardSettings();
			}
			if (settings.soundSettings != null) {
				settings.reloadSoundSettings();
			}
			return current;
		} else {
			return new BaseSettings(context, preferences, resources, attributes);
		}
	}
}
