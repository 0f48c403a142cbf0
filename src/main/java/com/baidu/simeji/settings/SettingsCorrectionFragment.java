/*
 * Runs the text-correction settings screen. It logs each changed correction preference under a
 * statistic id and keeps next-word prediction enabled only while auto-correction is not in its off
 * mode. That check runs on every resume and before each change is logged. The show-suggestions
 * switch is also copied into AlredorMultiProcessPreference and logged a second time as "1" or "0".
 */
package com.baidu.simeji.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.baidu.simeji.annotations.NoProguard;
import com.baidu.simeji.base.BasePreferenceFragment;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.widget.ListPreferenceItem;
import com.zalbetia.R;

@NoProguard
public class SettingsCorrectionFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private SharedPreferences mSharedPrefs;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.prefs_correction);
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Stays registered until onDestroy, so changes made while the screen is paused also reach
        // onSharedPreferenceChanged.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes the enabled state match the stored threshold each time the screen is shown.
        ensureConsistencyOfAutoCorrectionSettings();
    }

    @Override
    public void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void resetTitle() {
        super.resetTitle();
        getActivity().setTitle(R.string.settings_screen_correction);
    }


    /**
     * Compares the threshold list's current value with the off-mode index string: when they are
     * equal, next_word_prediction is disabled, otherwise enabled. The auto_correction_threshold
     * preference must exist and hold a non-null value.
     */
    private void ensureConsistencyOfAutoCorrectionSettings() {
        final String autoCorrectionThresholdMode = getString(
                R.string.auto_correction_threshold_mode_index_off);
        final ListPreferenceItem autoCorrectionThreshold = (ListPreferenceItem) findPreference("auto_correction_threshold");
        final String autoCorrectionThresholdValueOff =
                autoCorrectionThreshold.getValue().toString();
        final boolean autoCorrectionOff =
                autoCorrectionThresholdValueOff.equals(autoCorrectionThresholdMode);
        setPreferenceEnabled("next_word_prediction", !autoCorrectionOff);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs for every key, not only the threshold, before any logging.
        ensureConsistencyOfAutoCorrectionSettings();
        switch (key) {
            case "auto_correction_threshold":
                String autoCorrectionThreshold = mSharedPrefs.getString(key, "-1");
                StatisticUtil.recordValue(200073, autoCorrectionThreshold);
                break;
            case "show_suggestions":
                boolean personalizedDict = mSharedPrefs.getBoolean(key, false);
                StatisticUtil.recordValue(200074, String.valueOf(personalizedDict));
                // Shared with other processes under key_user_open_auto_correction; an absent value
                // counts as false.
                AlredorMultiProcessPreference.saveBooleanPreference(getActivity(), "key_user_open_auto_correction", personalizedDict);
                StatisticUtil.recordValue(300016, personalizedDict ? "1" : "0");
                break;
            case "pref_key_use_personalized_dicts":
                boolean personalizedValue = mSharedPrefs.getBoolean(key, false);
                StatisticUtil.recordValue(200075, String.valueOf(personalizedValue));
                break;
            case "pref_key_use_contacts_dict":
                boolean contactsValue = mSharedPrefs.getBoolean(key, false);
                StatisticUtil.recordValue(200076, String.valueOf(contactsValue));
                break;
            case "next_word_prediction":
                boolean nextValue = mSharedPrefs.getBoolean(key, false);
                StatisticUtil.recordValue(200077, String.valueOf(nextValue));
                break;
            case "pref_key_block_potentially_offensive":
                boolean blockValue = mSharedPrefs.getBoolean(key, false);
                StatisticUtil.recordValue(200078, String.valueOf(blockValue));
                break;
            default:
                break;
        }
    }
}
