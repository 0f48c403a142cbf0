/*
 * Hosts one settings fragment in the content area, chosen by the "SettingsActivity" extra: the
 * about fragment for its tag, and the main settings fragment otherwise. The fragment manager is
 * held through a WeakReference and checked before each use. Back presses pop the fragment back
 * stack first, and each back-stack change tells the fragment now in the content area to reset its
 * title. The listener for these changes is registered only between onResume and onPause.
 */
package com.baidu.alredor.settings;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.simeji.base.BaseActivity;
import com.baidu.simeji.base.BasePreferenceFragment;

import java.lang.ref.WeakReference;

public class SettingsActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener {
    private WeakReference<FragmentManager> fragmentManagerRef;
    String startedBy;

    public static void start(Context context, String fragmentTag) {
        Intent intent = new Intent(context, SettingsActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed when starting from a non-activity context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("SettingsActivity", fragmentTag);
        context.startActivity(intent);
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        // start_by_who is stored only when present, so startedBy stays null otherwise.
        if (!(intent == null || intent.getStringExtra("start_by_who") == null)) {
            this.startedBy = intent.getStringExtra("start_by_who");
        }
        String fragmentTag = getIntent().getStringExtra("SettingsActivity");
        // A fragment already held under this tag, as after recreation, is reused instead of
        // creating a new one.
        Fragment fragment = getFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment == null) {
            if (TextUtils.equals("SettingsAboutFragment", fragmentTag)) {
                fragment = new AboutFragment();
            } else {
                // Any tag other than the about tag, null included, maps to the main fragment and
                // its tag.
                fragmentTag = "SettingsMainFragment";
                fragment = new MainSettingsFragment();
            }
        }
        this.fragmentManagerRef = new WeakReference(getFragmentManager());
        if (this.fragmentManagerRef.get() != null) {
            this.fragmentManagerRef.get().beginTransaction().replace(android.R.id.content, fragment, fragmentTag).commit();
        }
    }

    public void onResume() {
        super.onResume();
        if (this.fragmentManagerRef.get() != null) {
            this.fragmentManagerRef.get().addOnBackStackChangedListener(this);
        }
    }

    public void onPause() {
        super.onPause();
        if (this.fragmentManagerRef.get() != null) {
            this.fragmentManagerRef.get().removeOnBackStackChangedListener(this);
        }
    }

    public void onBackPressed() {
        // Back does nothing while stopped. Otherwise it pops the back stack and finishes through
        // super only when nothing was popped.
        if (!(this.stopped || this.fragmentManagerRef.get() == null || this.fragmentManagerRef.get().popBackStackImmediate())) {
            super.onBackPressed();
        }
    }

    public void onBackStackChanged() {
        if (this.fragmentManagerRef.get() != null) {
            // Every fragment in the content container must be a BasePreferenceFragment, or this
            // cast throws.
            BasePreferenceFragment basePreferenceFragment = (BasePreferenceFragment) this.fragmentManagerRef.get().findFragmentById(android.R.id.content);
            if (basePreferenceFragment != null) {
                basePreferenceFragment.resetTitle();
            }
        }
    }
}
