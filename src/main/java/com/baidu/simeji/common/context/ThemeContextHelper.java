package com.baidu.simeji.common.context;

import android.content.Context;

/**
 * The context the keyboard views are built with: the input method service, replaced by its
 * themed wrapper once the keyboard style is known.
 */
public final class ThemeContextHelper {

    private static Context baseContext;
    private static Context themeContext;

    private ThemeContextHelper() {
    }

    public static void attach(Context context) {
        baseContext = context;
        themeContext = null;
    }

    public static void applyContext(Context context) {
        themeContext = context;
    }

    public static Context getContext() {
        return themeContext != null ? themeContext : baseContext;
    }
}
