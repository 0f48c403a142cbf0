/*
 * Tests SharedPrefHistoryStore through its getHistory list. A new word goes to the front, and a
 * repeated word moves to the front instead of being added twice. Empty or null words are dropped,
 * and at most four words are kept. The words helper casts each entry to HistoryItem and collects
 * its word, so each assertion compares plain string lists.
 */
package com.baidu.simeji.plutus.business.history;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The web search history of the keyboard: newest first, no repeats, at most four words.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedPrefHistoryStoreTest {

    /**
     * Iterates getHistory directly, so it would throw on a store that still returns null.
     */
    private static List<String> words(HistoryStore store) {
        List<String> words = new ArrayList<>();
        for (Object item : store.getHistory()) {
            words.add(((SharedPrefHistoryStore.HistoryItem) item).word);
        }
        return words;
    }

    @Test
    public void keepsNewestFirstAndMovesRepeatedWordToFront() {
        HistoryStore store = new SharedPrefHistoryStore();
        // A store with nothing added returns null, not an empty list.
        assertNull(store.getHistory());

        store.addHistory("a");
        store.addHistory("b");
        store.addHistory("c");
        assertEquals(Arrays.asList("c", "b", "a"), words(store));

        // "a" is already last, so it moves to the front and the list stays three long: a, c, b.
        store.addHistory("a");
        assertEquals(Arrays.asList("a", "c", "b"), words(store));

        // Empty words are ignored.
        store.addHistory("");
        store.addHistory(null);
        assertEquals(Arrays.asList("a", "c", "b"), words(store));
    }

    @Test
    public void keepsAtMostFourWords() {
        HistoryStore store = new SharedPrefHistoryStore();
        store.addHistory("a");
        store.addHistory("b");
        store.addHistory("c");
        store.addHistory("d");
        // The fifth word pushes out the oldest: a drops and e leads, leaving e, d, c, b.
        store.addHistory("e");
        assertEquals(Arrays.asList("e", "d", "c", "b"), words(store));

        // A repeat of a kept word keeps all the others.
        store.addHistory("c");
        assertEquals(Arrays.asList("c", "e", "d", "b"), words(store));
    }
}
