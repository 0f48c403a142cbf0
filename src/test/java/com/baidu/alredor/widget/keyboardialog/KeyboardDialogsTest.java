package com.baidu.alredor.widget.keyboardialog;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.baidu.alredor.gdpr.ShareStatus;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.zalbetia.R;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The keyboard's dialogs from the start: the privacy dialog of a new user, and the consent dialog
 * that the search button asks for while sharing is off.
 */
@RunWith(HostRunner.class)
public class KeyboardDialogsTest {

    @Test
    public void privacyThenConsentBeforeSearch() throws InterruptedException {
        ProgramStart.Started s = ProgramStart.startAll();
        Application app = RuntimeEnvironment.getApplication();
        // The start's check runs on a worker, then shows the dialog 100 ms later.
        for (int i = 0; i < 100 && !s.ime.keyboardDialogManager.isDialogShowing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        TextView content = privacy.findViewById(R.id.privacy_content);
        assertTrue(content.getText().toString().contains("Privacy Policy") && content.getHeight() > 0);
        TextView agree = privacy.findViewById(R.id.agree_button);
        assertEquals("Agree", agree.getText().toString());
        agree.performClick();
        assertFalse(privacy.isShowing());
        assertTrue(AlredorMultiProcessPreference.getBooleanPreference(app, "key_privacy_agree_dialog_has_confirm", false));

        // Sharing off: the search button asks first; No keeps it off and says why.
        AlredorMultiProcessPreference.saveBooleanPreference(app, "key_share_status_enabled", false);
        s.inputView.findViewById(R.id.control_search).performClick();
        ShadowLooper.idleMainLooper();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertEquals("Your consent", ((TextView) consent.findViewById(R.id.gdprTvTitle)).getText().toString());
        assertTrue(((TextView) consent.findViewById(R.id.gdprTvContent)).getText().toString().contains("Privacy Policy"));
        consent.findViewById(R.id.gdprBtnNo).performClick();
        assertFalse(consent.isShowing());
        assertEquals("This feature needs your consent.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShareStatus.isShareEnabled());

        // Yes turns sharing on and goes on to the search.
        s.inputView.findViewById(R.id.control_search).performClick();
        ShadowLooper.idleMainLooper();
        consent = ShadowDialog.getLatestDialog();
        TextView yes = consent.findViewById(R.id.gdprBtnYes);
        assertEquals("Yes", yes.getText().toString());
        yes.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShareStatus.isShareEnabled());
        assertTrue(InputViewSwitcher.getInstance().candidateController.plutusHelper.isShowing());
    }
}
