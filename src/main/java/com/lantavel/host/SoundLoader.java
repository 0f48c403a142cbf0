package com.lantavel.host;

import com.baidu.alredor.theme.ThemeDataSource;

/**
 * Loads the key sounds a theme names for its keys.
 */
public interface SoundLoader {
    void load(ThemeDataSource dataSource, String sound);
}
