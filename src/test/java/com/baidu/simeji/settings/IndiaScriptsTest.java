package com.baidu.simeji.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalbetia.R;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.ProgramStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * A user in India adds Hindi, Tamil and Urdu on the languages screen: each keyboard shows its own
 * script's letters and types them, Hindi's danda key ends the sentence; Hindi typed in Latin letters
 * keeps qwerty.
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "en-rIN")
public class IndiaScriptsTest {

    @After
    public void restoreLanguages() {
        LanguageSettingTest.restoreEnglish();
    }

    @Test
    public void indiaLanguagesTypeInTheirScripts() throws Exception {
        ProgramStart.Started s = ProgramStart.startAll();
        assertEquals("IN", IndiaRegionTest.answeredArea());
        InputMethodSubtypeSettingActivity activity = Robolectric.buildActivity(InputMethodSubtypeSettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);

        List<String> rows = add(s, activity, list, "हिन्दी");
        assertEquals("ओ ए अ इ उ प र क त च ट", rows.get(1));
        ProgramStart.type(s, "कमल।");
        assertEquals("कमल।", s.editor.getText().toString());

        rows = add(s, activity, list, "தமிழ்");
        assertEquals("அ ஆ இ ஈ உ ஊ எ ஏ ஐ ஒ ஓ ஔ", rows.get(0));
        ProgramStart.type(s, "கடல");
        assertEquals("कमल।கடல", s.editor.getText().toString());

        rows = add(s, activity, list, "اردو");
        assertEquals("ا س د ف گ ح ج ک ل ں ٹ", rows.get(1));
        ProgramStart.type(s, "نام");
        assertEquals("कमल।கடலنام", s.editor.getText().toString());

        rows = add(s, activity, list, "हिन्दी (ABC)");
        assertEquals("q w e r t y u i o p", rows.get(0));
    }

    /** The user taps the language's row (closing the preview the first one opens); the keyboard's rows. */
    private static List<String> add(ProgramStart.Started s, InputMethodSubtypeSettingActivity activity,
            RecyclerView list, String language) {
        LanguageSettingTest.row(list, language).performClick();
        ShadowLooper.idleMainLooper();
        View preview = activity.findViewById(R.id.ll);
        if (preview != null) {
            preview.performClick();
            ShadowLooper.idleMainLooper();
        }
        s.keyboardView = LanguageSettingTest.shownKeyboard(s.inputView);
        return ProgramStart.keyRows(s.keyboardView.getKeyboard());
    }
}
