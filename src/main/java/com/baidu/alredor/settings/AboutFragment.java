/*
 * Builds the About settings page from the release preference XML and shows the app version in the
 * version item's summary. In debug builds the summary also carries a revision value read from app
 * metadata. One click handler serves every item. It tells items apart by preference key and opens
 * the privacy screen, an agreement web page or the block display screen. The fragment also
 * registers for shared preference changes, but its change callback has no cases, so it reacts to
 * none of them.
 */
package com.baidu.alredor.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.widget.ListView;

import com.baidu.performance.monitor.block.ui.DisplayActivity;
import com.baidu.simeji.App;
import com.baidu.simeji.base.BasePreferenceFragment;
import com.baidu.alredor.debug.DebugFlags;
import com.baidu.alredor.util.BrowserUtils;
import com.baidu.alredor.util.UrlUtils;
import com.baidu.alredor.util.SystemInfoCache;
import com.baidu.alredor.widget.PreferenceItem;
import com.zalbetia.R;

@SuppressWarnings("deprecation")
public final class AboutFragment extends BasePreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    private long lastClickTime = 0;
    private int clickCount = 0;
    /**
     * Filled in onActivityCreated from string resources, and only when App resources are non-null.
     */
    private String soVersion;
    private String dicVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onActivityCreated, because the findPreference calls there expect these
        // keys to exist in this XML.
        addPreferencesFromResource(R.xml.prefs_about_release);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ListView) getView().findViewById(android.R.id.list)).setDivider(null);
        PreferenceItem prefVersion = (PreferenceItem) findPreference("pref_key_setting_about_version");
        String summary = "2.3.1";
        // With debug flags on, the summary becomes "2.3.1" plus four spaces, "Rev." and the
        // REVISION_NUMBER metadata value.
        if (DebugFlags.enabled) {
            summary = "2.3.1" + "    Rev." + SystemInfoCache.getMetaDataString(getActivity(), "REVISION_NUMBER");
        }
        prefVersion.setSummary(summary);
        prefVersion.setOnPreferenceClickListener(this);

        PreferenceItem privacy = (PreferenceItem) findPreference("pref_key_setting_privacy");
        privacy.setOnPreferenceClickListener(this);

        PreferenceItem agreement = (PreferenceItem) findPreference("pref_key_setting_agreement");
        agreement.setOnPreferenceClickListener(this);
        // Registration has no effect on behaviour, because onSharedPreferenceChanged matches no
        // key.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        Resources res = App.getInstance().getResources();
        if (res != null) {
            soVersion = res.getString(R.string.so_version);
            dicVersion = res.getString(R.string.dic_version);
        }
    }

    @Override
    public void resetTitle() {
        super.resetTitle();
        getActivity().setTitle(getString(R.string.menu_about));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
        // The switch has no cases, so every preference change falls through and is ignored.
        switch (key) {
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        Context context = getActivity().getBaseContext();
        // Clicks on the version item are consumed with no action.
        if (("pref_key_setting_about_version").equals(key)) {
            // nothing to do for the version item
        } else if ("pref_key_setting_privacy".equals(key)) {
            startActivity(new Intent(context, PrivacyActivity.class));
        } else if ("pref_key_setting_agreement".equals(key)) {
            Activity activity = getActivity();
            if (activity != null) {
                // The null check covers a click that arrives after the fragment has detached. The
                // URL template carries two positional placeholders that UrlUtils.formatWebUrl
                // fills before BrowserUtils opens it.
                BrowserUtils.openUrl(activity, UrlUtils.formatWebUrl("https://www.keyboard.example/page/partner/%1$s/%2$s/agreement.html"));
            }
        } else if ("pref_key_block_display".equals(key)) {
            Activity activity = getActivity();
            if (activity != null) {
                Intent intent = new Intent(getActivity(), DisplayActivity.class);
                // CLEAR_TOP reuses an existing DisplayActivity in the task and removes the
                // activities above it. NEW_TASK lets the start happen outside the current task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        }
        // Returning true marks every click as handled, including clicks on keys that match no
        // branch.
        return true;
    }

}
