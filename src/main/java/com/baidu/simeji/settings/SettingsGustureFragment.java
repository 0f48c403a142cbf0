/*
 * Runs the gesture-typing settings screen and logs changes to its four gesture preferences, each
 * under its own statistic id with the value as "true" or "false". The listener is registered in
 * onCreate and removed in onDestroy. Other keys are ignored, and an absent value is logged as
 * false.
 */
package com.baidu.simeji.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.baidu.simeji.annotations.NoProguard;
import com.baidu.simeji.base.BasePreferenceFragment;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.zalbetia.R;

@NoProguard
public class SettingsGustureFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private SharedPreferences mSharedPrefs;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.prefs_gesture);
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Stays registered for the fragment's whole life, until onDestroy, so changes made while
        // the screen is paused are logged too.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void resetTitle() {
        super.resetTitle();
        getActivity().setTitle(R.string.settings_screen_gesture);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // These are the same ids the advanced screen uses for the same four keys.
        switch (key) {
            case "gesture_input":
                boolean gestureOnValue = mSharedPrefs.getBoolean(key, false);
                StatisticUtil.recordValue(200084, String.valueOf(gestureOnValue));
                break;
            case "pref_gesture_floating_preview_text":
                boolean gestureFloatingValue = mSharedPrefs.getBoolean(key, false);
                StatisticUtil.recordValue(200085, String.valueOf(gestureFloatingValue));
                break;
            case "pref_gesture_preview_trail":
                boolean gesturePreviewValue = mSharedPrefs.getBoolean(key, false);
                StatisticUtil.recordValue(200086, String.valueOf(gesturePreviewValue));
                break;
            case "pref_gesture_space_aware":
                boolean gestureSpaceValue = mSharedPrefs.getBoolean(key, false);
                StatisticUtil.recordValue(200087, String.valueOf(gestureSpaceValue));
                break;
            default:
                break;
        }
    }

}
