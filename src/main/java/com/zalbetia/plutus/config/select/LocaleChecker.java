/*
 * Decides once, at construction, whether the current language is Arabic, then passes that flag to
 * any Selector through pick; a later language change needs a new instance.
 */
package com.zalbetia.plutus.config.select;

import android.content.Context;

import com.zalbetia.plutus.business.data.BusinessData;

public final class LocaleChecker<T> {
    private static final String[] arabicCodes = {"ar"};

    public boolean isArabic;

    public LocaleChecker(Context ctx) {
        detectArabic(ctx);
    }

    private void detectArabic(Context ctx) {
        String lang = BusinessData.getLanguage(ctx);
        isArabic = false;
        for (String code : arabicCodes) {
            // Needs an exact match, so "ar" matches but a value with a region suffix would not.
            if (lang.equals(code)) {
                isArabic = true;
                break;
            }
        }
    }

    public T pick(Selector<T> selector) {
        return selector.select(isArabic);
    }
}
