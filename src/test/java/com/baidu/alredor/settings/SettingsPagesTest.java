/*
 * Starts the whole program with ProgramStart, opens the main screen on its settings tab through
 * openSettingsTab, and drives SettingsActivity by tapping ListView rows found by their text. The
 * first test changes one value on the main, correction, gesture and advanced pages, then starts
 * input again on the program's editor through the IME's InputMethod interface and reads the
 * settings the IME's controller now holds. The second test checks that turning usage sharing off
 * is confirmed in a dialog. The helpers share one pattern: current finds the page's fragment in
 * the content view, page its list, and each tap or touch ends by idling the main looper so posted
 * work has run before the next step.
 */
package com.baidu.alredor.settings;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.inputmethod.latin.settings2.BaseSettings;
import com.android.inputmethod.latin.settings2.SettingsManager;
import com.baidu.simeji.AlredorIME;
import com.baidu.simeji.settings.SettingsAdvancedFragment;
import com.baidu.simeji.settings.SettingsCorrectionFragment;
import com.baidu.simeji.settings.SettingsGustureFragment;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.zalbetia.R;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the main screen's settings tab the user reaches the main, correction, gesture and advanced
 * pages, changes a value on each, and the keyboard started again reads them; About opens the privacy page.
 */
@RunWith(HostRunner.class)
public class SettingsPagesTest {

    @Test
    public void everyPageChangesWhatTheKeyboardReads() {
        Application app = RuntimeEnvironment.getApplication();
        ProgramStart.Started started = ProgramStart.startAll();
        // The height is taken before any change, so the number row's effect shows later as a
        // taller keyboard.
        int heightBefore = started.keyboardView.getHeight();
        started.activity.findViewById(R.id.agree_guide_btn).performClick();
        // Clears starts queued by startAll and the guide, so the next recorded start below is the
        // one made by the tab's entry.
        shadowOf(app).clearNextStartedActivities();
        SkinIndexActivity index = openSettingsTab(app);
        RecyclerView entries = (RecyclerView) index.findViewById(R.id.list);
        // The tab's first entry must open the main settings page, which the extra on the started
        // intent names.
        entries.getChildAt(0).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("SettingsMainFragment", next.getStringExtra("SettingsActivity"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();

        ListView main = page(settings);
        // These two taps toggle their rows; the checks at the end expect auto capitalization off
        // and the number row on.
        tap(main, "Auto capitalization");
        tap(main, "Number row");
        tap(main, app.getString(R.string.settings_screen_correction));
        assertTrue(current(settings) instanceof SettingsCorrectionFragment);
        tap(page(settings), "Show suggestions");
        // Back pops the sub-page, and idling runs the pop so page() reads the main page's list
        // again.
        settings.onBackPressed();
        ShadowLooper.idleMainLooper();
        tap(page(settings), app.getString(R.string.settings_screen_gesture));
        assertTrue(current(settings) instanceof SettingsGustureFragment);
        tap(page(settings), "Show gesture trail");
        settings.onBackPressed();
        ShadowLooper.idleMainLooper();
        tap(page(settings), "Advanced");
        assertTrue(current(settings) instanceof SettingsAdvancedFragment);
        assertEquals(app.getString(R.string.settings_screen_advanced), settings.getTitle().toString());
        tap(page(settings), "Key long press delay");
        // The long-press delay row opens a list dialog; the item at position 3 is clicked with id
        // 3, and the end of the test expects a timeout of 500 read back.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(3), 3, 3);
        ShadowLooper.idleMainLooper();
        settings.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(current(settings) instanceof MainSettingsFragment);
        // About, the tab's last entry: its privacy row opens the privacy page.
        entries.getChildAt(2).performClick();
        SettingsActivity about = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(current(about) instanceof AboutFragment);
        tap(page(about), "Privacy policy");
        assertEquals(PrivacyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The keyboard, started again on the field, reads what was chosen.
        EditorInfo field = new EditorInfo();
        field.inputType = InputType.TYPE_CLASS_TEXT;
        field.packageName = app.getPackageName();
        // The system would start input through this interface; doing the same with a connection
        // from the program's editor makes the keyboard read its settings again.
        InputMethod method = (InputMethod) started.ime.onCreateInputMethodInterface();
        method.startInput(started.editor.onCreateInputConnection(field), field);
        // Showing the input view lets the keyboard lay out with the new settings, which the height
        // check depends on.
        method.showSoftInput(0, null);
        ShadowLooper.idleMainLooper();
        // Read from the controller's current settings after the restart, not from the preferences,
        // so these checks prove the keyboard picked the values up.
        BaseSettings read = started.ime.controller.inputState.currentSettings;
        assertFalse(read.current.mAutoCap);
        assertTrue(read.keyboardSettings.numberRowEnable);
        assertTrue(started.keyboardView.getHeight() > heightBefore);
        assertFalse(read.current.mSuggestionsEnabledPerUserSettings);
        assertFalse(read.gestureTrail);
        // The timeout is read through SettingsManager from the controller's default preferences
        // and the app's resources.
        assertEquals(500, SettingsManager.getLongpressTimeout(started.ime.controller.inputState.defaultPreferences,
                app.getResources()));
    }

    @Test
    public void turningShareUsageDataOffAsksFirst() {
        Application app = RuntimeEnvironment.getApplication();
        ProgramStart.Started started = ProgramStart.startAll();
        started.activity.findViewById(R.id.agree_guide_btn).performClick();
        shadowOf(app).clearNextStartedActivities();
        SkinIndexActivity index = openSettingsTab(app);
        ((RecyclerView) index.findViewById(R.id.list)).getChildAt(0).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        tap(page(settings), "Advanced");
        CheckBoxPreference share = (CheckBoxPreference) ((SettingsAdvancedFragment) current(settings))
                .findPreference("session_log_switch");
        // Sharing starts on, so the tap below asks to turn it off.
        assertTrue(share.isChecked());

        // Turning it off asks first; a tap outside the card leaves it on.
        tap(page(settings), "Share usage data");
        Dialog sure = ShadowDialog.getLatestDialog();
        assertTrue(sure.isShowing());
        assertEquals(app.getString(R.string.agree_dialog_title),
                ((TextView) sure.findViewById(R.id.gdprTvTitle)).getText().toString());
        // The point (5, 5) lies near the window's top-left corner, outside the card, so the tap
        // must dismiss the dialog without changing the value.
        touch(sure, 5, 5);
        assertFalse(sure.isShowing());
        assertTrue(share.isChecked());

        // Asked again, Turn off turns it off.
        tap(page(settings), "Share usage data");
        sure = ShadowDialog.getLatestDialog();
        // The no button of the dialog turns sharing off; the idle lets its handler finish before
        // the checks.
        sure.findViewById(R.id.gdprBtnNo).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(sure.isShowing());
        assertFalse(share.isChecked());
    }

    /** A finger's tap at this point of the dialog's window. */
    private static void touch(Dialog dialog, float x, float y) {
        View window = dialog.getWindow().getDecorView();
        // Down and up share one down time, with the up 50 ms later, as a real short tap; the meta
        // state is 0.
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static Fragment current(SettingsActivity settings) {
        return settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static ListView page(SettingsActivity settings) {
        // The page's rows are in the standard list inside the fragment's view.
        return (ListView) current(settings).getView().findViewById(android.R.id.list);
    }

    /** A tap on the row whose title holds this text. */
    private static void tap(ListView list, String title) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matching is by containment on the item's string form, so the first row whose text
            // holds the title wins; a title that is part of an earlier row's text would pick that
            // row.
            if (String.valueOf(adapter.getItem(i)).contains(title)) {
                // Scrolled into view first, as a user would.
                list.setSelection(i);
                // Selecting and then laying out the list makes the row a child view; its child
                // index is its position minus the first visible one, so position 12 with 9 first
                // visible is child 3.
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // No row matched, so the test fails here with the missing title named.
        throw new AssertionError("no row " + title);
    }

    /** The guide's outcome: the keyboard is turned on and chosen, and the main screen opens on its settings tab. */
    private static SkinIndexActivity openSettingsTab(Application app) {
        InputMethodInfo info = new InputMethodInfo(app.getPackageName(), AlredorIME.class.getName(), "Alredor", null);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Application.INPUT_METHOD_SERVICE);
        // The keyboard is enabled and made the default input method before the main screen is
        // built, so it starts as for a user who has finished the guide.
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(info));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, info.getId());
        Intent open = new Intent(app, SkinIndexActivity.class).putExtra("extra_entry", 1);
        SkinIndexActivity index = Robolectric.buildActivity(SkinIndexActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        // The settings button switches the main screen to its settings tab; the idle lets the
        // tab's list fill before callers read it.
        index.findViewById(R.id.setting).performClick();
        ShadowLooper.idleMainLooper();
        return index;
    }
}
