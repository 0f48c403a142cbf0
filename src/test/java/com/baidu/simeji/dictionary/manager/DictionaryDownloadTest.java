/*
 * The tests make the running app download and install a language dictionary from StandInServer,
 * then query the input method's own facilitator for suggestions. One selects French and marks it
 * downloaded, then sends the "download.dict.immediately.action" broadcast. The other taps German
 * in GuideSelectLanguageActivity's list and applies. Both poll the files directory for sys.dic or
 * its .tmpfile, then check the server's request log and that the stored MD5 equals the server's.
 * The suggestions helper keeps retrying until the keyboard's dictionary reports the new language,
 * and each test finally sets the current subtype back to the one it saved.
 */
package com.baidu.simeji.dictionary.manager;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.SuggestionResult2;
import com.android.inputmethod.latin.WordComposer;
import com.baidu.simeji.dictionary.facilitator.AbstractDictionaryFacilitator;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.settings.guide.GuideSelectLanguageActivity;
import com.zalbetia.R;
import com.zalbetia.standin.StandInServer;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Dictionaries from the stand-in: the update broadcast fetches the list and the word list of the
 * chosen language (French), a language checked in the guide (German) is fetched too; each is
 * checked, installed, and the keyboard's dictionary answers from it.
 */
@RunWith(HostRunner.class)
public class DictionaryDownloadTest {

    @Test
    public void updateBroadcastInstallsFrenchDictionary() throws Exception {
        ProgramStart.Started s = ProgramStart.startAll();
        Application app = RuntimeEnvironment.getApplication();
        // French enabled and chosen, as the languages screen leaves it.
        Subtype english = SubtypeManager.getCurrentSubtype();
        SubtypeManager.setCurrentSubtype(SubtypeManager.getSubtypeByName("fr"));
        SubtypeManager.markDownloaded("fr");
        // Refreshing the input view before the broadcast makes the keyboard reflect French, so a
        // later reload targets that language.
        s.ime.refreshInputView();
        ShadowLooper.idleMainLooper();

        // setPackage makes the broadcast explicit to this app's own receivers.
        app.sendBroadcast(new Intent("download.dict.immediately.action").setPackage(app.getPackageName()));
        File sys = new File(app.getFilesDir(), "dict/fr/sys.dic");
        File tmp = new File(app.getFilesDir(), "dict/fr/sys.dic.tmpfile");
        // The loop stops when either the final file or the temporary one appears, waiting at most
        // 100 × 50 ms = 5 s. A .tmpfile only means the download has begun, so completion is
        // awaited inside suggestions().
        for (int i = 0; i < 100 && !sys.exists() && !tmp.exists(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        StandInServer server = StandInServer.get();
        assertTrue(server.received("/ownDictV4").size() > 0);
        assertTrue(server.received("/files/dict/fr/sys.dic").size() > 0);
        // The MD5 saved for "fr" must equal the MD5 that StandInServer computes for the file it
        // served.
        assertEquals(DictionaryUtils.getSysMd5Pref("fr"), server.md5("dict/fr/sys.dic"));
        // The install broadcast reloads the keyboard's dictionary, which now answers in French
        // (the typed word first, as the list holds it).
        assertEquals(Arrays.asList("bon", "bonjour", "bonsoir"), suggestions(s, "fr", "bon"));
        // This runs after suggestions(), which has waited for the reload, so by now the file
        // should be in its final place.
        assertTrue(sys.exists());
        SubtypeManager.setCurrentSubtype(english);
    }

    @Test
    public void languageChosenInTheGuideIsInstalled() throws Exception {
        ProgramStart.Started s = ProgramStart.startAll();
        Application app = RuntimeEnvironment.getApplication();
        GuideSelectLanguageActivity guide = Robolectric.buildActivity(GuideSelectLanguageActivity.class).setup().get();
        RecyclerView list = (RecyclerView) guide.findViewById(R.id.list);
        View german = null;
        // RecyclerView only has child views for items laid out on screen. Each step therefore
        // scrolls half a height, up to 60 times, and searches again. If "Deutsch" never appears,
        // german stays null and the click below throws.
        for (int i = 0; i < 60 && (german = row(list, "Deutsch")) == null; i++) {
            list.scrollBy(0, list.getHeight() / 2);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // German checked and applied: it is enabled and its list fetched and installed.
        german.performClick();
        guide.findViewById(R.id.apply).performClick();
        File sys = new File(app.getFilesDir(), "dict/de/sys.dic");
        File tmp = new File(app.getFilesDir(), "dict/de/sys.dic.tmpfile");
        // This is the same 5 s wait as in the French test, without idling the main looper.
        for (int i = 0; i < 100 && !sys.exists() && !tmp.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(SubtypeManager.isSubtypeEnabled(SubtypeManager.getSubtypeByName("de")));
        assertTrue(StandInServer.get().received("/files/dict/de/sys.dic").size() > 0);

        // Switched to German, the keyboard answers from the installed list.
        Subtype english = SubtypeManager.getCurrentSubtype();
        SubtypeManager.setCurrentSubtype(SubtypeManager.getSubtypeByName("de"));
        s.ime.refreshInputView();
        assertEquals(Arrays.asList("hallo", "haus", "hand"), suggestions(s, "de", "ha"));
        assertTrue(sys.exists());
        assertEquals(StandInServer.get().md5("dict/de/sys.dic"), DictionaryUtils.getSysMd5Pref("de"));
        SubtypeManager.setCurrentSubtype(english);
        // Disabling German, along with restoring the subtype, undoes the changes this test made.
        SubtypeManager.disableSubtype(SubtypeManager.getSubtypeByName("de"));
    }

    /** What the keyboard's dictionary offers for the typed prefix once it has loaded the language. */
    private static List<String> suggestions(ProgramStart.Started s, String language, String typed) throws InterruptedException {
        // This is the facilitator the running keyboard uses, reached through the input method's
        // controller, so the answers reflect what the install broadcast reloaded.
        AbstractDictionaryFacilitator dictionary = s.ime.controller.dictionaryManager.dictionary;
        List<String> words = new ArrayList<String>();
        // The loop retries while the result is empty or the dictionary's language differs, up to
        // 50 × 50 ms. It returns the last attempt's words either way, so the caller's equality
        // check reports a failure.
        for (int i = 0; i < 50 && (words.isEmpty() || !language.equals(dictionary.getLocale().getLanguage())); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            // Each attempt rebuilds the list, so only the latest query's words are kept.
            words.clear();
            WordComposer composer = new WordComposer(null);
            composer.add(typed);
            for (Dictionary.DictionaryWord word : dictionary.getSuggestions(composer,
                    new SuggestionResult2(new SuggestionResult2.SuggestedToken[0]), 3)) {
                words.add(word.word);
            }
        }
        return words;
    }

    /** The row that shows this title. */
    private static View row(View view, String title) {
        // contentEquals compares the TextView's CharSequence with the title. The matching text's
        // direct parent is taken to be the row.
        if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
            return (View) view.getParent();
        }
        // This is a depth-first search in child order, and the first match wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
