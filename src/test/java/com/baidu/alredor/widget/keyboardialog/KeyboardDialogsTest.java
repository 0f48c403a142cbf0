/*
 * There are four tests. Each test stores its own preferences, starts the program and waits for
 * KeyboardDialogManager's dialog before clicking through it. waitForDialog is the shared poll, and
 * showKeyboardAgain restarts input late enough for a second check to run. The first test chains
 * three dialogs in one run. Privacy must be agreed before the language offer can appear. Sharing
 * is turned off before search is pressed, so consent is asked.
 */
package com.baidu.alredor.widget.keyboardialog;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.alredor.gdpr.ShareStatus;
import com.baidu.simeji.App;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.preferences.AlredorPreference;
import com.zalbetia.R;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The keyboard's dialogs as KeyboardDialogManager shows them when the keyboard comes up: privacy for
 * a new user, the language switch after the system language changed, the update that a message
 * stored, the rating after ten uses; and the consent that the search button asks for.
 */
@RunWith(HostRunner.class)
public class KeyboardDialogsTest {

    @Test
    public void privacyLocaleChangeAndConsent() throws InterruptedException {
        ProgramStart.Started s = ProgramStart.startAll();
        Application app = RuntimeEnvironment.getApplication();
        // Nothing is stored yet, so a new user's first dialog is the privacy one.
        Dialog privacy = waitForDialog(s);
        TextView content = privacy.findViewById(R.id.privacy_content);
        assertTrue(content.getText().toString().contains("Privacy Policy") && content.getHeight() > 0);
        TextView agree = privacy.findViewById(R.id.agree_button);
        assertEquals("Agree", agree.getText().toString());
        agree.performClick();
        assertFalse(privacy.isShowing());
        // Agreement is kept in the multi-process preference, and the other tests preset that same
        // key to skip this dialog.
        assertTrue(AlredorMultiProcessPreference.getBooleanPreference(app, "key_privacy_agree_dialog_has_confirm", false));

        // The system language changes to French; the next time the keyboard comes up it offers it.
        Locale.setDefault(Locale.FRANCE);
        // This waits over 2 s and restarts input, so the check runs again and sees the French
        // default.
        showKeyboardAgain(s);
        Dialog locale = waitForDialog(s);
        assertEquals("Your system language changed to Français. Add it to the keyboard?",
                ((TextView) locale.findViewById(R.id.content)).getText().toString());
        locale.findViewById(R.id.dialog_ok).performClick();
        assertFalse(locale.isShowing());
        // Only the two-letter prefix is compared, so any French subtype such as fr or fr_FR
        // passes.
        assertEquals("fr", SubtypeManager.getCurrentSubtype().name.substring(0, 2));

        // Sharing off: the search button asks first; No keeps it off and says why, Yes searches.
        AlredorMultiProcessPreference.saveBooleanPreference(app, "key_share_status_enabled", false);
        // With sharing off, the search button opens the consent dialog instead of searching.
        s.inputView.findViewById(R.id.control_search).performClick();
        ShadowLooper.idleMainLooper();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertEquals("Your consent", ((TextView) consent.findViewById(R.id.gdprTvTitle)).getText().toString());
        assertTrue(((TextView) consent.findViewById(R.id.gdprTvContent)).getText().toString().contains("Privacy Policy"));
        consent.findViewById(R.id.gdprBtnNo).performClick();
        assertFalse(consent.isShowing());
        // No closes the dialog, shows the rejection toast from resources and leaves sharing off.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.gdpr_reject_agreement_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(ShareStatus.isShareEnabled());
        // Sharing is still off, so a second press asks for consent again.
        s.inputView.findViewById(R.id.control_search).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.gdprBtnYes).performClick();
        ShadowLooper.idleMainLooper();
        // Yes turns sharing on and the search goes ahead: candidateController's plutusHelper
        // reports it is showing.
        assertTrue(ShareStatus.isShareEnabled());
        assertTrue(InputViewSwitcher.getInstance().candidateController.plutusHelper.isShowing());
    }

    @Test
    public void updateThatAMessageStored() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Privacy is preset as agreed, so the stored update is the dialog that appears.
        AlredorMultiProcessPreference.saveBooleanPreference(app, "key_privacy_agree_dialog_has_confirm", true);
        // What the update message leaves for the keyboard (UpdateDialogHelper reads it).
        AlredorMultiProcessPreference.saveStringPreference(app, "key_update_keyboard_dialog",
                "{\"code\":500,\"title\":\"New version\",\"summary\":\"Faster typing.\",\"ok\":\"Update\","
                        + "\"cancel\":\"Later\",\"count\":2,\"countries\":\"ALL\",\"url\":\"https://example.com/app\"}");
        // A store activity is registered with a VIEW filter for the market scheme, so the intent
        // sent by Update has an activity that matches it.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);

        ProgramStart.Started s = ProgramStart.startAll();
        Dialog update = waitForDialog(s);
        TextView ok = update.findViewById(R.id.bottom_dialog_ok);
        assertEquals("Update", ok.getText().toString());
        assertEquals("Later", ((TextView) update.findViewById(R.id.bottom_dialog_cancel)).getText().toString());
        // The show counter's key ends with the message's code, 500. It reads 1 after this one
        // showing.
        assertEquals(1, AlredorMultiProcessPreference.getIntPreference(app, "key_update_show_count_500", 0));
        ok.performClick();
        assertFalse(update.isShowing());
        // Update opens the market details page for the app's own package, not the url field of the
        // message.
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void ratingAfterTenUses() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AlredorMultiProcessPreference.saveBooleanPreference(app, "key_privacy_agree_dialog_has_confirm", true);
        // The use count is preset to 10 before start, the ten uses after which this test expects
        // the rating dialog.
        AlredorPreference.saveIntPreference(app, "key_start_input_view", 10);
        ProgramStart.Started s = ProgramStart.startAll();
        Dialog rating = waitForDialog(s);
        TextView loveIt = rating.findViewById(R.id.love_it);
        assertEquals("Love it", loveIt.getText().toString());
        loveIt.performClick();
        ShadowLooper.idleMainLooper();
        // Love it closes the first dialog and opens a second. The idle lets that second dialog
        // become the latest one.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertFalse(rating.isShowing());
        TextView noThanks = rate.findViewById(R.id.no_thanks);
        assertEquals("No thanks", noThanks.getText().toString());
        noThanks.performClick();
        assertFalse(rate.isShowing());
    }

    @Test
    public void termsForAnUpgradedUser() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AlredorMultiProcessPreference.saveBooleanPreference(app, "key_privacy_agree_dialog_has_confirm", true);
        // Started with the install info as first read. The values below are changed afterwards,
        // and the keyboard is shown again.
        ProgramStart.Started s = ProgramStart.startAll();
        // Installed first as version 270: App's install info as its start reads it from there.
        AlredorMultiProcessPreference.saveIntPreference(app, "key_install_version_code", 270);
        // The install info is rebuilt after 270 is stored, so App sees the older install version
        // without a fresh start.
        App.getInstance().installInfo = App.getInstance().new InstallInfo(false);
        showKeyboardAgain(s);
        Dialog terms = waitForDialog(s);
        assertTrue(((TextView) terms.findViewById(R.id.gdprTvPolicy)).getText().toString().contains("Terms of Use"));
        // The terms dialog counts its showings. One showing leaves 1.
        assertEquals(1, AlredorMultiProcessPreference.getIntPreference(app, "gdpr_show_dialog_count", 0));
        terms.findViewById(R.id.gdprBtnAgree).performClick();
        assertFalse(terms.isShowing());
        // Agree records acceptance under a key separate from the privacy key set above.
        assertTrue(AlredorMultiProcessPreference.getBooleanPreference(app, "key_use_had_agree_privacy", false));
    }

    /** The check runs on a worker when the keyboard comes up, and the dialog shows 100 ms later. */
    private static Dialog waitForDialog(ProgramStart.Started s) throws InterruptedException {
        // Each round sleeps 20 ms and advances the looper 100 ms. The loop stops as soon as a
        // dialog shows, or after 100 rounds, and the assertion then fails.
        for (int i = 0; i < 100 && !s.ime.keyboardDialogManager.isDialogShowing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The user goes to another field after a while: the keyboard's input starts again. */
    private static void showKeyboardAgain(ProgramStart.Started s) throws InterruptedException {
        // Checks closer than 2 s apart are skipped.
        Thread.sleep(2100);
        // Input restarts in another app's field, which runs the keyboard's dialog check again.
        ProgramStart.startInputOn(s, "com.example.chat");
    }
}
