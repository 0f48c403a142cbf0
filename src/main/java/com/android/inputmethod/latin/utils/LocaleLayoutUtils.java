/*
 * Loads a locale-to-keyboard-layout map once from a string-array resource and answers language
 * questions about the current subtype. loadLocaleLayoutMap fills the shared map under a lock.
 * getDictionaryLanguage and isRtlLocale turn a subtype name into a Locale through
 * DictionaryLocaleUtils. isRtlLocale then checks that locale's language against a sorted list of
 * right-to-left codes.
 */
package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.content.res.Resources;

import com.android.inputmethod.dictionarypack.DictionaryLocaleUtils;
import com.baidu.facemoji.input.R;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public final class LocaleLayoutUtils {
    private static final HashMap<String, String> localeLayoutMap = new HashMap<>();
    private static volatile boolean initialized = false;
    private static final Object lock = new Object();
    //sorted list of known right to left languages
    private static final String[] rtlLanguages = new String[] {
            "ar", "fa", "iw", "ku", "ps", "sd-ar", "ug", "ur", "yi"
    };

    static {
        // Arrays.binarySearch in isRtlLocale needs ascending order. Sorting here keeps lookups
        // correct even if entries are added out of order.
        Arrays.sort(rtlLanguages);
    }

    public static void loadLocaleLayoutMap(final Context context) {
        // The lock makes concurrent first calls fill the map once. The volatile flag set at the
        // end makes every later call return immediately.
        synchronized (lock) {
            if (initialized) {
                return;
            }

            final Resources res = context.getResources();
            final String[] localeAndKeyboardLayoutSetPairs =
                    res.getStringArray(R.array.locale_and_extra_value_to_keyboard_layout_set_map);

            // The array alternates locale and layout: [loc0, lay0, loc1, lay1, ...]. With 5
            // entries, i takes 0 and 2, and the unpaired element at index 4 is skipped. A repeated
            // locale keeps its later layout.
            for (int i = 0; i < localeAndKeyboardLayoutSetPairs.length - 1; i += 2) {
                final String locale = localeAndKeyboardLayoutSetPairs[i];
                final String keyboardLayoutSet = localeAndKeyboardLayoutSetPairs[i + 1];
                localeLayoutMap.put(locale, keyboardLayoutSet);
            }

            initialized = true;
        }
    }

    public static String getDictionaryLanguage() {
        final Subtype subtype = SubtypeManager.getCurrentSubtype();
        final String locale = DictionaryLocaleUtils.toLocale(subtype.name).toString();
        // An empty locale string is reported as null rather than "".
        if (locale.length() > 0) {
            return locale;
        }

        return null;
    }

    public static String getConfigLanguage(final Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static boolean isRtlLocale(final Subtype subtype) {
        Locale locale = DictionaryLocaleUtils.toLocale(subtype.name);

        if (locale == null)
            return false;

        String language = locale.getLanguage();

        // Only the language part is searched. For example "ar" is found and returns true, while
        // "en" gives a negative index and false.
        if (Arrays.binarySearch(rtlLanguages, language) >= 0) {
            return true;
        }

        return false;
    }
}
