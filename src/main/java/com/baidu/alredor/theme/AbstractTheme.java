/*
 * Base for themes whose public getters (colors, color state lists, drawables, dimensions, strings)
 * reject empty group or key, consult override hooks, then call the abstract loaders. Any exception
 * from a getter sets a failed flag; afterwards every getter returns a default without loading, and
 * a task posted to the main thread calls onCleared and reportError, which applies a SkinTheme
 * named by SkinTheme.currentThemeName and logs statistics. The class also keeps the caches used by
 * subclasses, bitmaps reported through onLoaded so release can recycle them, and the ThemeConfig
 * that parseConfig builds.
 */
package com.baidu.alredor.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.simeji.common.util.ColorUtils;
import com.baidu.alredor.skins.entry.ResourceSkinEntry;
import com.baidu.alredor.theme.drawable.BitmapCallback;
import app.base.common.handler.LayoutModeChecker;
import debug.DebugConfig;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AbstractTheme implements BitmapCallback, ThemeApi {
    /**
     * Created on the main looper in the static block, so failure handling posted from any thread
     * runs on the main thread.
     */
    private static final Handler mainHandler;
    protected final Map<String, ResourceHolder<Drawable>> drawableCache;
    protected final Map<String, ResourceHolder<ColorStateList>> colorStateListCache;
    /**
     * Copy-on-write, so the loop in release walks a snapshot even if onLoaded adds during it.
     */
    protected Collection<Bitmap> bitmaps;
    protected ThemeConfig config;
    protected ColorMatrix colorMatrix = new ColorMatrix();
    protected float saturation = 1f;
    protected Context context;
    /**
     * Once set by release, newly loaded bitmaps are recycled instead of kept.
     */
    private boolean released;
    /**
     * Set on the first exception in any getter and never cleared in this class, so the theme stays
     * in its default-returning state.
     */
    private boolean failed;

    public AbstractTheme(Context context) {
        this.context = context;
        drawableCache = new HashMap<>();
        colorStateListCache = new HashMap<>();
        bitmaps = new CopyOnWriteArrayList<>();
        released = false;
    }

    protected final void parseConfig(XmlPullParser parser) throws IOException, XmlPullParserException {
        config = ThemeConfig.parse(parser, context);
    }

    /**
     * Config items are a two-level map, first by group and then by key; null if the config was
     * never parsed or the group is absent.
     */
    protected final ThemeConfig.ThemeConfigItem findConfigItem(String key, String name) {
        if (config != null) {
            Map<String, ThemeConfig.ThemeConfigItem> items = config.items.get(key);
            return items == null ? null : items.get(name);
        }

        return null;
    }

    @Override
    public void release() {
        // The flag is set first so bitmaps arriving during release are recycled rather than added.
        released = true;
        drawableCache.clear();
        colorStateListCache.clear();

        com.android.inputmethod.latin.SoundManager.getInstance().unloadAll();

        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
        // Clearing the items makes later lookups find nothing, so the loaders return null.
        if (config != null && config.items != null) {
            config.items.clear();
        }
    }

    @Override
    public final void reset() {
        // Only drawables are dropped; cached color state lists are kept.
        drawableCache.clear();
    }

    @Override
    public final boolean isReleased() {
        return released;
    }

    /**
     * Despite its name, returns a packed ARGB color from the override or loadColor; 0 when failed,
     * when an argument is empty, or when nothing is found.
     */
    @Override
    public final int getResourceId(final String group, final String key) {
        if (failed) {
            return 0;
        }

        try {
            if (TextUtils.isEmpty(group) || TextUtils.isEmpty(key)) {
                return 0;
            }

            int id = 0;
            ResourceHolder<Integer> colorOverride = getColorOverride(group, key);
            if (colorOverride != null) {
                return colorOverride.value;
            }

            ResourceHolder<Integer> resource = loadColor(group, key);
            // A missing hint_key_color is derived from the keyboard key_color with alpha 0xB3 in
            // debug builds and 0xCC otherwise; the recursive call goes through the same checks, so
            // a missing key_color starts from 0.
            if (resource == null && key.equals("hint_key_color")) {
                int keyColorId = getResourceId("keyboard", "key_color");
                int alpha = DebugConfig.isDebug() ? 0xB3 : 0xCC;
                int color = ColorUtils.getAlphaColor(keyColorId, alpha);
                resource = new ResourceHolder<>(color);
            }
            if (resource != null) {
                id = resource.value;
            }
            return id;
        } catch (final Exception e) {
            failed = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCleared();
                    reportError(e.getClass().getName());
                }
            });

            return 0;
        }
    }

    @Override
    public final ColorStateList getColorStateList(String group, String key) {
        if (failed) {
            // After a failure an empty list with no states is returned, while empty arguments
            // still give null.
            return new ColorStateList(new int[0][], new int[0]);
        }

        try {
            if (TextUtils.isEmpty(group) || TextUtils.isEmpty(key)) {
                return null;
            }

            ResourceHolder<ColorStateList> override = getColorStateListOverride(group, key);
            if (override != null) {
                return override.value;
            }

            ResourceHolder<ColorStateList> holder = loadColorStateList(group, key);
            ColorStateList list = holder == null ? null : holder.value;
            if (list != null) {
                return list;
            }
            // A missing or null list is thrown so it goes through the same failure handling.
            throw new RuntimeException(group + ":" + key);
        } catch (final Exception e) {
            failed = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCleared();
                    reportError(e.getClass().getName());
                }
            });

            return new ColorStateList(new int[0][], new int[0]);
        }
    }

    @Override
    public Drawable getDrawable(String group, String key) {
        if (failed) {
            return null;
        }

        try {
            if (TextUtils.isEmpty(group) || TextUtils.isEmpty(key)) {
                return null;
            }

            // 需要优先生效的属性hardcode，不通过配置文件
            ResourceHolder<Drawable> override = getDrawableOverride(group, key);
            if (override != null) {
                return override.value;
            }

            // Passing true lets the subclass use and fill its drawable cache.
            ResourceHolder<Drawable> holder = loadDrawable(group, key, true);
            return holder == null ? null : holder.value;
        } catch (final Exception e) {
            failed = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCleared();
                    reportError(e.getClass().getName());
                }
            });

            return null;
        }
    }

    @Override
    public int getDimension(String group, String key) {
        if (failed) {
            return 0;
        }

        try {
            if (TextUtils.isEmpty(group) || TextUtils.isEmpty(key)) {
                return 0;
            }

            ResourceHolder<Integer> holder = loadInt(group, key);
            return holder == null ? 0 : holder.value;
        } catch (final Exception e) {
            failed = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCleared();
                    reportError(e.getClass().getName());
                }
            });

            return 0;
        }
    }

    @Override
    public String getStringValue(String group, String key) {
        if (failed) {
            return null;
        }

        try {
            if (TextUtils.isEmpty(group) || TextUtils.isEmpty(key)) {
                return null;
            }

            ResourceHolder<String> holder = loadString(group, key);
            return holder == null ? null : holder.value;
        } catch (final Exception e) {
            failed = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCleared();
                    reportError(e.getClass().getName());
                }
            });

            return null;
        }
    }

    @Override
    public final void onLoaded(Bitmap bitmap) {
        // A null bitmap is added to the list when not released; release skips nulls when
        // recycling.
        if (released) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        } else {
            bitmaps.add(bitmap);
        }
    }

    protected abstract ResourceHolder<Integer> loadColor(String group, String key);

    protected abstract ResourceHolder<Drawable> loadDrawable(String group, String key, boolean useBitmapCache);

    protected abstract ResourceHolder<ColorStateList> loadColorStateList(String group, String key);

    protected abstract ResourceHolder<Integer> loadInt(String group, String key);

    protected abstract ResourceHolder<String> loadString(String group, String key);

    protected abstract void onCleared();

    /**
     * Override hooks return null by default, meaning no override, so the configured value is
     * loaded.
     */
    protected ResourceHolder<Integer> getColorOverride(String group, String key) {
        return null;
    }

    protected ResourceHolder<ColorStateList> getColorStateListOverride(String group, String key) {
        return null;
    }

    protected ResourceHolder<Drawable> getDrawableOverride(String group, String key) {
        return null;
    }

    @Override
    public boolean isCustomized() {
        return false;
    }

    @Override
    public final boolean isActive() {
        // False until a config has been parsed.
        return config != null && config.active;
    }

    @Override
    public final String getThemeName() {
        return config != null ? config.themeName : null;
    }

    @Override
    public final String getThemePath() {
        return config != null ? config.themePath : null;
    }

    @Override
    public float getTextSize() {
        return 0f;
    }

    @Override
    public void loadConfig() {
    }

    @Override
    public boolean hasAnimation() {
        return false;
    }

    protected final boolean isPortrait() {
        // Compares only against the portrait constant, so any other orientation value counts as
        // not portrait.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Posts a task that switches to a SkinTheme for the current theme name through ThemeManager2
     * and logs two statistic events, the first with the error message.
     */
    protected final void reportError(final String errorMessage) {
        ((LayoutModeChecker) null).getHandler().post(new Runnable() {
            @Override
            public void run() {
                ThemeManager2.getInstance().applyTheme(new SkinTheme(context, SkinTheme.currentThemeName()));
                StatisticLogger.logEvent(200397, errorMessage);
                StatisticLogger.logEventById(101290);
            }
        });
    }

    /**
     * Like reportError, but applies the theme through a ResourceSkinEntry and logs the given error
     * key.
     */
    protected void showError(final String errorKey, final String errorMessage) {
        ((LayoutModeChecker) null).getHandler().post(new Runnable() {
            @Override
            public void run() {
                ResourceSkinEntry skinEntry = new ResourceSkinEntry(SkinTheme.currentThemeName(), 0, 0, 0, "");
                skinEntry.applyTheme(context, 0);
                StatisticLogger.logEvent(200397, errorKey);
                StatisticLogger.logEventById(101290);
            }
        });
    }

    public static final class ResourceHolder<RESOURCE> {
        public RESOURCE value;

        public ResourceHolder(RESOURCE value) {
            this.value = value;
        }
    }

    static {
        mainHandler = new Handler(Looper.getMainLooper());
    }
}
