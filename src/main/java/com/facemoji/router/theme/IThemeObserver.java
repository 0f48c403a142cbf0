package com.facemoji.router.theme;

/**
 * Told when the keyboard theme changes; reads the new colours through {@link IThemeRouter}.
 */
public interface IThemeObserver {

    void onThemeChanged();
}
