package com.lantavel;

/**
 * Switches of the keyboard's plain mode (passwords, numbers): there keys are drawn without their
 * theme backgrounds, except for themes that keep them.
 */
public final class Kpswitch {
    private static final Kpswitch instance = new Kpswitch();

    public static Kpswitch getInstance() {
        return instance;
    }

    /**
     * Custom themes keep their key backgrounds in plain mode.
     */
    public boolean keepsKeyBackground(ThemeResources theme) {
        return theme != null && theme.isCustomized();
    }
}
