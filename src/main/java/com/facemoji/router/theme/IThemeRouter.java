package com.facemoji.router.theme;

/**
 * The colours and kind of the current keyboard theme, for modules outside the keyboard.
 */
public interface IThemeRouter {

    int getHighlightColor();

    int getAABackgroundColor();

    int getConvenientBackgroundColor();

    int getConvenientTextColor();

    void registerThemeObserver(IThemeObserver observer, boolean callbackFirstTime);

    void unregisterThemeObserver(IThemeObserver observer);

    boolean isCustomSkin();

    boolean isSpeed();
}
