package com.baidu.alredor.keyboard.emoji;

import android.text.TextUtils;

public final class EmojiVariationUtils {

    /**
     * Appends a variation selector (U+FE0F) if the given string contains a
     * female or male sign (U+2640 / U+2642) and no variation selector yet.
     *
     * @param in The source code to modify.
     * @return The code with the variation selector appended, else the code unchanged.
     */
    public static String addVariationSelector(String in) {
        if (TextUtils.isEmpty(in)) {
            return in;
        }
        // A string that already has U+FE0F anywhere is returned as is, so the selector is never
        // appended twice.
        if (in.contains("\uFE0F")) {
            return in;
        }
        boolean containsSymbol = false;
        boolean containsVS = false;
        final int size = in.length();
        for (int i = 0; i < size; ++i) {
            final int code = Character.codePointAt(in, i);
            // Both signs are single chars, so stepping one char at a time still finds them.
            if (code == 0x2640 || code == 0x2642) {
                containsSymbol = true;
            }
            if (code == 0xFE0F) {
                containsVS = true;
                break;
            }
        }
        if (containsSymbol && !containsVS) {
            return new StringBuilder(in).append('\uFE0F').toString();
        }
        return in;
    }
}
