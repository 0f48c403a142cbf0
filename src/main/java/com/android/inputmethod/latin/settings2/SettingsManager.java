/*
 * Holds the keyboard's current BaseSettings, rebuilds it when watched preference files change, and
 * offers static readers for single settings with resource-based defaults.
 * onSharedPreferenceChanged takes the lock and identifies which of three preference objects fired.
 * It then rebuilds settings through reloadSettings, forwards keyboard-file keys to theme, sound,
 * layout, subtype and voice components, or does nothing. reloadSettings maps the locale through
 * toSupportedLocale, builds settings through a ResourceLoader, and then calls notifyListeners.
 * loadFromIme supplies the context and input attributes that later preference-driven reloads
 * reuse. Some static readers migrate legacy keys when they read them.
 */
package com.android.inputmethod.latin.settings2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.compat.CompatBuild;
import com.android.inputmethod.dictionarypack.DictionaryLocaleUtils;
import com.android.inputmethod.keyboard.KeyboardLayoutUtils;
import com.android.inputmethod.latin.InputAttributes;
import com.android.inputmethod.latin.SoundManager;
import com.android.inputmethod.latin.utils.ResourceLoader;
import com.baidu.simeji.App;
import com.baidu.alredor.AppContextHolder;
import com.baidu.simeji.AlredorIME;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.alredor.inputmethod.subtype.SubtypeGroup;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.alredor.preferences.MultiPreferenceCache;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.voice.VoiceSDKManager;
import com.zalbetia.R;
import app.context.FeatureGate;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

public final class SettingsManager implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Callbacks are invoked synchronously. onExtraChanged follows every reloadSettings.
	 * onSubtypeChanged2 follows a reload caused by a locale change in the subtype preferences.
	 * onSubtypeGroupChanged fires when the mixed-input family changes but the locale does not.
	 */
	public static interface SettingsListener {
		void onExtraChanged(BaseSettings settings);

		void onSubtypeGroupChanged(SubtypeGroup group);

		void onSubtypeChanged2(Subtype subtype);
	}

	/**
	 * Replaced under the lock by reloadSettings. It is null until the first reload, and most
	 * change handlers return early while it is null.
	 */
	public BaseSettings currentSettings;
	public Context context;
	public Resources resources;
	public SharedPreferences defaultPreferences;
	public SharedPreferences keyboardPreferences;
	public SharedPreferences subtypePreferences;
	public MultiPreferenceCache.ListenerEntry mainPreferenceCache;
	public MultiPreferenceCache.ListenerEntry secondaryPreferenceCache;
	/**
	 * The first flag means SDK 19 or lower and the second SDK 21 or higher; SDK 20 satisfies
	 * neither.
	 */
	public static final boolean isLegacyAndroid = CompatBuild.sdkInt <= 19;
	public static final boolean isLollipopOrLater = CompatBuild.sdkInt >= 21;
	/**
	 * Guards the rebuilding of currentSettings. It is reentrant because onSharedPreferenceChanged
	 * holds it while calling reloadSettings, which locks it again on the same thread.
	 */
	public final ReentrantLock lock = new ReentrantLock();
	/**
	 * Iterated directly by the notify methods, so a callback that adds or removes a listener
	 * during iteration makes ArrayList throw ConcurrentModificationException.
	 */
	public final ArrayList<SettingsListener> listeners = new ArrayList<>();

	@Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        lock.lock();
        try {
			// Identity comparison picks which of the three preference objects fired, so the same
			// key name in different files is handled differently.
			if (sharedPreferences == defaultPreferences) {
				if (currentSettings == null)
					return;
				// Any key in the default preferences rebuilds settings with the current locale and
				// input attributes.
				reloadSettings(context, currentSettings.locale, currentSettings.inputAttributes);
				return;
			} else if (sharedPreferences == subtypePreferences) {
				if ("key_enable_subtype".equals(key)) {
					if (currentSettings == null)
						return;
					Subtype subtype = SubtypeManager.getCurrentSubtype();
					// Reloads only when the subtype's locale differs from the locale the settings
					// were built with. An unchanged locale leaves the settings as they are.
					if (!currentSettings.locale.equals(DictionaryLocaleUtils.toLocale(subtype.name))) {
						reloadSettings(context, DictionaryLocaleUtils.toLocale(subtype.name), currentSettings.inputAttributes);
						notifySubtypeChanged(subtype);
						return;
					}
				} else if ("key_mixed_input_family".equals(key)) {
					if (currentSettings == null)
						return;
					Subtype subtype = SubtypeManager.getCurrentSubtype();
					if (!currentSettings.locale.equals(DictionaryLocaleUtils.toLocale(subtype.name))) {
						reloadSettings(context, DictionaryLocaleUtils.toLocale(subtype.name), currentSettings.inputAttributes);
						notifySubtypeChanged(subtype);
						return;
					}
					// With the locale unchanged, the settings are not rebuilt. Only the group
					// SubtypeManager finds for the current subtype is reported.
					SubtypeGroup subtypeGroup = SubtypeManager.findMixedInputGroup(subtype);
					for (SettingsListener listener : listeners)
						listener.onSubtypeGroupChanged(subtypeGroup);
					return;
				} else if ("key_subtype_download_finish".equals(key)) {
					String currentSubtype = AlredorMultiProcessPreference.getStringPreference(context, "key_current_subtype", "");
					String finishedSubtype = sharedPreferences.getString(key, null);
					if (TextUtils.isEmpty(currentSubtype) || currentSubtype.equals(finishedSubtype));
				}
			} else if (sharedPreferences == keyboardPreferences) {
        		// When the multi-process flag is set, the theme ids and type are reloaded and the
        		// theme is loaded. A piano theme also switches key sound on through enableSound
        		// before loading.
        		if("key_need_change_theme".equals(key)) {
        			ThemeManager2.getInstance().needChangeTheme = AlredorMultiProcessPreference.getBooleanPreference(FeatureGate.appContext, "key_need_change_theme", false);
					if(ThemeManager2.getInstance().isNeedChangeTheme()) {
						ThemeManager2.getInstance().reloadPreThemeId();
						ThemeManager2.getInstance().reloadThemeId();
						if(ThemeManager2.isPianoTheme(ThemeManager2.getInstance().getCurrentThemeId())) {
							enableSound();
						}
						ThemeManager2.getInstance().reloadThemeType();
						ThemeManager2.getInstance().loadCurrentTheme(context);
						return;
					}
				} else if("key_share_status_enabled".equals(key)) {
            		// Mirrors the multi-process flag, which defaults to true, into the default
            		// preferences under a different key.
            		boolean isLogOn = AlredorMultiProcessPreference.getBooleanPreference(context, "key_share_status_enabled", true);
					PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("session_log_switch", isLogOn).apply();
					return;
				} else if("key_keyboard_music_enable_switch".equals(key) || "key_keyboard_music_volume".equals(key)) {
					if (currentSettings == null)
						return;
					// Hands the sound part of the already built settings to SoundManager; nothing
					// is reread from storage here.
					SoundManager.getInstance().setSettings(currentSettings.soundSettings);
					return;
				} else if("key_keyboard_dynamic".equals(key)) {
					// This and the following keys refresh state held by other components, then
					// fall through to the common return.
					KeyboardHeightManager.reloadDynamicKeyboard();
				} else if("key_language_mixed_input".equals(key)) {
					SubtypeManager.refreshMixedInputEnabled();
				} else if("key_current_subtype".equals(key)) {
					SubtypeManager.reloadCurrentSubtype();
				} else if("num_emoji_bar_show_emoji".equals(key)) {
					KeyboardLayoutUtils.showEmojiBarCache = AlredorMultiProcessPreference.getBooleanPreference(AppContextHolder.getContext(), "num_emoji_bar_show_emoji", false);
				} else if("num_emoji_bar_guide_anim".equals(key)) {
					KeyboardLayoutUtils.guideAnimCache = AlredorMultiProcessPreference.getBooleanPreference(AppContextHolder.getContext(), "num_emoji_bar_guide_anim", false);
				} else if("key_speech_config_changed".equals(key)) {
					VoiceSDKManager.getInstance().speechConfigChanged = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_speech_config_changed", false);
				}
			}

			return;
		} finally {
			lock.unlock();
        }
    }

	/**
	 * Its callers run it just after reloadSettings, so listeners already see the new
	 * currentSettings.
	 */
	private void notifySubtypeChanged(Subtype subtype) {
		for (SettingsListener listener : listeners) {
			listener.onSubtypeChanged2(subtype);
		}
	}

	/**
	 * newLocale can be reassigned because the anonymous loader does not capture it. The loader
	 * captures context, defPrefs and inputAttributes, which stay unchanged. Listeners are notified
	 * after this method's unlock, though a caller that already held the lock still holds it.
	 */
	private void reloadSettings(Context context, Locale newLocale, InputAttributes inputAttributes) {
		lock.lock();
		this.context = context;
		try {
			SharedPreferences defPrefs = defaultPreferences;
			ResourceLoader<BaseSettings> resourceLoader = new ResourceLoader<BaseSettings>() {
				@Override
				public final BaseSettings create(Resources resources) {
					return new BaseSettings(context, defPrefs, resources, inputAttributes);
				}
			};
			newLocale = toSupportedLocale(newLocale);
			currentSettings = resourceLoader.get(resources, newLocale);
		} finally {
			lock.unlock();
		}
		notifyListeners();
	}

	/**
	 * Switches on the language string alone. Only a language of exactly "sd-ar" or "hi-abc" is
	 * replaced, by Arabic or Hindi with no country, and every other locale is returned as given. A
	 * null locale throws.
	 */
	public static Locale toSupportedLocale(Locale locale) {
		String language = locale.getLanguage();
		switch (language) {
		case "sd-ar":
			locale = new Locale("ar");
			break;

		case "hi-abc":
			locale = new Locale("hi");
			break;
		}
		return locale;
	}

	public static boolean isSoundOn(SharedPreferences sp, Resources res) {
		// A stored value takes precedence; the resource boolean is used only when the key was
		// never written.
		return sp.getBoolean("sound_on", res.getBoolean(R.bool.config_default_sound_enabled));
	}

	public static boolean isVibrateOn(SharedPreferences sp, Resources res) {
		SoundManager.getInstance();
		// True only when the device reports a vibrator and the preference, whose default comes
		// from resources, is on.
		return SoundManager.hasVibrator() && sp.getBoolean("vibrate_on", res.getBoolean(R.bool.config_default_vibration_enabled));
	}

	public static boolean isNumberRowOn(SharedPreferences sp, Resources res) {
		return sp.getBoolean("number_row", res.getBoolean(R.bool.config_default_number_row_enabled));
	}

	public static boolean isRecommendSwitchOn(SharedPreferences sp) {
		return sp.getBoolean("recommend_switch", true);
	}

	public static boolean isSymbolHintOn(SharedPreferences sp, Resources res) {
		return sp.getBoolean("symbol_hint", res.getBoolean(R.bool.config_default_symbol_hint_enabled));
	}

	public static boolean isGestureInputOn(SharedPreferences sp, Resources res) {
		// The build-config resource gates the feature. When it is false, the stored preference is
		// not read at all.
		return res.getBoolean(R.bool.config_gesture_input_enabled_by_build_config) && sp.getBoolean("gesture_input", true);
	}

	public static boolean isGestureSpaceAwareOn(SharedPreferences sp, Resources res) {
		return sp.getBoolean("pref_gesture_space_aware", res.getBoolean(R.bool.config_default_phrase_gesture_enabled));
	}

	public static boolean isKeyPreviewPopupOn(SharedPreferences sp, Resources res) {
		boolean defaultKeyPreviewPopupOn = res.getBoolean(R.bool.config_default_key_preview_popup);
		// When the resource hides the option, the resource default is returned and any stored
		// value is ignored.
		if (!res.getBoolean(R.bool.config_enable_show_key_preview_popup_option)) {
			return defaultKeyPreviewPopupOn;
		}
		return sp.getBoolean("popup_on", defaultKeyPreviewPopupOn);
	}

	public static int getKeyPreviewDismissDelay(SharedPreferences sp, Resources res) {
		// Stored as a string, so the resource timeout is turned into a string default and parsed
		// back. A stored value that is not a decimal integer makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(sp.getString("pref_key_preview_popup_dismiss_delay", Integer.toString(res.getInteger(R.integer.config_key_preview_linger_timeout))));
	}

	// Migrates the old "suppress" flag to the "show" flag before reading it.
	public static boolean isLanguageSwitchKeyShown(SharedPreferences sp) {
		// Runs once, because the old key is removed in the same edit. A stored suppress value of
		// true becomes show false. apply updates the in-memory values at once, so the read below
		// already sees the migrated value.
		if (sp.contains("pref_suppress_language_switch_key")) {
			boolean suppress = sp.getBoolean("pref_suppress_language_switch_key", false);
			SharedPreferences.Editor editor = sp.edit();
			editor.remove("pref_suppress_language_switch_key");
			editor.putBoolean("pref_show_language_switch_key", !suppress);
			editor.apply();
		}
		return sp.getBoolean("pref_show_language_switch_key", true);
	}

	public static float getKeypressSoundVolume(SharedPreferences sp) {
		int percent = sp.getInt("pref_keypress_sound_volume", -1);
		// -1 marks an unset value. A stored 50 gives 0.5, while a missing key or a stored -1 gives
		// 0.1.
		float volume = (float) percent / 100.0F;
		if (percent != -1) {
			return volume;
		}
		return 0.1F;
	}

	public static int getLongpressTimeout(SharedPreferences sp, Resources res) {
		int timeout = sp.getInt("pref_key_longpress_timeout", -1);
		// Uses the same -1 sentinel, so a stored -1 cannot be told apart from an unset key and
		// falls back to the resource timeout.
		if (timeout != -1) {
			return timeout;
		}
		return res.getInteger(R.integer.config_default_longpress_key_timeout);
	}

	public static int getVibrationDuration(SharedPreferences sp) {
		int time = sp.getInt("pref_vibration_duration_settings", -1);
		// An unset key, or a stored -1, gives a duration of 10.
		if (time != -1) {
			return time;
		}
		return 10;
	}

	public static float getFloatPreference(SharedPreferences sp, String key, float def) {
		float val = sp.getFloat(key, -1.0F);
		// -1.0 is a sentinel, so def is returned both when the key is missing and when -1.0 is
		// actually stored. getIntPreference below does the same with -1.
		if (val != -1.0F) {
			return val;
		}
		return def;
	}

	public static int getIntPreference(SharedPreferences sp, String key, int def) {
		int val = sp.getInt(key, -1);
		if (val != -1) {
			return val;
		}
		return def;
	}

	// Migrates the old threshold setting to the boolean one before reading it.
	public static boolean isAutoCorrectionOn(SharedPreferences prefs) {
		// Converts the old value once and removes its key. "0" becomes false and any other string
		// becomes true, so "1" gives true. The new flag defaults to true when neither key exists.
		if (prefs.contains("auto_correction_threshold")) {
			String threshold = prefs.getString("auto_correction_threshold", null);
			boolean autoCorrect;
			switch (threshold) {
			case "0":
				autoCorrect = false;
				break;
			default:
				autoCorrect = true;
				break;
			}
			prefs.edit().remove("auto_correction_threshold").putBoolean("auto_correction", autoCorrect).apply();
		}
		return prefs.getBoolean("auto_correction", true);
	}

	public static boolean isBlockOffensiveOn(SharedPreferences sp, Resources res) {
		return sp.getBoolean("pref_key_block_potentially_offensive", res.getBoolean(R.bool.config_block_potentially_offensive));
	}

	public static boolean isFullscreenMode(Resources res) {
		return res.getBoolean(R.bool.config_use_fullscreen_mode);
	}

	public static boolean isHardwareKeyboardVisible(Configuration conf) {
		// True only when a keyboard is reported and it is not hidden.
		return conf.keyboard != Configuration.KEYBOARD_NOKEYS && conf.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES;
	}

	public static boolean isInternalBuild(SharedPreferences pref) {
		return pref.getBoolean("pref_key_is_internal", false);
	}

	public final void enableSound() {
		// Does nothing until defaultPreferences has been assigned.
		if(defaultPreferences != null) {
			defaultPreferences.edit().putBoolean("sound_on", true).apply();
		}
	}

	public final void loadFromIme(AlredorIME alredorIME) {
		// Rebuilds settings for the IME's current subtype and editor. The IME also becomes the
		// stored context that later preference-driven reloads use.
		Locale subtypeLocale = DictionaryLocaleUtils.toLocale(SubtypeManager.getCurrentSubtype().name);
		EditorInfo editorInfo = alredorIME.getCurrentInputEditorInfo();
		InputAttributes inputAttributes = new InputAttributes(editorInfo, alredorIME.isFullscreenMode(), alredorIME.getPackageName());
		reloadSettings(alredorIME, subtypeLocale, inputAttributes);
	}

	public final void notifyListeners() {
		if (listeners == null || listeners.isEmpty())
			return;

		// The field is read once, so every listener gets the same settings object even if
		// currentSettings is replaced while listeners run.
		BaseSettings settings = currentSettings;

		for (SettingsListener listener : listeners) {
			listener.onExtraChanged(settings);
		}
	}
}
