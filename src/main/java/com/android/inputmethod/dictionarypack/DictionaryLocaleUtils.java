package com.android.inputmethod.dictionarypack;

import android.text.TextUtils;

import com.android.inputmethod.latin.utils.LocaleUtils;

import java.util.Locale;

/**
 * Locale names as the dictionaries and the subtypes use them ("en_US", "pt_BR").
 */
public final class DictionaryLocaleUtils {
    private DictionaryLocaleUtils() {
    }

    /**
     * The locale of a subtype or dictionary name; English for an empty name.
     */
    public static Locale toLocale(String localeString) {
        if (TextUtils.isEmpty(localeString)) {
            return Locale.ENGLISH;
        }
        return LocaleUtils.toLocale(localeString.replace('-', '_'));
    }

    /**
     * "en_US" for en-US: language and country, no variant.
     */
    public static String getLocaleString(Locale locale) {
        if (TextUtils.isEmpty(locale.getCountry())) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * The key subtypes are looked up by for a locale.
     */
    public static String getLanguageKey(Locale locale) {
        return getLocaleString(locale);
    }

    /**
     * The locale name a subtype name stands for.
     */
    public static String getLocaleName(String subtypeName) {
        return getLocaleString(toLocale(subtypeName));
    }

    /**
     * Lower case with underscores, as theme resources name their per-language arrays.
     */
    public static String normalizeLocale(String localeString) {
        if (localeString == null) {
            return "";
        }
        return localeString.replace('-', '_').toLowerCase(Locale.ENGLISH);
    }
}
