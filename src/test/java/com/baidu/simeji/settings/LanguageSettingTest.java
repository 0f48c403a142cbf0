package com.baidu.simeji.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.inputmethod.keyboard.MainKeyboardView;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.zalbetia.R;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The languages screen: the only language can't be removed; adding French or German gives the
 * keyboard that language's layout.
 */
@RunWith(HostRunner.class)
public class LanguageSettingTest {

    @Test
    public void addedLanguageShowsItsLayout() {
        ProgramStart.Started s = ProgramStart.startAll();
        InputMethodSubtypeSettingActivity activity = Robolectric.buildActivity(InputMethodSubtypeSettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);

        // Removing the only language is refused.
        row(list, "English (US)").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.language_keep_one), ShadowToast.getTextOfLatestToast());
        assertEquals(1, SubtypeManager.getEnabledSubtypes().size());

        row(list, "Français").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("fr", SubtypeManager.getCurrentSubtype().name);
        s.keyboardView = shownKeyboard(s.inputView);
        List<String> rows = ProgramStart.keyRows(s.keyboardView.getKeyboard());
        assertEquals("a z e r t y u i o p", rows.get(0));
        assertEquals("q s d f g h j k l m", rows.get(1));
        ProgramStart.type(s, "azerty");
        assertEquals("azerty", s.editor.getText().toString());

        row(list, "Deutsch").performClick();
        ShadowLooper.idleMainLooper();
        s.keyboardView = shownKeyboard(s.inputView);
        rows = ProgramStart.keyRows(s.keyboardView.getKeyboard());
        assertEquals("q w e r t z u i o p", rows.get(0));
        assertTrue(rows.get(2).contains("y x c v b n m"));
    }

    /** The keyboard view the input method's window shows now (the language change made a new one). */
    private static MainKeyboardView shownKeyboard(View view) {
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
    private static View row(RecyclerView list, String title) {
        for (int dy : new int[] {-200, 200}) {
            for (int scroll = 0; scroll < 20; scroll++) {
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView titleView = (TextView) list.getChildAt(i).findViewById(R.id.title);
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
