/*
 * Keeps a fixed set of locale strings, filled once when the class loads, and answers exact,
 * case-sensitive membership queries against it.
 */
package com.android.inputmethod.keyboard;

import java.util.HashSet;
import java.util.Set;

public final class LocaleFilter {

    private static Set<String> locales = new HashSet<>();

    static {
        locales.add("tr");
        locales.add("be_BY");
        locales.add("as_IN");
        locales.add("bo");// Tibetan Language
        locales.add("ce");// Chechen Language
        locales.add("or");// Oriya Language
        locales.add("pa");// Punjabi Language
    }

    /**
     * Only exact strings match: "tr_TR" or "TR" are not in the set.
     */
    public static boolean containsLocale(String locale) {
        return locales.contains(locale);
    }
}
