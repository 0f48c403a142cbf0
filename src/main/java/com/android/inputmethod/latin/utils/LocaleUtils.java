/*
 * Parsing goes through a cache shared by all callers. The lookup, the build and the store run
 * under one lock, so every call with the same string gets the same Locale object.
 */
package com.android.inputmethod.latin.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * Turns locale strings such as "en_US" into Locales, keeping one instance per string.
 */
public final class LocaleUtils {
    private static final HashMap<String, Locale> localeCache = new HashMap<>();

    private LocaleUtils() {
    }

    /**
     * Null for an empty string.
     */
    public static Locale parseLocale(String localeString) {
        if (TextUtils.isEmpty(localeString)) {
            return null;
        }
        return toLocale(localeString);
    }

    public static Locale toLocale(String localeString) {
        synchronized (localeCache) {
            Locale locale = localeCache.get(localeString);
            if (locale != null) {
                return locale;
            }
            // At most three parts are split off, so further underscores stay in the variant:
            // "en_US_POSIX_x" gives language en, country US and variant POSIX_x.
            final String[] parts = localeString.split("_", 3);
            if (parts.length == 1) {
                locale = new Locale(parts[0]);
            } else if (parts.length == 2) {
                locale = new Locale(parts[0], parts[1]);
            } else {
                locale = new Locale(parts[0], parts[1], parts[2]);
            }
            localeCache.put(localeString, locale);
            return locale;
        }
    }
}
