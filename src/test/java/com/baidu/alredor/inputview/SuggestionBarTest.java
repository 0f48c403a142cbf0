package com.baidu.alredor.inputview;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethod;

import com.baidu.alredor.inputview.suggestions.SuggestedWordView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Word suggestions as a user meets them: typed letters bring words into the candidate bar, a tap
 * on one puts it in the editor, a word typed after another is predicted after it, and a new word
 * typed twice comes back as a suggestion.
 */
@RunWith(HostRunner.class)
public class SuggestionBarTest {

    @Test
    public void typedPrefixShowsWordsAndTapPicksOneAndNewWordsAreLearned() throws Exception {
        ProgramStart.Started s = ProgramStart.startAll();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(500);
        final CandidateViewManager bar = InputViewSwitcher.getInstance().candidateController;

        ProgramStart.type(s, "hel");
        settleUntil(bar, "help");
        List<String> shown = shownWords(bar);
        assertTrue(shown.toString(), shown.contains("hello") && shown.contains("help"));

        tap(bar, wordView(bar, "hello"));
        assertEquals("hello ", s.editor.getText().toString());

        // After a word, the bar predicts the word that followed it before.
        // The user looks at the bar before the space, as the dictionary thread merges lookups still queued.
        ProgramStart.type(s, "zorbex hello zorbex");
        settleUntil(bar, "zorbex");
        ProgramStart.type(s, " ");
        settleUntil(bar, "hello");
        assertEquals("hello zorbex hello zorbex ", s.editor.getText().toString());
        assertTrue(shownWords(bar).toString(), shownWords(bar).contains("hello"));
        ProgramStart.type(s, "zor");
        settleUntil(bar, "zorbex");
        assertTrue(shownWords(bar).toString(), shownWords(bar).contains("zorbex"));

        // Closing the keyboard, as the system does when the field is left, writes the learned
        // words to the user dictionary.
        ((InputMethod) s.ime.onCreateInputMethodInterface()).hideSoftInput(0, null);
        ShadowLooper.idleMainLooper();
        File userDic = new File(s.ime.getFilesDir(), "dict/en/user.dic");
        String learned = "";
        for (int i = 0; i < 100 && !learned.contains("zorbex\t"); i++) {
            Thread.sleep(50);
            learned = userDic.exists() ? new String(Files.readAllBytes(userDic.toPath()), StandardCharsets.UTF_8) : "";
        }
        assertTrue(learned, learned.contains("zorbex\t"));
    }

    /**
     * The dictionary answers on its own thread; its result comes back through the main looper.
     * Waits up to five seconds for the word to show in the bar.
     */
    private static void settleUntil(CandidateViewManager bar, String word) throws InterruptedException {
        for (int i = 0; i < 100 && !shownWords(bar).contains(word); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static List<String> shownWords(CandidateViewManager bar) {
        List<String> words = new ArrayList<>();
        if (bar.suggestionView == null || !bar.suggestionView.isShown()) {
            return words;
        }
        for (SuggestedWordView view : bar.suggestionView.suggestionViews) {
            // A word shows when its view is on screen at a width that holds a few letters.
            if (view.isShown() && view.getWidth() >= 60 && view.getHeight() >= 30) {
                words.add(view.getText().toString());
            }
        }
        return words;
    }

    private static View wordView(CandidateViewManager bar, String word) {
        for (SuggestedWordView view : bar.suggestionView.suggestionViews) {
            if (word.contentEquals(view.getText())) {
                return view;
            }
        }
        throw new AssertionError(word + " not in the bar");
    }

    /** A finger's tap on the strip at the centre of the view. */
    private static void tap(CandidateViewManager bar, View view) throws InterruptedException {
        float x = view.getLeft() + view.getWidth() / 2f;
        float y = view.getTop() + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            bar.suggestionView.dispatchTouchEvent(event);
            event.recycle();
        }
        ShadowLooper.idleMainLooper();
    }
}
