package com.zalbetia.plutus.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.zalbetia.plutus.business.BusinessGlobals;

/**
 * Puts text on the clipboard.
 */
public final class ClipboardUtil {

    private ClipboardUtil() {
    }

    public static void copyText(String text) {
        ClipboardManager manager = (ClipboardManager) BusinessGlobals.application
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText("", text));
        }
    }
}
