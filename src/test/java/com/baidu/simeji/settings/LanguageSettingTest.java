/*
 * Drives the languages screen, InputMethodSubtypeSettingActivity, and checks the keyboard that
 * results. Each test starts the program with ProgramStart.startAll, finds a language row with
 * row(), taps it and idles the main looper so the change takes effect. It then finds the keyboard
 * now on screen with shownKeyboard and reads its key rows. SubtypeManager keeps static state, so
 * readLanguages resets it before each test and restoreEnglish, which other tests' teardowns also
 * call, writes English back and reloads. The mixed input test follows the started intents into
 * MixedInputLanguageActivity and KbdLayoutActivity.
 */
package com.baidu.simeji.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.inputmethod.keyboard.MainKeyboardView;
import com.baidu.alredor.inputview.CandidateViewManager;
import com.baidu.alredor.inputview.suggestions.SuggestedWordView;
import com.baidu.alredor.preferences.MultiPreferenceCache;
import com.baidu.alredor.settings.MixedInputLanguageActivity;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.kdblayout.KbdLayoutActivity;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.zalbetia.R;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.ProgramStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The languages screen: the only language can't be removed; adding French or German gives the
 * keyboard that language's layout (and French its dictionary from the stand-in); mixed input
 * changes a language of its group; the layout chooser.
 */
@RunWith(HostRunner.class)
public class LanguageSettingTest {

    /** The language lists are static, as in the app's process: each test reads them afresh. */
    @Before
    public void readLanguages() {
        SubtypeManager.resetSubtypeState();
    }

    /** And leaves English alone, mixed input off, for the tests that follow in this process. */
    @After
    public void restoreLanguages() {
        restoreEnglish();
    }

    /**
     * The preference writes come first, so the refresh, reset and reload that follow read English
     * only, with mixed input off.
     */
    public static void restoreEnglish() {
        Context app = RuntimeEnvironment.getApplication();
        // The enabled languages are kept in the set profile_enable_subtype under
        // key_enable_subtype; writing en_US alone leaves one language enabled.
        MultiPreferenceCache.commitString(app, "profile_enable_subtype", "key_enable_subtype", "en_US");
        AlredorMultiProcessPreference.saveStringPreference(app, "key_current_subtype", "en_US");
        AlredorMultiProcessPreference.saveBooleanPreference(app, "key_language_mixed_input", false);
        SubtypeManager.refreshMixedInputEnabled();
        SubtypeManager.clearMixedInput();
        SubtypeManager.resetSubtypeState();
        SubtypeManager.reloadCurrentSubtype();
    }

    @Test
    public void addedLanguageShowsItsLayout() throws Exception {
        // s holds the editor, input view and keyboard view that ProgramStart.type uses; its
        // keyboardView is replaced after each language change.
        ProgramStart.Started s = ProgramStart.startAll();
        InputMethodSubtypeSettingActivity activity = Robolectric.buildActivity(InputMethodSubtypeSettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);

        // Removing the only language is refused.
        row(list, "English (US)").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.language_keep_one), ShadowToast.getTextOfLatestToast());
        // The refused tap leaves exactly one enabled language.
        assertEquals(1, SubtypeManager.getEnabledSubtypes().size());

        // Tapping a language that is not enabled adds it and makes it current, which the name
        // check "fr" confirms.
        row(list, "Français").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("fr", SubtypeManager.getCurrentSubtype().name);
        // The language change builds a new keyboard view, so the old reference in s would still
        // show English keys.
        s.keyboardView = shownKeyboard(s.inputView);
        List<String> rows = ProgramStart.keyRows(s.keyboardView.getKeyboard());
        // keyRows joins each row's key labels with spaces; French gets azerty.
        assertEquals("a z e r t y u i o p", rows.get(0));
        assertEquals("q s d f g h j k l m", rows.get(1));
        ProgramStart.type(s, "azerty");
        assertEquals("azerty", s.editor.getText().toString());
        // Its dictionary comes from the stand-in server; once installed, the bar suggests French words.
        ProgramStart.type(s, " ");
        // Waits up to 100 passes of 50 ms for the dictionary file, idling the looper on each pass
        // so its callbacks run.
        File french = new File(activity.getFilesDir(), "dict/fr/sys.dic");
        for (int i = 0; i < 100 && !french.exists(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        CandidateViewManager bar = InputViewSwitcher.getInstance().candidateController;
        List<String> words = new ArrayList<>();
        // Polls up to 100 passes. Passes 0, 20, 40 and so on type "bon", and passes 19, 39 and so
        // on clear the editor, so a fresh prefix is typed about once a second while the dictionary
        // loads.
        for (int i = 0; i < 100 && !words.contains("bonjour"); i++) {
            if (i % 20 == 0) {
                ProgramStart.type(s, "bon");
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            words.clear();
            // Only suggestion slots on screen are collected; hidden ones are left out.
            for (SuggestedWordView view : bar.suggestionView.suggestionViews) {
                if (view.isShown()) {
                    words.add(view.getText().toString());
                }
            }
            if (i % 20 == 19) {
                s.editor.setText("");
            }
        }
        // On failure the message shows the last words collected.
        assertTrue(words.toString(), words.contains("bonjour"));

        row(list, "Deutsch").performClick();
        ShadowLooper.idleMainLooper();
        s.keyboardView = shownKeyboard(s.inputView);
        rows = ProgramStart.keyRows(s.keyboardView.getKeyboard());
        // German gets qwertz, and its third row holds y x c v b n m among other keys.
        assertEquals("q w e r t z u i o p", rows.get(0));
        assertTrue(rows.get(2).contains("y x c v b n m"));
    }

    @Test
    public void mixedInputAndLayoutChooser() {
        ProgramStart.startAll();
        InputMethodSubtypeSettingActivity activity = Robolectric.buildActivity(InputMethodSubtypeSettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        for (String language : new String[] {"Français", "Deutsch", "Español"}) {
            row(list, language).performClick();
            ShadowLooper.idleMainLooper();
            // The first language added opens its preview over the screen; a tap beside it closes it.
            View preview = activity.findViewById(R.id.ll);
            if (preview != null) {
                preview.performClick();
                ShadowLooper.idleMainLooper();
            }
        }
        // Scrolls back to the top so child 0 is the first row, the one holding the mixed input
        // switch.
        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        // Mixed input on: the group of two Latin languages shows; a tap opens its languages.
        list.getChildAt(0).findViewById(R.id.multi_language_content).performClick();
        ShadowLooper.idleMainLooper();
        // Once mixed input is on, child 1 is the group row; tapping it starts an activity.
        list.getChildAt(1).performClick();
        // Robolectric records the started intent instead of launching it, so the test builds
        // MixedInputLanguageActivity from that intent.
        Intent mixed = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MixedInputLanguageActivity.class.getName(), mixed.getComponent().getClassName());
        MixedInputLanguageActivity languages = Robolectric.buildActivity(MixedInputLanguageActivity.class, mixed).setup().get();
        RecyclerView groupList = (RecyclerView) languages.findViewById(R.id.list);
        assertEquals(2, groupList.getChildCount());
        String replaced = ((TextView) groupList.getChildAt(0).findViewById(R.id.title)).getText().toString();
        groupList.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // Tapping a group entry opens a popup window listing replacement languages; the test picks
        // the first choice.
        ListView choices = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.popup_list);
        String chosen = ((TextView) choices.getChildAt(0).findViewById(android.R.id.text1)).getText().toString();
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(chosen, ((TextView) groupList.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // The entry now shows the chosen language, which must differ from the one it replaced.
        assertTrue(!chosen.equals(replaced));
        languages.onBackPressed();
        // Leaving with back returns RESULT_OK to the screen that opened it.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(languages).getResultCode());

        // The layout chooser, as the languages screen opens it for German: its one layout is used.
        Intent choose = new Intent(activity, KbdLayoutActivity.class).putExtra("subtype_name", "de");
        KbdLayoutActivity chooser = Robolectric.buildActivity(KbdLayoutActivity.class, choose).setup().get();
        ShadowLooper.idleMainLooper();
        chooser.findViewById(R.id.kdb_bottom_sure).performClick();
        // Confirming returns the chosen layout in the layout_name extra.
        assertEquals("qwertz", Shadows.shadowOf(chooser).getResultIntent().getStringExtra("layout_name"));
        assertTrue(chooser.isFinishing());
    }

    /** The keyboard view the input method's window shows now (the language change made a new one). */
    static MainKeyboardView shownKeyboard(View view) {
        // Depth-first search that accepts only a MainKeyboardView both attached and shown, so a
        // view left over from the previous language is skipped. Returns null if nothing matches.
        if (view instanceof MainKeyboardView && view.isAttachedToWindow() && view.isShown()) {
            return (MainKeyboardView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MainKeyboardView found = shownKeyboard(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row showing this language, scrolled into view as a user does. */
    static View row(RecyclerView list, String title) {
        // Scrolls up 20 steps of 200 px, then down 20 steps, checking the children after each
        // idle, so rows above and below the current position are both reached. If neither pass
        // finds the row, the test fails with an AssertionError.
        for (int dy : new int[] {-200, 200}) {
            for (int scroll = 0; scroll < 20; scroll++) {
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView titleView = (TextView) list.getChildAt(i).findViewById(R.id.title);
                    // contentEquals compares against the CharSequence itself, and a child with
                    // zero height is not counted as the row.
                    if (titleView != null && title.contentEquals(titleView.getText())
                            && list.getChildAt(i).getHeight() > 0) {
                        return list.getChildAt(i);
                    }
                }
                list.scrollBy(0, dy);
                ShadowLooper.idleMainLooper();
            }
        }
        throw new AssertionError("no row " + title);
    }
}
