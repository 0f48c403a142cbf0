package com.android.inputmethod.latin;

/**
 * What kind of character a key code types.
 */
public final class KeyCodeUtils {
    private KeyCodeUtils() {
    }

    /**
     * Letters of any script (and the apostrophe, which belongs to words): the codes that keep the
     * keyboard on its letters.
     */
    public static boolean isLetterCode(int code) {
        return code > 0 && (Character.isLetter(code) || code == '\'');
    }
}
