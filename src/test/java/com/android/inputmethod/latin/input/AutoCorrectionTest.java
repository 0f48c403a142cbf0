package com.android.inputmethod.latin.input;

import android.preference.PreferenceManager;

import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.suggestions.MainSuggestionView;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/**
 * A misspelt word is corrected at the space while auto-correction is on (its default), and left as
 * typed once the user has turned the setting off. A word typed right stays, though longer words
 * that start with it are more frequent.
 */
@RunWith(HostRunner.class)
public class AutoCorrectionTest {

    @Test
    public void misspellingCorrectedOnSpaceOnlyWithAutoCorrectionOn() throws Exception {
        ProgramStart.Started s = ProgramStart.startAll();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(500);

        typeWordThenSpace(s, "teh");
        typeWordThenSpace(s, "hapy");
        typeWordThenSpace(s, "man");
        typeWordThenSpace(s, "ok");
        typeWordThenSpace(s, "plsce");
        typeWordThenSpace(s, "thnik");
        assertEquals("the happy man ok place think ", s.editor.getText().toString());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("auto_correction", false).commit();
        ShadowLooper.idleMainLooper();
        typeWordThenSpace(s, "teh");
        assertEquals("the happy man ok place think teh ", s.editor.getText().toString());
    }

    @Test
    public void everydayWordsStayAsTyped() throws Exception {
        ProgramStart.Started s = ProgramStart.startAll();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(500);

        String sentence = "the sun is warm today but the wind feels cold near the lake so bring a coat";
        for (String word : sentence.split(" ")) {
            typeWordThenSpace(s, word);
        }
        assertEquals(sentence + " ", s.editor.getText().toString());
    }

    /**
     * Types the word, lets its suggestions arrive in the bar (the dictionary works on its own
     * thread; the typed word shows first, quoted when longer than three letters), then space.
     */
    private static void typeWordThenSpace(ProgramStart.Started s, String word) throws InterruptedException {
        ProgramStart.type(s, word);
        MainSuggestionView strip = InputViewSwitcher.getInstance().candidateController.suggestionView;
        for (int i = 0; i < 100 && (strip == null || !strip.isShown()
                || !word.equals(strip.suggestionViews[0].getText().toString().replace("\"", ""))); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            strip = InputViewSwitcher.getInstance().candidateController.suggestionView;
        }
        ProgramStart.tapKey(s, ' ');
    }
}
