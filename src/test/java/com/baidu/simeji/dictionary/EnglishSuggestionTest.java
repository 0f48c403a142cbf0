/*
 * The setup waits until the installed English dictionary file has the same length as the bundled
 * asset, running the copy itself if it has not happened within 10 s. It then loads en_US into a
 * facilitator bound to the main looper and idles that looper so the posted loading work runs. The
 * tests then ask for at most three suggestions for a prefix and compare them in order. Loading
 * before the file is complete would give the engine a partial dictionary.
 */
package com.baidu.simeji.dictionary;

import android.content.Context;
import android.os.Looper;

import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.SuggestionResult2;
import com.android.inputmethod.latin.WordComposer;
import com.android.inputmethod.latin.utils.BoundedSuggestionSet;
import com.baidu.simeji.dictionary.facilitator.AlredorDictionaryFacilitator;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;

import com.core.dict.copy.DictCopyCallable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/**
 * The English dictionary the App installs from its assets at start, loaded by the facilitator
 * into the engine, answers a typed prefix with its words by frequency.
 */
@RunWith(RobolectricTestRunner.class)
public class EnglishSuggestionTest {

    private AlredorDictionaryFacilitator facilitator;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // App.onCreate copies the shipped dictionary on a background thread.
        File dictFile = new File(DictionaryUtils.getSysDictPath("en_US"));
        // The asset's length is found by reading it byte by byte to the end, because
        // InputStream.available() need not report the full size.
        InputStream asset = context.getAssets().open("dict/en/sys.dic");
        long size = 0;
        while (asset.read() != -1) {
            size++;
        }
        asset.close();
        // The setup polls every 20 ms against a 10,000 ms deadline. An equal length is taken to
        // mean the copy has finished.
        long end = System.currentTimeMillis() + 10000;
        while (dictFile.length() != size && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        if (dictFile.length() != size) {
            // The app's background copy had not run yet: the same copy, done here.
            new DictCopyCallable(true).call();
        }
        // This holds whether the app's copy or the fallback copy produced the file.
        assertEquals(size, dictFile.length());
        // Passing the main looper means the facilitator's posted work runs only when that looper
        // is idled.
        facilitator = new AlredorDictionaryFacilitator(Looper.getMainLooper());
        facilitator.loadLocale(new Locale("en", "US"), false, null, true, false);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void prefixGivesWordsByFrequency() {
        assertEquals(list("this", "think", "thing"), suggest("thi"));
    }

    @Test
    public void capitalisedPrefixGivesCapitalisedWords() {
        assertEquals(list("This", "Think", "Thing"), suggest("Thi"));
    }

    private List<String> suggest(String typed) {
        WordComposer composer = new WordComposer(null);
        composer.add(typed);
        // 3: the most results InputLogic asks for outside CJK.
        BoundedSuggestionSet set = facilitator.getSuggestions(composer,
                new SuggestionResult2(new SuggestionResult2.SuggestedToken[0]), 3);
        List<String> words = new ArrayList<String>();
        // The expected lists compare in order, so the result depends on the set iterating its
        // words in rank order.
        for (Dictionary.DictionaryWord word : set) {
            words.add(word.word);
        }
        return words;
    }

    private static List<String> list(String... words) {
        List<String> list = new ArrayList<String>();
        for (String word : words) {
            list.add(word);
        }
        return list;
    }
}
