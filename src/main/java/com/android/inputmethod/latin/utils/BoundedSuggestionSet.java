/*
 * Holds at most maxSize dictionary words in ranked order, best first. The set's comparator puts
 * higher frequency first, then lower secondaryScore, then the words' own order. Below the cap, add
 * inserts normally. At the cap, it swaps out the current worst word. The methods here store
 * locale, suggestions and isEnabled for callers but never read them.
 */
package com.android.inputmethod.latin.utils;

import com.android.inputmethod.latin.Dictionary.DictionaryWord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;
import java.util.TreeSet;

public final class BoundedSuggestionSet extends TreeSet<DictionaryWord> {

    public final Locale locale;
    /**
     * Once size reaches this value, add calls last(), so with maxSize 0 the very first add throws
     * NoSuchElementException.
     */
    private final int maxSize;
    public final ArrayList<DictionaryWord> suggestions;
    public final boolean isEnabled;

    private static final SuggestionComparator DEFAULT_COMPARATOR = new SuggestionComparator();

    /**
     * Ranking rule for the set: frequency 10 beats 5, so it returns -1 and sorts first. On equal
     * frequency, secondaryScore 2 sorts before 3. It returns 0 only when both scores and the word
     * match, and TreeSet then treats the two entries as one element.
     */
    static final class SuggestionComparator implements Comparator<DictionaryWord> {
        @Override
        public final int compare(final DictionaryWord o1, final DictionaryWord o2) {
            if (o1.frequency > o2.frequency) {
                return -1;
            } else if (o1.frequency < o2.frequency) {
                return 1;
            } else {
                if (o1.secondaryScore < o2.secondaryScore) {
                    return -1;
                } else if (o1.secondaryScore > o2.secondaryScore) {
                    return 1;
                } else {
                    return o1.word.compareTo(o2.word);
                }
            }
        }
    }


    public BoundedSuggestionSet(final Locale locale, final int maxSize, final boolean enabled) {
        this(locale, DEFAULT_COMPARATOR, maxSize, enabled);
    }

    private BoundedSuggestionSet(final Locale locale,
                                 final Comparator<DictionaryWord> comparator,
                                 final int maxSize,
                                 final boolean enabled) {
        super(comparator);
        this.locale = locale;
        this.maxSize = maxSize;
        suggestions = new ArrayList<DictionaryWord>();
        this.isEnabled = enabled;
    }

    @Override
    public final boolean addAll(final Collection<? extends DictionaryWord> collection) {
        // A null collection is ignored and reported as "no change" rather than passed to TreeSet.
        if (collection == null) {
            return false;
        }
        return super.addAll(collection);
    }

    @Override
    public final boolean add(final DictionaryWord object) {
        final int size = size();
        // Example with maxSize 3: the first three distinct words go straight in. A duplicate by
        // comparator still returns false here.
        if (size < maxSize) {
            return super.add(object);
        }
        // When full, a new word that sorts no later than the current last is added and the last is
        // dropped, keeping the size at maxSize. A worse or already present word is rejected with false.
        if (comparator().compare(object, last()) <= 0) {
            if (super.add(object)) {
                pollLast();
                return true;
            }
        }
        return false;
    }
}
