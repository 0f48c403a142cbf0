package com.baidu.simeji.dictionary.manager;

import android.app.Application;
import android.content.Intent;

import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.SuggestionResult2;
import com.android.inputmethod.latin.WordComposer;
import com.baidu.simeji.dictionary.facilitator.AbstractDictionaryFacilitator;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * With French chosen, the dictionary update broadcast fetches the list and the French word list
 * from the stand-in, checks and installs it, and the keyboard's dictionary answers in French.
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
        s.ime.refreshInputView();
        ShadowLooper.idleMainLooper();

        app.sendBroadcast(new Intent("download.dict.immediately.action").setPackage(app.getPackageName()));
        File sys = new File(app.getFilesDir(), "dict/fr/sys.dic");
        File tmp = new File(app.getFilesDir(), "dict/fr/sys.dic.tmpfile");
        for (int i = 0; i < 100 && !sys.exists() && !tmp.exists(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        StandInServer server = StandInServer.get();
        assertTrue(server.received("/ownDictV4").size() > 0);
        assertTrue(server.received("/files/dict/fr/sys.dic").size() > 0);
        assertEquals(DictionaryUtils.getSysMd5Pref("fr"), server.md5("dict/fr/sys.dic"));
        // The install broadcast reloads the keyboard's dictionary, which now answers in French.
        AbstractDictionaryFacilitator dictionary = s.ime.controller.dictionaryManager.dictionary;
        List<String> words = new ArrayList<String>();
        for (int i = 0; i < 50 && !words.contains("bonjour"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            words.clear();
            WordComposer composer = new WordComposer(null);
            composer.add("bon");
            for (Dictionary.DictionaryWord word : dictionary.getSuggestions(composer,
                    new SuggestionResult2(new SuggestionResult2.SuggestedToken[0]), 3)) {
                words.add(word.word);
            }
        }
        assertEquals("fr", dictionary.getLocale().getLanguage());
        assertEquals(Arrays.asList("bonjour", "bonsoir", "bonne"), words);
        assertTrue(sys.exists());
        SubtypeManager.setCurrentSubtype(english);
    }
}
