package com.android.inputmethod.keyboard.internal;

import android.content.res.Resources;
import android.text.TextUtils;

/**
 * Resolves the "!text/name" references of XML keyboards to the string resource of that name;
 * other texts pass through unchanged.
 */
public class TextResolver {
    private static final String PREFIX_TEXT = "!text/";

    private final Resources resources;
    private final String packageName;

    public TextResolver(Resources resources, String packageName) {
        this.resources = resources;
        this.packageName = packageName;
    }

    public String resolveText(String text) {
        if (TextUtils.isEmpty(text) || !text.startsWith(PREFIX_TEXT) || resources == null) {
            return text;
        }
        final String name = text.substring(PREFIX_TEXT.length());
        final int resId = resources.getIdentifier(name, "string", packageName);
        return resId != 0 ? resources.getString(resId) : text;
    }
}
