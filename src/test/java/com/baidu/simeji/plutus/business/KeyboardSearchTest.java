package com.baidu.simeji.plutus.business;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.InputType;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.plutus.business.popup.SearchSuggestionPopup;
import com.zalbetia.R;
import com.zalbetia.standin.StandInServer;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bar's search button opens the search popup; the keys fill its box, the stand-in's suggestions
 * show, a tap on one opens WebSearchActivity with the engine's URL, and the word is kept in history.
 */
@RunWith(HostRunner.class)
public class KeyboardSearchTest {

    @Test
    public void searchFromTheKeyboard() throws Exception {
        ProgramStart.Started s = ProgramStart.startAll();
        Application app = RuntimeEnvironment.getApplication();
        s.inputView.findViewById(R.id.control_search).performClick();
        ShadowLooper.idleMainLooper();
        SearchSuggestionPopup popup = InputViewSwitcher.getInstance().candidateController.plutusHelper;
        assertTrue(popup.isShowing());
        View content = popup.searchEditText.getRootView();
        assertTrue(popup.searchEditText.getWidth() > 0 && popup.searchEditText.getHeight() > 0);

        // Enter on the empty box starts nothing.
        ProgramStart.tapKey(s, '\n');
        assertNull(shadowOf(app).getNextStartedActivity());

        ProgramStart.type(s, "cat");
        assertEquals("cat", popup.searchEditText.getText().toString());
        assertEquals("", s.editor.getText().toString());
        // One request a letter, each on its own connection: the server may record them in any order,
        // and the last may come after the rows of the first are shown.
        List<String> asked = new ArrayList<>();
        for (int i = 0; i < 100 && !asked.contains("cat"); i++) {
            Thread.sleep(20);
            asked.clear();
            for (StandInServer.Call call : StandInServer.get().received("/complete/search")) {
                asked.add(call.params.get("q"));
            }
        }
        assertTrue(asked.toString(), asked.contains("cat"));
        // At most four rows: "car", the fifth word for "c", isn't among them.
        View cats = waitForRow(content, "cats");
        assertTrue(rows(content).contains("cat food") && !rows(content).contains("car"));

        // Another engine from the engine menu: Google.
        content.findViewById(R.id.ll_web_search_engine).performClick();
        ShadowLooper.idleMainLooper();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        RecyclerView engines = menu.findViewById(R.id.recycler_engine);
        assertEquals(3, engines.getChildCount());
        View google = engines.getChildAt(1);
        assertEquals("Google", ((TextView) google.findViewById(R.id.tv_engine_name)).getText().toString());
        google.performClick();
        ShadowLooper.idleMainLooper();

        cats.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebSearchActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(WebSearchActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.wv_website_show);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("http://m.web-search.co/search?search_term=cats+&"));
        // The host's WebView takes no frame; its measured size is the page's area.
        assertTrue(webView.getMeasuredHeight() > 0);
        assertTrue(page.findViewById(R.id.iv_back).getHeight() > 0 && page.findViewById(R.id.iv_refresh).getHeight() > 0);
        assertFalse(popup.isShowing());
        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());

        // Back in the editor the keyboard shows again; the search button opens the popup with the
        // word in its history, then the stand-in's recommended words.
        InputMethod method = (InputMethod) s.ime.onCreateInputMethodInterface();
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = app.getPackageName();
        info.fieldId = 1;
        method.restartInput(s.editor.onCreateInputConnection(info), info);
        method.showSoftInput(0, null);
        ShadowLooper.idleMainLooper();
        s.inputView.findViewById(R.id.control_search).performClick();
        ShadowLooper.idleMainLooper();
        popup = InputViewSwitcher.getInstance().candidateController.plutusHelper;
        assertTrue(popup.isShowing());
        waitForRow(popup.searchEditText.getRootView(), "Weather today");
        assertEquals("cats", rows(popup.searchEditText.getRootView()).get(0));

        // Closed, the keys go back to the editor.
        popup.searchEditText.getRootView().findViewById(R.id.iv_web_search_close).performClick();
        assertFalse(popup.isShowing());
        ProgramStart.type(s, "hi");
        assertEquals("hi", s.editor.getText().toString());
    }

    private static View waitForRow(View content, String word) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            List<View> found = new ArrayList<>();
            collectRows(content, found);
            for (View row : found) {
                if (word.equals(((TextView) row.findViewById(R.id.tv_web_search_word)).getText().toString())) {
                    return row;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError(word + " not in " + rows(content));
    }

    private static List<String> rows(View content) {
        List<View> found = new ArrayList<>();
        collectRows(content, found);
        List<String> words = new ArrayList<>();
        for (View row : found) {
            words.add(((TextView) row.findViewById(R.id.tv_web_search_word)).getText().toString());
        }
        return words;
    }

    private static void collectRows(View view, List<View> found) {
        if (view.getId() == R.id.ll_web_search_word && view.isShown() && view.getHeight() > 0) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectRows(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
