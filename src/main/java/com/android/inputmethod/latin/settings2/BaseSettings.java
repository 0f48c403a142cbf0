package com.android.inputmethod.latin.settings2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.android.inputmethod.latin.InputAttributes;
import com.android.inputmethod.latin.settings.CurrentSettings;

import java.util.Locale;

import app.settings.KeyboardSettings;

/**
 * The settings the keyboard runs with, read from the preferences for one locale and one editor:
 * the text input settings (current) and the keyboard settings (keys, previews, sound and
 * vibration).
 */
public final class BaseSettings {
    private static final long DOUBLE_SPACE_PERIOD_TIMEOUT = 1100;
    /** Off, modest and aggressive, by the index the threshold preference stores. */
    private static final float[] AUTO_CORRECTION_THRESHOLDS = {Float.MAX_VALUE, 0.185f, 0.067f};

    private final SharedPreferences preferences;
    private final Resources resources;

    public final Locale locale;
    public int orientation;
    public boolean hardwareKeyboardVisible;
    public final InputAttributes inputAttributes;

    /** The text input settings. editorAttributes is the same object. */
    public final CurrentSettings current;
    public final CurrentSettings editorAttributes;

    /** The keyboard settings. settingsValues and soundSettings are the same object. */
    public final KeyboardSettings keyboardSettings;
    public final KeyboardSettings settingsValues;
    public final KeyboardSettings soundSettings;

    /** Gesture typing, its trail and its floating preview word. */
    public final boolean gestureEnabled;
    public final boolean gestureTrail;
    public final boolean gestureFloating;
    public final float autoCorrectionThreshold;

    public BaseSettings(Context context, SharedPreferences prefs, Resources res, InputAttributes inputAttributes) {
        this.preferences = prefs;
        this.resources = res;
        this.locale = res.getConfiguration().locale;
        this.orientation = res.getConfiguration().orientation;
        this.hardwareKeyboardVisible = SettingsManager.isHardwareKeyboardVisible(res.getConfiguration());
        this.inputAttributes = inputAttributes;

        this.autoCorrectionThreshold = readAutoCorrectionThreshold(prefs);
        this.gestureEnabled = SettingsManager.isGestureInputOn(prefs, res);
        this.gestureTrail = prefs.getBoolean("pref_gesture_preview_trail", true);
        this.gestureFloating = prefs.getBoolean("pref_gesture_floating_preview_text", true);

        final CurrentSettings settings = new CurrentSettings();
        settings.mLocale = locale;
        settings.mInputAttributes = inputAttributes;
        settings.mAutoCap = prefs.getBoolean("auto_cap", true);
        settings.mAutoCorrectionEnabledPerUserSettings = SettingsManager.isAutoCorrectionOn(prefs);
        settings.mSuggestionsEnabledPerUserSettings = prefs.getBoolean("show_suggestions", true);
        settings.mBlockPotentiallyOffensive = SettingsManager.isBlockOffensiveOn(prefs, res);
        settings.mBigramPredictionEnabled = prefs.getBoolean("next_word_prediction", true);
        settings.mPhraseGestureEnabled = SettingsManager.isGestureSpaceAwareOn(prefs, res);
        settings.mUseDoubleSpacePeriod = prefs.getBoolean("pref_key_use_double_space_period", true);
        settings.mDoubleSpacePeriodTimeout = DOUBLE_SPACE_PERIOD_TIMEOUT;
        settings.mSpacingAndPunctuations = new SpacingAndPunctuations(
                !"ar".equals(locale.getLanguage()) && !"fa".equals(locale.getLanguage()),
                settings.mBigramPredictionEnabled);
        this.current = settings;
        this.editorAttributes = settings;

        final KeyboardSettings keyboard = new KeyboardSettings();
        this.keyboardSettings = keyboard;
        this.settingsValues = keyboard;
        this.soundSettings = keyboard;
        reloadKeyboardSettings();
        reloadSoundSettings();
    }

    /**
     * Read before isAutoCorrectionOn turns the old threshold into the on/off switch: the modest
     * threshold when none (or no valid one) is stored.
     */
    private static float readAutoCorrectionThreshold(SharedPreferences prefs) {
        final String index = prefs.getString("auto_correction_threshold", "1");
        try {
            final int i = Integer.parseInt(index);
            if (i >= 0 && i < AUTO_CORRECTION_THRESHOLDS.length) {
                return AUTO_CORRECTION_THRESHOLDS[i];
            }
        } catch (NumberFormatException e) {
            // falls back to the modest threshold
        }
        return AUTO_CORRECTION_THRESHOLDS[1];
    }

    /**
     * Reads the key and preview settings again.
     */
    public void reloadKeyboardSettings() {
        final KeyboardSettings keyboard = keyboardSettings;
        // The voice key is offered in text editors, not in passwords, numbers and the like.
        keyboard.showsVoiceInputKey = inputAttributes == null || !inputAttributes.mIsSpecialField;
        keyboard.numberRowEnable = SettingsManager.isNumberRowOn(preferences, resources);
        keyboard.symbolHintEnabled = SettingsManager.isSymbolHintOn(preferences, resources);
        keyboard.keyPreviewPopupOn = SettingsManager.isKeyPreviewPopupOn(preferences, resources);
        keyboard.keyPreviewPopupDismissDelay = SettingsManager.getKeyPreviewDismissDelay(preferences, resources);
    }

    /**
     * Reads the sound and vibration settings again.
     */
    public void reloadSoundSettings() {
        final KeyboardSettings keyboard = keyboardSettings;
        keyboard.vibrateOn = SettingsManager.isVibrateOn(preferences, resources);
        keyboard.keypressVibrationDuration = SettingsManager.getVibrationDuration(preferences);
    }
}
