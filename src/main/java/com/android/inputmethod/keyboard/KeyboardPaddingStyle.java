/*
 * Holds a fixed table of two keyboard padding styles, each pairing an id and a name with a theme
 * style resource, and picks one from the current theme's path. getThemeName falls back to
 * "Padding" when there is no current theme or its path is empty. getSelectedTheme matches that
 * name against the table. Equality and hashing use themeId alone.
 */
package com.android.inputmethod.keyboard;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.facemoji.keyboard.R;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;

public final class KeyboardPaddingStyle implements Comparable {
    /**
     * Index 0 ("Padding") is the fallback that getSelectedTheme returns when no name matches.
     */
    private static final KeyboardPaddingStyle[] themes = {new KeyboardPaddingStyle(0, "Padding", R.style.KeyboardTheme_Alredor), new KeyboardPaddingStyle(1, "NoPadding", R.style.KeyboardTheme_Alredor_NoPadding)};
    public final int themeId;
    public final String themeName;
    public final int styleRes;
    private final int sortOrder;

    /**
     * Orders by descending sortOrder and casts without a check, so an argument of another type
     * throws ClassCastException. The constructor sets sortOrder to 1 for every instance, so any
     * two styles compare as 0.
     */
    @Override
    public final int compareTo(Object o) {
        KeyboardPaddingStyle theme = (KeyboardPaddingStyle)o;
        if (this.sortOrder > theme.sortOrder) {
            return -1;
        } else {
            return this.sortOrder < theme.sortOrder ? 1 : 0;
        }
    }

    private KeyboardPaddingStyle(int themeId, String themeName, int styleRes) {
        this.themeId = themeId;
        this.themeName = themeName;
        this.styleRes = styleRes;
        this.sortOrder = 1;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else {
            return obj instanceof KeyboardPaddingStyle && ((KeyboardPaddingStyle) obj).themeId == this.themeId;
        }
    }


    /**
     * Consistent with equals: two styles with the same themeId share a hash.
     */
    @Override
    public final int hashCode() {
        return this.themeId;
    }

    /**
     * Never returns null or an empty string. Both a missing theme and an empty theme path give
     * "Padding".
     */
    @NonNull
    public static String getThemeName() {
        ThemeApi currentTheme = ThemeManager2.getInstance().currentTheme;
        String path = null;
        if(currentTheme != null){
            path = currentTheme.getThemePath();
        }else{
            path = "Padding";
        }
        if (TextUtils.isEmpty(path)) {
            path = "Padding";
        }
        return path;
    }
    @NonNull
    public static KeyboardPaddingStyle getSelectedTheme() {
        String themeName = getThemeName();

        // Matching is exact and case-sensitive. A path of "NoPadding" selects the second entry;
        // anything else falls through to themes[0].
        for (int i = 0, n = themes.length; i < n; i++)
            if (themeName.equals(themes[i].themeName)) {
                return themes[i];
            }
        return themes[0];
    }
}
