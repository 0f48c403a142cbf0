package com.android.inputmethod.compat;

import android.view.inputmethod.EditorInfo;

/**
 * EditorInfo flags.
 */
public final class EditorInfoCompatUtils {
    private EditorInfoCompatUtils() {
    }

    /**
     * Whether the editor asks for a keyboard that types ASCII only.
     */
    public static boolean hasFlagForceAscii(int imeOptions) {
        return (imeOptions & EditorInfo.IME_FLAG_FORCE_ASCII) != 0;
    }
}
