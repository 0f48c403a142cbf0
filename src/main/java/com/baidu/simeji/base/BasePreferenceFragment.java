/*
 * PreferenceFragment base that supplies its own layout, enables or disables a preference by key
 * without failing on unknown keys, and calls the resetTitle hook once the host activity is
 * created.
 */
package com.baidu.simeji.base;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.simeji.App;
import com.zalbetia.R;

public abstract class BasePreferenceFragment extends PreferenceFragment {
    public BasePreferenceFragment() {
        super();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, since the fragment manager adds the returned
        // view itself.
        return inflater.inflate(R.layout.fragment_preferences, container, false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.resetTitle();
    }

    protected final void setPreferenceEnabled(String key, boolean enabled) {
        setPreferenceEnabled(key, enabled, this.getPreferenceScreen());
    }

    static void setPreferenceEnabled(String key, boolean enabled, PreferenceScreen screen) {
        // A key that is missing from the screen is ignored rather than causing an error.
        Preference preference = screen.findPreference(key);
        if(preference != null) {
            preference.setEnabled(enabled);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        App.doNothing();
    }

    /**
     * Empty by default; subclasses override it to set their title, and it runs after
     * onActivityCreated.
     */
    public void resetTitle() {
    }
}
