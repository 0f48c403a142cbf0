/*
 * Represents one of the app's built-in skins, loaded through ApkTheme from the app's own package
 * and picked by a skin name whose match sets one flag. Static helpers report the default skin
 * name, test a theme for the black, Xiaomi or OpenGL skin, and apply or announce a theme change by
 * broadcasting alredor.action.update.theme. JSON arrays, the typeface, dynamic effects and
 * animated backgrounds are all switched off. For the sakura and indigo skins, four keyboard key
 * drawables are built from the skin's colour state lists and cached; every other lookup goes to
 * ApkTheme.
 */
package com.baidu.alredor.theme;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.Nullable;

import com.baidu.alredor.skins.entry.ResourceSkinEntry;
import com.baidu.alredor.widget.ColorSkinSpaceDrawableUtils;

import app.context.AppContext;
import debug.DebugConfig;

import org.json.JSONArray;

public final class SkinTheme extends ApkTheme {

    /**
     * Chosen once when the class loads: "xiaomi" in debug builds, "white" otherwise.
     */
    private static final String DEFAULT_THEME = DebugConfig.isDebugEnabled() ? "xiaomi" : "white";
    public boolean sakura;
    public boolean white;
    public boolean black;
    public boolean indigo;
    private boolean openGl;
    public boolean xiaomi;

    /**
     * packageName is the skin name and must not be null. A name outside the six known ones leaves
     * every flag false.
     */
    public SkinTheme(Context context, String packageName) {
        super(context, context.getPackageName(), packageName);
        if (packageName.equals("indigo")) {
            this.indigo = true;
        } else if (packageName.equals("sakura")) {
            this.sakura = true;
        } else if (packageName.equals("white")) {
            this.white = true;
        } else if (packageName.equals("black")) {
            this.black = true;
        } else if (packageName.equals("opengl")) {
            this.openGl = true;
        } else if (packageName.equals("xiaomi")) {
            this.xiaomi = true;
        }
    }

    /**
     * Only debug builds in night mode report "black"; every other case returns DEFAULT_THEME.
     */
    public static String currentThemeName() {
        if (DebugConfig.isDebugEnabled()) {
            if (ThemeManager2.getInstance().nightMode) {
                return "black";
            }
            return DEFAULT_THEME;
        }

        return DEFAULT_THEME;
    }

    public static boolean isOpenGlTheme(ThemeApi theme) {
        return theme != null && theme instanceof SkinTheme && ((SkinTheme) theme).openGl;
    }

    // Applies the default skin and notifies that the theme was updated.
    public static void applyDefaultTheme() {
        // Applies DEFAULT_THEME, with zero and empty arguments, to the application context. It
        // then broadcasts the update so listening views reload.
        new ResourceSkinEntry(DEFAULT_THEME, 0, 0, 0, "").applyTheme(AppContext.context, 0);
        AppContext.context.sendBroadcast(new Intent("alredor.action.update.theme"));
    }

    // Tells the views that listen for theme updates to reload the skin.
    public static void notifyThemeUpdate() {
        AppContext.context.sendBroadcast(new Intent("alredor.action.update.theme"));
    }

    // Dark skins separate the emoji categories with the theme's divider colour.
    public static boolean shouldUseDividerColor(ThemeApi theme) {
        return isBlackTheme(theme);
    }

    public static boolean isXiaomiTheme(ThemeApi theme) {
        return theme != null && theme instanceof SkinTheme && ((SkinTheme) theme).xiaomi;
    }

    public static boolean isBlackTheme(ThemeApi theme) {
        return theme != null && theme instanceof SkinTheme && ((SkinTheme) theme).black;
    }

    /**
     * Built-in skins provide no JSON arrays, so both array lookups return null.
     */
    @Nullable
    @Override
    public JSONArray getJsonArray(String namePath, boolean cacheable, String localeLang) {
        return null;
    }

    @Nullable
    @Override
    public JSONArray getArray(String jsonArrayName) {
        return null;
    }

    /**
     * No custom typeface, dynamic effect or animated background is offered.
     */
    @Override
    public Typeface getTypeface() {
        return null;
    }

    @Override
    public boolean isDynamicEnabled() {
        return false;
    }

    @Override
    public boolean isAnimationBackground() {
        return false;
    }

    /**
     * Only sakura and indigo build their own drawables, and only for attributes present in the
     * theme config. For any other attribute, or when no state list is found, ret stays null and
     * the superclass loads the drawable.
     */
    @Override
    protected ResourceHolder<Drawable> loadDrawable(String viewName, String attrName, boolean cacheable) {
        ResourceHolder<Drawable> ret = null;
        if (sakura || indigo) {
            ThemeConfig.ThemeConfigItem item = findConfigItem(viewName, attrName);
            if (item != null) {
                // The cache key joins the names directly, so keyboard and key_background give
                // "keyboardkey_background". A non-cacheable request skips the lookup and always
                // builds anew.
                ret = cacheable ? drawableCache.get(viewName + attrName) : null;
                if (ret == null) {
                    if ("keyboard".equals(viewName)) {
                        switch (attrName) {
                            case "key_background":
                            case "function_key_background": {
                                // key_background and function_key_background share one key shape,
                                // each built from its own state list.
                                ColorStateList list = getColorStateList(viewName, attrName);
                                if (list != null) {
                                    Drawable d = ColorSkinSpaceDrawableUtils.getKeyDrwable(list);
                                    ret = new ResourceHolder<>(d);
                                }
                            }
                            break;

                            case "preview_background": {
                                ColorStateList list = getColorStateList(viewName, attrName);
                                if (list != null) {
                                    Drawable d = ColorSkinSpaceDrawableUtils.getPreviewDrwable(list);
                                    ret = new ResourceHolder<>(d);
                                }
                            }
                            break;

                            case "space_bar_key_background": {
                                ColorStateList list = getColorStateList(viewName, attrName);
                                if (list != null) {
                                    Drawable d = ColorSkinSpaceDrawableUtils.getSpaceDrwable(list);
                                    ret = new ResourceHolder<>(d);
                                }
                            }
                            break;

                            case "enter_key_background": {
                                ColorStateList list = getColorStateList(viewName, attrName);
                                if (list != null) {
                                    Drawable d = ColorSkinSpaceDrawableUtils.getEnterDrwable(list);
                                    ret = new ResourceHolder<>(d);
                                }
                            }
                            break;

                            default:
                                break;
                        }
                    }

                    // StateListDrawables are never cached, so each call builds a fresh one. Items
                    // marked noCache are never stored either.
                    if (ret != null && cacheable && !(ret.value instanceof StateListDrawable)) {
                        if (!item.noCache) {
                            drawableCache.put(viewName + attrName, ret);
                        }
                    }
                }
            }
        }
        return ret != null ? ret : super.loadDrawable(viewName, attrName, cacheable);
    }
}
