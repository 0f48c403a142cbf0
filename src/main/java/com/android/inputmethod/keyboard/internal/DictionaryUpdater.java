package com.android.inputmethod.keyboard.internal;

import android.content.Context;

import com.baidu.simeji.dictionary.manager.DictionaryUtils;

import java.util.Locale;

/**
 * Keeps the dictionaries in step with the keyboard: when the keyboard is loaded for another locale
 * or layout, the dictionary update check runs for it.
 */
public final class DictionaryUpdater {
    private Locale lastLocale;
    private String lastLayout;

    public void update(Locale locale, String layout, Context context) {
        if (locale == null || context == null) {
            return;
        }
        if (locale.equals(lastLocale) && (layout == null ? lastLayout == null : layout.equals(lastLayout))) {
            return;
        }
        lastLocale = locale;
        lastLayout = layout;
        DictionaryUtils.checkUpdateIfExpired();
    }
}
