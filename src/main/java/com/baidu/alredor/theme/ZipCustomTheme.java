/*
 * Implements a keyboard theme whose resources are files in a directory under a resolved theme
 * path, and which can restore itself from a backup when those files are missing. The constructor
 * and initPaths turn the path into fixed res subdirectories and file locators. loadSkinConfig
 * parses the XML config, reads an optional font and text size ratio, and calls the backup helper
 * when the config or drawable directory is absent. The drawable and typeface overrides handle the
 * keyboard background and key backgrounds specially. recoverSkinAsync does the restore on a Task2
 * worker and reports back on the UI thread.
 */
package com.baidu.alredor.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.baidu.facemoji.keyboard.R;
import com.baidu.global.lib.task.Task2;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.ResourceUtils;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.alredor.theme.drawable.DrawableLoader;
import com.baidu.alredor.theme.recover.CustomSkinBackupHelper;
import com.baidu.simeji.util.ColorStateUtils;
import com.baidu.alredor.util.DebugLog;
import com.baidu.alredor.util.HandlerUtils;
import com.baidu.alredor.widget.ColorFilterCache;
import app.gallery.path.GalleryPathResolver;
import app.base.common.handler.LayoutModeChecker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class ZipCustomTheme extends AbstractZipTheme {

    /**
     * Receives onPrepare on the worker thread before the restore starts, then onRecovered on the
     * UI thread only when the restored file exists.
     */
    public static interface RecoverCallback {
        void onPrepare();

        void onRecovered(ThemeApi themeApi);
    }

    /**
     * Volatile so the check made under lock is visible to the worker thread, which checks and sets
     * it again while holding the theme's monitor.
     */
    protected volatile boolean recovering = false;

    private Object lock = new Object();

    /**
     * Last brightness factor computed by getDrawable; a factor of 1 leaves colours unchanged.
     */
    private float mLightnessValue = 1f;

    /**
     * Reused for every filter and reset before each setScale, so no earlier scale carries over.
     */
    private final ColorMatrix mScaleMatrix = new ColorMatrix();

    /**
     * The superclass gets the resolved path, while initPaths gets the raw path so that themeName
     * keeps the unresolved form.
     */
    public ZipCustomTheme(Context context, String path) {
        super(context, GalleryPathResolver.resolvePath(path));
        initPaths(path);
    }

    /**
     * Can run again after a restore to rebuild every directory and locator from the same name; it
     * sets themePath again from the resolved path.
     */
    final void initPaths(final String path) {

        this.themePath = GalleryPathResolver.resolvePath(path);

        assetDir = themePath + "/res/raw";
        zipPath = themePath + "/res/xml";
        colorDir = themePath + "/res/color";
        configDir = themePath + "/res/values";

        drawableDir = themePath + "/res/drawable";
        drawableLocator = new ThemeFileLocator(drawableDir);

        landDrawableDir = themePath + "/res/drawable-land";
        landDrawableLocator = new ThemeFileLocator(landDrawableDir);

        // themeName keeps the unresolved path. It forms the config file name, is passed to the
        // backup restore and is returned by getSkinName.
        this.themeName = path;
        if (DebugLog.DEBUG) {
            DebugLog.d("ThemeRecoverCallbackManager", "ZipCustomTheme init mPath = " + themePath);
        }
    }


    public String getSkinName() {
        return themeName;
    }

    /**
     * Returns at once without doing anything if a recovery is already marked in progress;
     * otherwise it queues the work and returns without waiting for it.
     */
    public void recoverSkinAsync(final RecoverCallback callback) {
        synchronized (lock) {
            if (recovering) {
                return;
            }
            // The call result is always null; callers learn the outcome only through the callbacks
            // and the registry.
            Callable<Boolean> callable = new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return recoverInBackground();
                }

                private Boolean recoverInBackground() {
                    // Checks the flag again on the worker, because a second task could have been
                    // queued before the first one set it.
                    synchronized (ZipCustomTheme.this) {
                        if (recovering) {
                            return null;
                        }
                        recovering = true;
                        if (DebugLog.DEBUG) {
                            DebugLog.d("ThemeRecoverCallbackManager", "recoverSkin() in ZipCustomTheme");
                        }
                        if (callback != null) {
                            callback.onPrepare();
                        }
                        // The restore runs synchronously on the worker thread; UI notifications
                        // fire only if the returned file exists.
                        File zip = CustomSkinBackupHelper.recoverSkin(themeName);
                        if (FileUtils.checkFileExist(zip)) {
                            // Rebuilds every directory path and file locator from themeName, so
                            // later lookups see the restored files.
                            initPaths(themeName);
                            // Callbacks go to the UI thread, so listeners can touch views when the
                            // recovered theme arrives.
                            HandlerUtils.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onRecovered(ZipCustomTheme.this);
                                    }
                                    // notify every registered listener about the recovered theme
                                    ThemeCallbackRegistry registry = ThemeCallbackRegistry.getInstance();
                                    ZipCustomTheme theme = ZipCustomTheme.this;
                                    if (theme != null) {
                                        for (ThemeCallbackRegistry.ThemeCallback cb : registry.callbacks) {
                                            if (cb != null) {
                                                cb.onThemeRecovered(theme);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                        return null;
                    }
                }
            };
            Task2.submit(callable);
        }
    }

    /**
     * Resolves the config file, restoring from backup if needed, parses it, then loads the font
     * and the text size ratio. Each failure is reported or logged, and loading goes on wherever
     * the code lets it.
     */
    @Override
    protected final void loadSkinConfig() {
        // The config name comes from themeName: "abc" gives zipPath + "/skin_abc_config", with a
        // ".xml" fallback.
        String configPath = zipPath + "/skin_" + themeName + "_config";
        File zip = new File(configPath);
        // The config is looked up without an extension first and then with ".xml".
        if (!FileUtils.checkFileExist(configPath)) {
            zip = new File(configPath + ".xml");
        }
        // A missing config triggers a restore from backup; if the restored file exists, the paths
        // are rebuilt before parsing.
        if (!FileUtils.checkFileExist(zip)) {
            if (DebugLog.DEBUG) {
                DebugLog.d("ThemeRecoverCallbackManager", "CustomSkinRecoverHelper recoverSkin initConfigurationFromFile");
            }
            zip = CustomSkinBackupHelper.recoverSkin(themeName);
            if (FileUtils.checkFileExist(zip)) {
                initPaths(themeName);
            }
        }
        // A missing drawable directory also triggers a restore, even when the config was found,
        // because the images would be absent.
        if(!FileUtils.checkPathExist(drawableDir)){
            if (DebugLog.DEBUG) {
                DebugLog.d("ThemeRecoverCallbackManager", "CustomSkinRecoverHelper recoverSkin initConfigurationFromFile");
            }
            StatisticLogger.logEventById(100976);
            StatisticLogger.logEventById(100977);
            zip = CustomSkinBackupHelper.recoverSkin(themeName);
            if (FileUtils.checkFileExist(zip)) {
                initPaths(themeName);
                StatisticLogger.logEventById(100978);
            }
        }
        // Tests whichever file zip holds at this point, the found config or the file the last
        // restore returned; if it is absent, loading stops before the font step.
        if (!FileUtils.checkFileExist(zip)) {
            showError("initConfigurationFromFile fail:" + configPath, "initConfigurationFromContext file not exist : ");
            return;
        }
        // The stream is closed in finally, so a parse failure does not leak the file handle.
        BufferedInputStream is = null;
        try {
            is = new BufferedInputStream(new FileInputStream(zip));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(is, "UTF-8");
            parseConfig(parser);
        } catch (Exception e) {
            reportError("parse xml fail:" + configPath);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // open font
        String fontPath = assetDir + "/font.ttf";
        // font.ttf is preferred; font.otf is the fallback. A failure to create either is caught,
        // leaving typeface unchanged.
        if (!FileUtils.checkFileExist(fontPath)) {
            fontPath = assetDir + "/font.otf";
        }
        try {
            typeface = Typeface.createFromFile(fontPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String descString;
        // assetDir/config is JSON; textSizeRatio defaults to "0", so a config without the key sets
        // fontScale to 0.
        String fontFile = assetDir + "/config";
        if (FileUtils.checkFileExist(fontFile)) {
            try {
                descString = FileUtils.readFileContent(fontFile);
                if (!TextUtils.isEmpty(descString)) {
                    JSONObject json = new JSONObject(descString);
                    String textSizeRatio = json.optString("textSizeRatio", "0");
                    fontScale = Float.valueOf(textSizeRatio);
                }
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public final void loadConfig() {
        super.loadConfig();
    }

    /**
     * Only keyboard/background is handled here; every other pair goes to the superclass. The cache
     * key adds the keyboard height suffix, so "keyboard" plus "background" plus the suffix keeps
     * one entry per height variant.
     */
    @Override
    protected AbstractTheme.ResourceHolder<Drawable> loadDrawable(String model, String name, boolean get) {
        if (TextUtils.isEmpty(model) || TextUtils.isEmpty(name)) {
            return null;
        }
        // The condition is true for every pair except keyboard with background, so all other
        // drawables come from the superclass.
        if(!"keyboard".equals(model) || !"background".equals(name)) {
            return super.loadDrawable(model, name, get);
        }
        ThemeConfig.ThemeConfigItem item = findConfigItem(model, name);
        if(item == null){
            StatisticLogger.logEvent(200908,"ItemConfiguration == null");
            return null;
        }
        String key = model + name + KeyboardHeightManager.getResourceSuffix(context);
        AbstractTheme.ResourceHolder<Drawable> holder = null;
        if (get) {
            holder = drawableCache.get(key);
            if (holder != null) {
                // A cached StateListDrawable is handed out mutated in a new holder, so filters or
                // alpha set on it do not reach other drawables that share its state.
                if (holder.value instanceof StateListDrawable) {
                    return new AbstractTheme.ResourceHolder<Drawable>(((Drawable) holder.value).mutate());
                }
                return holder;
            }
        }
        // A reference of the form "model@name" is split into exactly two parts and loaded with get
        // false, so the target is neither read from nor written to the cache. A reference with any
        // other number of parts leaves holder null.
        if (!TextUtils.isEmpty(item.reference)) {
            String[] ref = item.reference.split("@");
            if (ref.length == 2) {
                holder = loadDrawable(ref[0], ref[1], false);
            }
        } else if ("drawable".equals(item.type)) {
            String value = item.value;
            // "@null" yields a holder wrapping null, which is still cached and returned as a valid
            // result.
            if ("@null".equals(value)) {
                holder = new AbstractTheme.ResourceHolder<>(null);
            } else if (item.isResource) {
                Resources res = context.getResources();
                int id = ResourceUtils.getStaticIntField(R.drawable.class, value);
                if (id > 0) {
                    Drawable background = res.getDrawable(id);
                    holder = new AbstractTheme.ResourceHolder<Drawable>(background);
                }
            } else {
                if (TextUtils.isEmpty(item.value)) {
                    StatisticLogger.logEvent(200908,"AbstractZipTheme getDrawable item.value isEmpty");
                    return null;
                }
                Drawable background = null;
                String path = drawableDir;
                String file = item.value + KeyboardHeightManager.getResourceSuffix(context);

                // Tries the file name with the height suffix first, then the plain value, so
                // per-height images take precedence.
                String relPath = drawableLocator.findFile(file);
                if (relPath == null) {
                    relPath = drawableLocator.findFile(item.value);
                }
                try {
                    background = DrawableLoader.load(path, relPath, this);
                } catch (Exception e) {
                    if (DebugLog.DEBUG) {
                        DebugLog.d("ZipCustomTheme", e.getMessage());
                    }
                    StatisticLogger.logEvent(200908, "gFileDrawableInflater.inflate Exception" + e.getMessage());
                }
                if (background != null) {
                    holder = new AbstractTheme.ResourceHolder<Drawable>(background);
                }
                if (background == null) {
                    StatisticLogger.logEvent(200908, "getDrawable() FileDrawableInflater.inflate getNULL////"+path+"////"+relPath);
                }
            }
        } else if ("color".equals(item.type)) {
            // A colour item becomes a ColorDrawable; if the colour is missing, this returns null
            // without logging.
            AbstractTheme.ResourceHolder<Integer> color = loadColor(model, name);
            if (color == null) {
                return null;
            }
            Drawable d = new ColorDrawable(color.value);
            holder = new AbstractTheme.ResourceHolder<Drawable>(d);
        }
        // Items marked noCache, and any load with get false, are returned without being stored.
        if (holder != null) {
            if (get && !item.noCache) {
                drawableCache.put(key, holder);
            }
            return holder;
        }
        StatisticLogger.logEvent(200908, "cacheResult == null");
        return null;
    }

    @Override
    public final Drawable getDrawable(String model, String name) {
        // The superclass result is changed in place: brightness for the background, and tint and
        // alpha for key backgrounds.
        Drawable background = super.getDrawable(model, name);
        if (background != null) {
            if ("keyboard".equals(model) && "background".equals(name)) {
                // Brightness is stored out of 128: 128 means no change. For the keyboard, 64 gives
                // a factor of 0.5, which halves red, green and blue and leaves alpha alone.
                int brightness = getDimension("keyboard", "key_background_brightness");
                if (brightness != 128) {
                    int newBrightnessLightness;
                    if ("candidate".equals(model)) {
                        if (brightness > 128) {
                            brightness -= 128;
                            newBrightnessLightness = 128 + brightness / 10;
                        } else {
                            newBrightnessLightness = brightness;
                        }
                        mLightnessValue = newBrightnessLightness / (float) 128;
                    } else if ("keyboard".equals(model)) {
                        mLightnessValue = brightness / (float) 128;
                    }
                    // A brightness of 0 would give a factor of 0, which blacks out the image, so
                    // the drawable is returned without a filter.
                    if (mLightnessValue == 0) {
                        StatisticLogger.logEvent(200908, "mLightnessValue 值异常 为0");
                        return background;
                    }
                    mScaleMatrix.reset();
                    mScaleMatrix.setScale(mLightnessValue, mLightnessValue, mLightnessValue, 1.0f);
                    ColorFilter cf = new ColorMatrixColorFilter(mScaleMatrix);
                    background.setColorFilter(cf);
                }
            } else if (name != null && "keyboard".equals(model) && name.contains("key_background")) {
                // 空格背景单独设置ColorFilter
                if ("space_bar_key_background".equals(name)) {
                    // The space bar is tinted with the key colour only when
                    // space_bar_use_key_color is non-zero.
                    if (getDimension("keyboard", "space_bar_use_key_color") != 0) {
                        int keyColor = getResourceId("keyboard", "key_color");
                        background.setColorFilter(ColorFilterCache.obtainColorFilter(keyColor));
                    }
                }
                // The same opacity applies to every keyboard drawable whose name contains
                // key_background; a StateListDrawable goes through ColorStateUtils instead of a
                // plain setAlpha.
                keyOpacity = getDimension("keyboard", "key_background_opacity");
                if (background instanceof StateListDrawable) {
                    ColorStateUtils.setDrawableAlpha((StateListDrawable) background, keyOpacity);
                } else {
                    background.setAlpha(keyOpacity);
                }
            }
        } else {
            if ("keyboard".equals(model) && "background".equals(name)) {
                StatisticLogger.logEvent(200908, "super.getModelDrawable(model, name) 为null");
            }
        }
        return background;
    }

    @Override
    public boolean isCustomized() {
        return true;
    }

    public String toString() {
        return "ZipCustomTheme:" + themePath;
    }

    @Override
    public Typeface getTypeface() {
        // A font loaded from the theme files wins. Otherwise the system font named by
        // system_font_type is looked up once and stored in typeface, so later calls skip the
        // lookup.
        if (typeface == null) {
            String fontType = getStringValue("keyboard", "system_font_type");
            if (!TextUtils.isEmpty(fontType)) {
                Map<String, Typeface> fonts = LayoutModeChecker.getSystemFonts();
                if (fonts != null) {
                    typeface = fonts.get(fontType);
                }
            }
        }
        return typeface;
    }

}
