/*
 * Process-wide holder created at class load, with a KeyboardHost config that stays null until
 * assigned and a ThemeSoundLoader as the default sound loader.
 */
package com.lantavel.host;

public final class HostHolder {
    public KeyboardHost config;
    public SoundLoader soundLoader = new ThemeSoundLoader();

    private static HostHolder instance = new HostHolder();

    public static HostHolder getInstance() {
        return instance;
    }
}
