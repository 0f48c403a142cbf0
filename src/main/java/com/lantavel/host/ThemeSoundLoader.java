package com.lantavel.host;

import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.latin.SoundManager;
import com.baidu.alredor.AppContextHolder;
import com.baidu.alredor.theme.AbstractAssetsTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeDataSource;

/**
 * Loads a theme's key sound into SoundManager: from the theme's assets folder for asset themes,
 * from its res folder (name.ogg) for themes unpacked to files, and from the app's raw resources
 * otherwise.
 */
public final class ThemeSoundLoader implements SoundLoader {

    @Override
    public void load(ThemeDataSource dataSource, String sound) {
        if (TextUtils.isEmpty(sound)) {
            return;
        }
        final SoundManager soundManager = SoundManager.getInstance();
        if (dataSource instanceof AbstractAssetsTheme) {
            soundManager.loadAssetSound(((ThemeApi) dataSource).getThemePath() + "/", sound);
        } else if (dataSource instanceof ThemeApi && !TextUtils.isEmpty(((ThemeApi) dataSource).getThemePath())) {
            soundManager.loadOggSound(((ThemeApi) dataSource).getThemePath() + "/res/", sound);
        } else {
            final Context context = AppContextHolder.getContext();
            if (context != null) {
                soundManager.loadRawSound(context, sound);
            }
        }
    }
}
