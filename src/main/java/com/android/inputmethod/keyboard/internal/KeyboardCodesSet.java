/*
 * Maps the names used in keyboard XML to integer key codes through two static tables, both built
 * once in the static block: a default table, and a copy of it in which the bracket-like keys give
 * their mirrored character. load picks one table for an instance from a locale or from its first
 * locale code. getCode looks a name up in that chosen table, while getDefaultCode always uses the
 * default table. A name found in neither table gives Key2.CODE_UNSPECIFIED.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.keyboard.Key2;

import java.util.HashMap;
import java.util.Locale;

/**
 * The named codes XML keyboards use ("!code/key_delete"). For right-to-left languages the
 * bracket keys output their mirrored character.
 */
public final class KeyboardCodesSet {
    /**
     * Written only in the static block below, and shared by every instance that has not been
     * switched to right-to-left.
     */
    private static final HashMap<String, Integer> DEFAULT_CODES = new HashMap<>();
    private static final HashMap<String, Integer> RTL_CODES = new HashMap<>();

    static {
        DEFAULT_CODES.put("key_tab", 9);
        DEFAULT_CODES.put("key_enter", 10);
        DEFAULT_CODES.put("key_space", 32);
        DEFAULT_CODES.put("key_shift", -1);
        DEFAULT_CODES.put("key_capslock", -2);
        DEFAULT_CODES.put("key_switch_alpha_symbol", -3);
        // The output-text and unspecified entries take their values from Key2 constants, so they
        // follow any change made there.
        DEFAULT_CODES.put("key_output_text", Key2.CODE_OUTPUT_TEXT);
        DEFAULT_CODES.put("key_delete", -5);
        DEFAULT_CODES.put("key_settings", -6);
        DEFAULT_CODES.put("key_shortcut", -7);
        DEFAULT_CODES.put("key_action_next", -8);
        DEFAULT_CODES.put("key_action_previous", -9);
        DEFAULT_CODES.put("key_language_switch", -10);
        DEFAULT_CODES.put("key_emoji", -11);
        DEFAULT_CODES.put("key_alpha_from_emoji", -14);
        DEFAULT_CODES.put("key_kaomoji", -18);
        DEFAULT_CODES.put("key_gif", -24);
        DEFAULT_CODES.put("key_sticker", -28);
        DEFAULT_CODES.put("key_unspecified", Key2.CODE_UNSPECIFIED);
        DEFAULT_CODES.put("key_number", -44);
        DEFAULT_CODES.put("key_page", -50);
        // Character entries store the char's code point, e.g. '(' gives 40.
        DEFAULT_CODES.put("key_left_parenthesis", (int) '(');
        DEFAULT_CODES.put("key_right_parenthesis", (int) ')');
        DEFAULT_CODES.put("key_less_than", (int) '<');
        DEFAULT_CODES.put("key_greater_than", (int) '>');
        DEFAULT_CODES.put("key_left_square_bracket", (int) '[');
        DEFAULT_CODES.put("key_right_square_bracket", (int) ']');
        DEFAULT_CODES.put("key_left_curly_bracket", (int) '{');
        DEFAULT_CODES.put("key_right_curly_bracket", (int) '}');

        // Copying first means the right-to-left table differs only in the eight overrides below;
        // every other name gives the same code in both tables.
        RTL_CODES.putAll(DEFAULT_CODES);
        // For example, "key_left_parenthesis" gives ')' (41) in this table instead of 40.
        RTL_CODES.put("key_left_parenthesis", (int) ')');
        RTL_CODES.put("key_right_parenthesis", (int) '(');
        RTL_CODES.put("key_less_than", (int) '>');
        RTL_CODES.put("key_greater_than", (int) '<');
        RTL_CODES.put("key_left_square_bracket", (int) ']');
        RTL_CODES.put("key_right_square_bracket", (int) '[');
        RTL_CODES.put("key_left_curly_bracket", (int) '}');
        RTL_CODES.put("key_right_curly_bracket", (int) '{');
    }

    /**
     * Starts as the default table, so getCode works even before load is called.
     */
    private HashMap<String, Integer> codes = DEFAULT_CODES;

    /**
     * Picks the table for the keyboard's locale, or for its first locale code when it has some.
     */
    public void load(Locale locale, String[] localeCodes, Context context) {
        // A null locale gives an empty language, which no right-to-left code matches, so the
        // default table is used.
        String language = locale != null ? locale.getLanguage() : "";
        // A non-empty first locale code takes precedence over the locale, and only its part before
        // the first underscore is used; e.g. "fa_IR" gives "fa" and so the right-to-left table.
        if (localeCodes != null && localeCodes.length > 0 && !TextUtils.isEmpty(localeCodes[0])) {
            language = localeCodes[0].split("_")[0];
        }
        codes = isRtlLanguage(language) ? RTL_CODES : DEFAULT_CODES;
    }

    /**
     * Exact, case-sensitive match, so "AR" or an unsplit "ar_EG" gives false.
     */
    private static boolean isRtlLanguage(String language) {
        return "ar".equals(language) || "fa".equals(language) || "iw".equals(language)
                || "he".equals(language) || "ur".equals(language) || "ug".equals(language)
                || "ckb".equals(language);
    }

    public int getCode(String name) {
        // An unknown name, or a null one, finds no entry and falls back to CODE_UNSPECIFIED.
        final Integer code = codes.get(name);
        return code != null ? code : Key2.CODE_UNSPECIFIED;
    }

    /**
     * Ignores load, so on a right-to-left instance the same name can differ from getCode:
     * "key_less_than" gives '<' here and '>' there.
     */
    public static int getDefaultCode(String name) {
        final Integer code = DEFAULT_CODES.get(name);
        return code != null ? code : Key2.CODE_UNSPECIFIED;
    }
}
