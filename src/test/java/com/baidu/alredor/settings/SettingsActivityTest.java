/*
 * Builds SettingsActivity under the plain Robolectric runner and checks which page it opens or
 * where it sends the user. open registers PreferenceProvider, writes whether the privacy terms
 * were agreed, and sets the page extra only when a page is given. A missing extra must give the
 * main page, a named one that page, and an unagreed user a start of AgreeGuideActivity with the
 * settings screen finishing.
 */
package com.baidu.alredor.settings;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.baidu.simeji.dpreference.PreferenceProvider;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.settings.guide.AgreeGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen opens with the page its intent names, the main page otherwise; a new user
 * who has not agreed to the privacy terms is sent to the agreement first.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static SettingsActivity open(String page, boolean agreed) {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric does not create the manifest's providers; the main process reads its
        // preferences through this one.
        Robolectric.setupContentProvider(PreferenceProvider.class, PreferenceProvider.getAuthority(context));
        // Written before the activity is built, because the third test checks the finish right
        // after setup, so the flag is read during setup.
        AlredorMultiProcessPreference.saveBooleanPreference(context, "key_use_had_agree_privacy", agreed);
        Intent intent = new Intent(context, SettingsActivity.class);
        // A null page leaves the extra out entirely, which is the case that must fall back to the
        // main page.
        if (page != null) {
            intent.putExtra("SettingsActivity", page);
        }
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    @Test
    public void opensMainSettingsPage() {
        SettingsActivity activity = open(null, true);

        Fragment fragment = activity.getFragmentManager().findFragmentByTag("SettingsMainFragment");
        assertTrue(fragment instanceof MainSettingsFragment);
        // Being resumed shows the fragment was attached and carried through setup along with the
        // activity, not merely created.
        assertTrue(fragment.isResumed());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void opensAboutPageWhenAsked() {
        SettingsActivity activity = open("SettingsAboutFragment", true);

        Fragment fragment = activity.getFragmentManager().findFragmentByTag("SettingsAboutFragment");
        assertTrue(fragment instanceof AboutFragment);
        assertTrue(fragment.isResumed());
    }

    @Test
    public void newUserWithoutAgreementIsSentToAgreeGuide() {
        SettingsActivity activity = open(null, false);

        // Only the next recorded start is checked, so the guide must be the first activity the
        // settings screen starts.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AgreeGuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
