/*
 * Implements KeyboardHost mostly as one-line forwards to keyboard height helpers,
 * InputViewSwitcher, the recent emoji cache, red-point badges and the theme managers. Two methods
 * hold logic. getKeyboardSizes derives a popup panel width and height from a key's size, the
 * current theme's kind and the panel background's padding. applyTheme chooses where key sounds
 * load from according to the theme data source's type.
 */
package com.alredor.keyboardbridge;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.android.inputmethod.keyboard.Key2;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.internal.KeyPreviewSizes;
import com.android.inputmethod.keyboard.KeyboardPaddingStyle;
import com.baidu.simeji.AlredorIME;
import com.baidu.alredor.common.redpoint.RedPointKeys;
import com.baidu.alredor.common.redpoint.RedPointManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.alredor.keyboard.emoji.RecentEmojiCache;
import com.baidu.alredor.theme.AbstractZipTheme;
import com.baidu.alredor.theme.ApkTheme;
import com.baidu.simeji.theme.BitmapTheme;
import com.baidu.alredor.theme.ResourceTheme;
import com.baidu.alredor.theme.SkinTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeDataSource;
import com.baidu.alredor.theme.ThemeManager;
import com.baidu.alredor.theme.ThemeManager2;
import com.lantavel.host.KeyboardHost;
import com.lantavel.ThemeResources;

public final class ThemeKeyboardAdapter implements KeyboardHost {
    @Override
    public final void reset() {
        KeyboardHeightManager.reloadDynamicKeyboard();
    }

    @Override
    public final int getMainKeyboardHeight(Context context) {
        return KeyboardHeightManager.getMainKeyboardHeight(context);
    }

    @Override
    public final Keyboard getKeyboard() {
        return InputViewSwitcher.getInstance().getKeyboard();
    }

    @Override
    public final void release() {
        InputViewSwitcher.getInstance().mainKeyboardView.invalidateAllKeys();
    }

    @Override
    public final com.android.inputmethod.latin.input.SuggestionListener getDictionary() {
        // Returns null when the switcher has no host, instead of failing.
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        if (ime == null) {
            return null;
        }
        return ime.controller.suggestionController;
    }

    @Override
    public final boolean isEnabled() {
        // Reports the switcher's shift state.
        return InputViewSwitcher.getInstance().isShifted();
    }

    @Override
    public final boolean hasNoKeyboardSwitcher() {
        return InputViewSwitcher.getInstance().keyboardSwitcher == null;
    }

    @Override
    public final String getCurrentName() {
        return KeyboardPaddingStyle.getThemeName();
    }

    @Override
    public final void refresh() {
        RecentEmojiCache.clearCache();
    }

    @Override
    public final void dismiss() {
        RecentEmojiCache.refreshCache();
    }

    @Override
    public final boolean isShowing() {
        // True whenever a recent emoji list exists, even an empty one.
        return RecentEmojiCache.getRecentEmojis() != null;
    }

    @Override
    public final Drawable getDrawable(int index) {
        // A missing entry gives null, as does getNameById for the same index.
        RecentEmojiCache.Entry entry = RecentEmojiCache.getEntry(index);
        if (entry != null) {
            return entry.drawable;
        }
        return null;
    }

    @Override
    public final String getNameById(int index) {
        RecentEmojiCache.Entry entry = RecentEmojiCache.getEntry(index);
        if (entry != null) {
            return entry.code;
        }
        return null;
    }

    @Override
    public final boolean isThemeInstalled(Context context, String keyId) {
        // Answers with the red-point badge visibility for the given key.
        return RedPointManager.getInstance().isRedPointVisible(context, keyId);
    }

    @Override
    public final String getPath(int index) {
        return RedPointKeys.KeyNameTable.getKeyName(index);
    }

    @Override
    public final void loadTheme(Context context, String previewKey) {
        // Clears the red-point badge for the given key.
        RedPointManager.getInstance().clearRedPoint(context, previewKey);
    }

    @Override
    public final void init(Context context) {
        // Builds a SkinTheme from the current skin theme's name and applies it through
        // ThemeManager2.
        ThemeManager2.getInstance().applyTheme(new SkinTheme(context, SkinTheme.currentThemeName()));
    }

    @Override
    public final int getCount() {
        return ThemeManager.getInstance().getThemeCount();
    }

    @Override
    public final boolean isSupported(ThemeResources resources) {
        return resources instanceof SkinTheme;
    }

    @Override
    public final int[] getKeyboardSizes(Key2 key, boolean fallbackParams) {
        // The starting value is scaled to 75% when isSmallKey() is true, so 120 becomes 90. Each float
        // cast truncates toward zero.
        int width = key.getWidth();
        if (key.isSmallKey()) {
            width = (int) (((float) width) * 0.75f);
        }
        ThemeApi theme = ThemeManager2.getInstance().currentTheme;
        int[] sizes;
        // The fallback path ignores the theme and scales width and key height separately. The skin
        // branches scale the width and derive the height from it, except the last, which derives
        // the height first and the width from that height.
        if (fallbackParams) {
            sizes = new int[]{(int) (((float) width) * KeyPreviewSizes.getFixedRatio()), (int) (((float) key.getHeight()) * KeyPreviewSizes.getSpecialScale())};
        } else if (theme instanceof SkinTheme) {
            SkinTheme skinTheme = (SkinTheme) theme;
            if (skinTheme.black) {
                width = (int) (KeyPreviewSizes.getPopupScale() * ((float) width));
                sizes = new int[]{width, (int) (KeyPreviewSizes.getPopupRatio() * ((float) width))};
            } else if (skinTheme.white) {
                width = (int) (KeyPreviewSizes.getCompactScale() * ((float) width));
                sizes = new int[]{width, (int) (KeyPreviewSizes.getCompactRatio() * ((float) width))};
            } else {
                int height = (int) (KeyPreviewSizes.getWideScale() * ((float) width));
                sizes = new int[]{(int) (((float) height) * KeyPreviewSizes.getWideRatio()), height};
            }
        } else {
            width = (int) (KeyPreviewSizes.getKeyScale() * ((float) width));
            sizes = new int[]{width, (int) (KeyPreviewSizes.getKeyRatio() * ((float) width))};
        }
        if (theme != null) {
            // leave room for the panel background's padding
            Drawable moreKeyDrawable = theme.getDrawable("keyboard", "more_pannel_background");
            Rect rect = new Rect();
            // Padding is subtracted only when the drawable reports some. For example, a {200, 150}
            // panel with padding 8 left, 8 right, 6 top and 10 bottom becomes {184, 134}. Nothing
            // clamps the result, so padding larger than the size gives a negative value.
            if (moreKeyDrawable != null && moreKeyDrawable.getPadding(rect)) {
                sizes[0] = sizes[0] - (rect.left + rect.right);
                sizes[1] = sizes[1] - (rect.top + rect.bottom);
            }
        }
        return sizes;
    }

    @Override
    public final void applyTheme(ThemeDataSource themeDataSource, String key) {
        // A null or empty key loads nothing.
        if (!TextUtils.isEmpty(key)) {
            String soundPath;
            com.android.inputmethod.latin.SoundManager soundManager = com.android.inputmethod.latin.SoundManager.getInstance();
            if (themeDataSource instanceof ApkTheme) {
                // APK themes load the sound as a raw resource through the theme's own context.
                soundManager.loadRawSound(((ApkTheme) themeDataSource).themeContext, key);
            } else if (themeDataSource instanceof AbstractZipTheme) {
                AbstractZipTheme theme = (AbstractZipTheme) themeDataSource;
                if (theme instanceof BitmapTheme) {
                    soundPath = ((BitmapTheme) theme).tapEffectPath;
                    // A path under assets loses its "assets/" prefix and goes to loadAssetSound. For example,
                    // "assets/t1" becomes "t1/res/raw/". Any other path goes to loadOggSound unchanged.
                    if (soundPath.startsWith("assets")) {
                        soundManager.loadAssetSound(soundPath.replaceFirst("assets/", "") + "/res/raw/", key);
                    } else {
                        soundManager.loadOggSound(soundPath + "/res/raw/", key);
                    }
                } else {
                    // Zip themes that are not bitmap themes always load ogg files from their theme
                    // directory.
                    soundManager.loadOggSound(theme.getThemeDir() + "/res/raw/", key);
                }
            } else if (themeDataSource instanceof ResourceTheme) {
                // Resource themes use the same assets-or-file split as bitmap themes. A data
                // source of any other type loads no sound.
                soundPath = ((ResourceTheme) themeDataSource).resourceRoot;
                if (soundPath.startsWith("assets")) {
                    soundManager.loadAssetSound(soundPath.replaceFirst("assets/", "") + "/res/raw/", key);
                } else {
                    soundManager.loadOggSound(soundPath + "/res/raw/", key);
                }
            }
        }
    }
}
