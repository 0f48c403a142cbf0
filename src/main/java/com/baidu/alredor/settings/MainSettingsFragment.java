/*
 * Builds the main input settings screen from prefs_main. Three screen entries are wired to open
 * their own fragments on a back stack. When the host activity was started from the number row key
 * while the number row is off, a long hint toast appears. Each watched preference change records a
 * statistic. Some changes are also mirrored into multi-process preferences, app install info or a
 * theme change notice. The change listener is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.baidu.alredor.settings;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.simeji.App;
import com.baidu.simeji.base.BasePreferenceFragment;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.util.ToastManager;
import com.baidu.simeji.widget.CheckBoxPreferenceItem;
import com.zalbetia.R;

import java.lang.ref.WeakReference;

@SuppressWarnings("deprecation")
public final class MainSettingsFragment extends BasePreferenceFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
  /**
   * Holds the default preferences of the App. The change handler returns early if the reference
   * has been cleared.
   */
  private WeakReference<SharedPreferences> prefsRef;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.prefs_main);
    // These three keys must exist in prefs_main; otherwise findPreference returns null and the
    // call throws.
    findPreference("screen_advanced").setOnPreferenceClickListener(this);
    findPreference("screen_correction").setOnPreferenceClickListener(this);
    findPreference("screen_gesture").setOnPreferenceClickListener(this);
    prefsRef = new WeakReference<>(PreferenceManager.getDefaultSharedPreferences(App.getInstance()));
    getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    // The cast requires the host activity to be SettingsActivity.
    String startedBy = ((SettingsActivity) getActivity()).startedBy;
    boolean numRowEnabled = prefsRef.get().getBoolean("number_row", false);
    // Example: opened from "number_row_key" with "number_row" false, the long toast is shown; with
    // "number_row" true, nothing is shown.
    if ("number_row_key".equals(startedBy) && !numRowEnabled) {
      ToastManager.getInstance().showToast(getString(R.string.setting_input_num_key_hint), Toast.LENGTH_LONG);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    ((ListView) getView().findViewById(android.R.id.list)).setDivider(null);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onDestroy() {
    // Unregisters before super.onDestroy, so no callbacks reach the fragment after it is
    // destroyed.
    getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    super.onDestroy();
  }

  @Override
  public void resetTitle() {
    super.resetTitle();
    getActivity().setTitle(getString(R.string.menu_input));
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    String key = preference.getKey();
    switch (key) {
      case "screen_advanced":
        // Only "screen_advanced" records a statistic. The other two keys go straight to
        // navigation.
        StatisticUtil.recordId(100219);
        break;
    }
    // Each screen entry names its fragment in prefs_main; it opens over this page and Back returns here.
    getFragmentManager().beginTransaction().replace(android.R.id.content,
        Fragment.instantiate(getActivity(), preference.getFragment()), key).addToBackStack(key).commit();
    // The click is consumed, so the preference's default handling does not also run.
    return true;
  }

  @SuppressWarnings("PointlessBooleanExpression")
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    SharedPreferences prefs = this.prefsRef.get();
    if (prefs == null) {
      return;
    }
    switch (key) {
      case "auto_correction":
        // The new value is read from the callback's preferences. Other cases read from prefsRef.
        boolean autoCorrection = sharedPreferences.getBoolean(key, false);
        // When resumed, the user changed it here and only the statistic is recorded. When not
        // resumed, the change came from elsewhere and the checkbox is synced to the new value.
        if (isResumed()) {
          StatisticUtil.recordValue(200073, String.valueOf(prefs.getBoolean(key, false)));
        } else {
          CheckBoxPreferenceItem prefItem = (CheckBoxPreferenceItem) findPreference("auto_correction");
          if (prefItem != null) {
            prefItem.setChecked(autoCorrection);
          }
        }
        break;
      case "show_suggestions":
        // The value is mirrored under "key_user_open_auto_correction". It is also recorded twice:
        // as "true"/"false" under 200074 and as "1"/"0" under 300016.
        boolean userOpenAutoCorrection = prefs.getBoolean(key, false);
        StatisticUtil.recordValue(200074, String.valueOf(userOpenAutoCorrection));
        AlredorMultiProcessPreference.saveBooleanPreference(getActivity(),
            "key_user_open_auto_correction", userOpenAutoCorrection);
        StatisticUtil.recordValue(300016, userOpenAutoCorrection ? "1" : "0");
        break;
      case "next_word_prediction":
        StatisticUtil.recordValue(200077, String.valueOf(prefs.getBoolean(key, false)));
        break;
      case "auto_cap":
        StatisticUtil.recordValue(200079, String.valueOf(prefs.getBoolean(key, false)));
        break;
      case "number_row":
        boolean numberRowEnabled = prefs.getBoolean(key, false);
        // Updates the in-memory install info before the value is persisted to the multi-process
        // preference.
        App.getInstance().installInfo.keyboardSettings.numberRowEnable = numberRowEnabled;
        // The dialog flag is only set when the number row is turned on. Turning it off leaves the
        // flag as it was.
        if (numberRowEnabled == true) {
          MainProcessPreference.putBoolean(App.getInstance().getApplicationContext(),
              "key_show_number_row_dialog", true);
        }
        AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance().getApplicationContext(),
            "key_number_row_enabled", numberRowEnabled);
        // The theme change notice goes out after the multi-process flag has been saved.
        ThemeManager2.getInstance().notifyThemeChanged();
        StatisticUtil.recordValue(200260, String.valueOf(numberRowEnabled));
        break;
      case "symbol_hint":
        boolean hintSymbols = prefs.getBoolean(key, false);
        AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance().getApplicationContext(),
            "key_symbol_enabled", hintSymbols);
        StatisticUtil.recordValue(200289, String.valueOf(hintSymbols));
        break;
      case "autospace_punctuation":
        // Defaults to true, unlike the other keys here, which default to false.
        boolean autoSpacePunctuation = prefs.getBoolean(key, true);
        AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(),
            "key_sauto_space_punctuation_enable", autoSpacePunctuation);
        if (autoSpacePunctuation) {
          StatisticLogger.logEventById(100928);
        } else {
          StatisticLogger.logEventById(100929);
          StatisticLogger.logEvent(100930, SubtypeManager.getCurrentSubtype().name);
        }
        break;
    }
  }
}
