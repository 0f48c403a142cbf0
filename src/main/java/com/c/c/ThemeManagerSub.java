/*
 * Theme hook; EMPTY reports theme id 0 and color scheme 0.
 */
package com.c.c;

public interface ThemeManagerSub {
    ThemeManagerSub EMPTY = new ThemeManagerSub() {
        @Override
        public int getThemeId() {
            return 0;
        }

        @Override
        public int getColorScheme() {
            return 0;
        }
    };

    int getThemeId();
    int getColorScheme();
}
