/*
 * A device in region IN is set up with privacy agreed and an area and province stored, and the
 * program starts. The test waits until KeyboardDialogManager shows the language dialog. It reads
 * the grid's cells by position, tries to drop the one selected language, picks Marathi and
 * confirms. It then checks which subtypes are enabled, which one is current, and that the dialog
 * is recorded as shown. All preferences are written before startAll so that the start sees them.
 */
package com.baidu.alredor.widget.dialog;

import android.app.Application;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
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
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The keyboard's language recommendation on a device in India: the grid lists the region's
 * languages, the only chosen one can't be dropped, and the one chosen is added on Done.
 */
@RunWith(HostRunner.class)
public class LanguageRecommendDialogTest {

    @Test
    public void chooseRegionLanguageAndDone() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Makes the device report region IN through this system property for the rest of the run.
        ShadowSystemProperties.override("ro.miui.region", "IN");
        // Privacy is stored as already agreed. KeyboardDialogsTest shows that with nothing stored
        // the privacy dialog is the one that appears.
        AlredorMultiProcessPreference.saveBooleanPreference(app, "key_privacy_agree_dialog_has_confirm", true);
        AlredorMultiProcessPreference.saveStringPreference(app, "key_current_area", "IN");
        AlredorMultiProcessPreference.saveStringPreference(app, "key_current_province", "Maharashtra");
        ProgramStart.Started s = ProgramStart.startAll();
        // The dialog needs both real time, via sleep, and looper time, via 100 ms idles, to
        // appear. This loop gives up after 100 rounds, and the assertion below then fails.
        for (int i = 0; i < 100 && !s.ime.keyboardDialogManager.isDialogShowing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        Dialog languages = ShadowDialog.getLatestDialog();
        assertTrue(languages.isShowing());
        ShadowLooper.idleMainLooper();
        TextView done = languages.findViewById(R.id.confirm);
        // The title is found by layout position, the second child of Done's parent. A change to
        // that layout breaks this line, not the feature.
        assertEquals("Choose your languages", ((TextView) ((ViewGroup) done.getParent()).getChildAt(1)).getText().toString());
        RecyclerView grid = languages.findViewById(R.id.recycler);
        // The current language, then the region's: Hindi, Hindi typed in Latin letters, Hinglish,
        // Marathi ...; the last cell adds more.
        assertEquals(9, grid.getChildCount());
        assertEquals("English (US)", language(grid, 0).getText().toString());
        // The only chosen language can't be dropped.
        language(grid, 0).performClick();
        // Tapping the only chosen language does not deselect it; it only shows this toast.
        assertEquals("Keep at least one language.", ShadowToast.getTextOfLatestToast());
        assertEquals("हिन्दी", language(grid, 1).getText().toString());
        assertEquals("Hinglish", language(grid, 3).getText().toString());
        TextView marathi = language(grid, 4);
        assertEquals("मराठी", marathi.getText().toString());
        // Marathi must be visible with a non-zero size, so the click below is one a user could
        // actually make.
        assertTrue(marathi.isShown() && marathi.getWidth() > 0 && marathi.getHeight() > 0);
        marathi.performClick();
        done.performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(languages.isShowing());
        assertTrue(SubtypeManager.isSubtypeEnabled(SubtypeManager.getSubtypeByName("mr_IN")));
        // Hindi was shown but never tapped, so it stays off. Only the tapped Marathi joins
        // English.
        assertFalse(SubtypeManager.isSubtypeEnabled(SubtypeManager.getSubtypeByName("hi")));
        assertTrue(SubtypeManager.isSubtypeEnabled(SubtypeManager.getSubtypeByName("en_US")));
        // Adding Marathi leaves English as the current subtype.
        assertEquals("en_US", SubtypeManager.getCurrentSubtype().name);
        assertTrue(AlredorPreference.getBooleanPreference(app, "language_recommend_shown", false));
    }

    private static TextView language(RecyclerView grid, int position) {
        // getChildAt counts only attached cells. A position works only while all nine cells are
        // laid out, as they are here.
        return grid.getChildAt(position).findViewById(R.id.language);
    }
}
