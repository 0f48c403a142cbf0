package com.android.inputmethod.latin.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * String helpers for keyboard texts and suggestions.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * Whether text matches one of the values of a "|"-separated list; a null text matches nothing.
     */
    public static boolean matches(String text, String values) {
        if (text == null || values == null) {
            return false;
        }
        for (String value : values.split("\\|")) {
            if (value.equals(text)) {
                return true;
            }
        }
        return false;
    }

    public static String capitalizeFirst(String s, Locale locale) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        final int cutoff = s.offsetByCodePoints(0, 1);
        return s.substring(0, cutoff).toUpperCase(locale) + s.substring(cutoff);
    }

    /**
     * First code point upper case, the rest lower case.
     */
    public static String toTitleCase(String s, Locale locale) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        final int cutoff = s.offsetByCodePoints(0, 1);
        return s.substring(0, cutoff).toUpperCase(locale) + s.substring(cutoff).toLowerCase(locale);
    }

    public static int getTrailingSingleQuotesCount(CharSequence s) {
        final int lastIndex = s.length() - 1;
        int i = lastIndex;
        while (i >= 0 && s.charAt(i) == '\'') {
            --i;
        }
        return lastIndex - i;
    }

    /**
     * The part after the last separator, or "" when there is none.
     */
    public static String substringAfterLast(String s, String separator) {
        if (TextUtils.isEmpty(s) || TextUtils.isEmpty(separator)) {
            return "";
        }
        final int pos = s.lastIndexOf(separator);
        if (pos == -1 || pos == s.length() - separator.length()) {
            return "";
        }
        return s.substring(pos + separator.length());
    }
}
