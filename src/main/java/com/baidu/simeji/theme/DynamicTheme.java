/*
 * Loads a zip theme found through GalleryFileResolver from an id. Its keyboard background is
 * picked in a fixed order: a dynamic skin folder (portrait only), then a Lottie animation, then a
 * frame animation for each orientation, then the superclass. loadSkinConfig reads the theme name
 * and minimum version from a JSON config file and parses skin_<name>_config.xml from it, calling
 * DownloadSkinRecoverHelper when files are missing. The background drawables are built on first
 * use and cached in fields, and the availability checks are cached in nullable Boolean fields.
 * loadConfig and release run the superclass step first and then the DynamicFeatureController built
 * around this theme.
 */
package com.baidu.simeji.theme;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.alredor.theme.animation2.LottieImageFolder;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.theme.AbstractZipTheme;
import com.baidu.alredor.theme.ThemeDataSource;
import com.baidu.alredor.util.DebugLog;
import com.baidu.alredor.theme.animation.AnimationLoader;
import com.baidu.alredor.theme.animation2.LottieThemeView;
import com.baidu.alredor.theme.animation2.ThemeAnimationMarker;
import com.baidu.alredor.theme.bitmap.DynamicSkinDrawable;
import com.baidu.alredor.theme.dynamic.DynamicFeature;
import com.baidu.alredor.theme.dynamic.DynamicFeatureController;
import com.baidu.alredor.theme.dynamic.DynamicThemeHost;
import com.baidu.alredor.theme.recover.DownloadSkinRecoverHelper;

import app.sticker.config.StickerConfigParser;
import app.gallery.path.GalleryFileResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class DynamicTheme extends AbstractZipTheme implements DynamicThemeHost, ThemeDataSource {

    private DynamicFeature dynamicFeature;
    private Drawable dynamicDrawable;
    /**
     * Null means not checked yet; the same holds for the other two Boolean caches.
     */
    private Boolean dynamicBgCache;
    private Boolean lottieBgCache;
    /**
     * Holds the LottieThemeView once it has been built, so the looping animation is started only
     * once.
     */
    private ThemeAnimationMarker lottieDrawable;
    private Boolean animationBgCache;
    private Drawable portraitBgDrawable;
    private Drawable landscapeBgDrawable;
    public String themeSource;
    private Object lock = new Object();
    protected volatile boolean initialized = false;

    /**
     * themePath comes from the resolver, while themeSource keeps the raw id for the recovery
     * helper. The font fallback works as in the other zip themes.
     */
    public DynamicTheme(Context context, String id) {
        super(context, GalleryFileResolver.resolveGalleryFile(id));
        assetDir = this.themePath + "/res/raw";
        zipPath = this.themePath + "/res/xml";
        colorDir = this.themePath + "/res/color";
        configDir = this.themePath + "/res/values";
        themeSource = id;
        String fontPath = assetDir + "/font.ttf";
        if (!FileUtils.checkFileExist(fontPath)) {
            fontPath = assetDir + "/font.otf";
        }
        try {
            typeface = Typeface.createFromFile(fontPath);
        } catch (Exception e) {
            DebugLog.e(e);
        }
        dynamicFeature = new DynamicFeatureController(this);
    }

    /**
     * themeName is assigned before minSupportVersion is parsed, so a missing or non-numeric
     * version still leaves the name set. The name then decides which skin_<name>_config.xml is
     * read.
     */
    @Override
    protected void loadSkinConfig() {
        try {
            InputStream configInputStream = new FileInputStream(new File(this.themePath + "/config"));
            String jsonStr = FileUtils.readFileContent(new InputStreamReader(configInputStream));
            configInputStream.close();
            themeName = StickerConfigParser.parseConfigValue(jsonStr, "themeName");
            minSupportVersion = Integer.parseInt(StickerConfigParser.parseConfigValue(jsonStr, "minSupportVersion"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        File xmlPath = new File(zipPath, "/skin_" + themeName + "_config.xml");
        if (!xmlPath.exists() || !xmlPath.isFile()) {
            // Recovery is tried when the XML file is missing and again when any resource directory
            // is missing, so one load may call it twice.
            if (!DownloadSkinRecoverHelper.recoverDownloadSkin(themeSource, themeName)) {
                showError("initConfigurationFromFile fail", "initConfigurationFromContext file not exist : ");
                return;
            }
            xmlPath = new File(zipPath, "/skin_" + themeName + "_config.xml");
        }

        String baseDir = themePath;
        String colorPath = baseDir + "/res/color";
        String drawablePath = getDrawableDir();
        String valuesPath = baseDir + "/res/values";
        String xmlDirPath = baseDir + "/res/xml";
        System.currentTimeMillis();
        // all resource directories must exist, otherwise try to recover the downloaded skin
        if (!(FileUtils.checkPathExist(baseDir) && FileUtils.checkPathExist(colorPath)
                && FileUtils.checkPathExist(drawablePath) && FileUtils.checkPathExist(valuesPath)
                && FileUtils.checkPathExist(xmlDirPath))
                && !DownloadSkinRecoverHelper.recoverDownloadSkin(themeSource, themeName)) {
            showError("initConfigurationFromFile fail", "initConfigurationFromContext file not exist : ");
            return;
        }

        InputStream configInputStream = null;
        try {
            configInputStream = new FileInputStream(xmlPath);
            XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
            xmlPullParser.setInput(configInputStream, "UTF-8");
            parseConfig(xmlPullParser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (configInputStream != null) {
                try {
                    configInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * When the dynamic background is enabled, the Lottie branch is skipped, but the
     * frame-animation check still runs if no dynamic drawable is available.
     */
    @Override
    protected ResourceHolder<Drawable> getDrawableOverride(String id, String key) {
        if ("keyboard".equals(id)) {
            if ("background".equals(key)) {
                if (isDynamicEnabled()) {
                    Drawable dynamicBackground = getDynamicBackgroundDrawable();
                    if (dynamicBackground != null) {
                        return new ResourceHolder<>(dynamicBackground);
                    }
                } else if (hasLottieBg()) {
                    ThemeAnimationMarker lottieBackground = null;
                    if (hasLottieBg()) {
                        if (lottieDrawable == null) {
                            LottieThemeView lottieView = new LottieThemeView(context);
                            LottieImageFolder helper = new LottieImageFolder(themePath + "/res/kbd_lottie_bg/images");
                            lottieView.setImageAssetDelegate(helper);
                            lottieView.animPath = "file://" + themePath + "/res/kbd_lottie_bg/animation.json";
                            lottieView.setAnimation(lottieView.animPath, LottieAnimationView.CacheStrategy.Weak);
                            lottieView.loop(true);
                            lottieView.playAnimation();
                            lottieDrawable = lottieView;
                        }
                        lottieBackground = lottieDrawable;
                    }
                    // a Lottie background yields an empty holder
                    if (lottieBackground != null) {
                        return new ResourceHolder<>(null);
                    }
                }
                if (hasAnimationBg()) {
                    Drawable drawable = null;
                    if (hasAnimationBg()) {
                        if (isPortrait()) {
                            if (portraitBgDrawable == null) {
                                // Portrait and landscape animations are cached separately. If
                                // AnimationLoader returns null, the field stays null, so the load
                                // is retried on the next call and the superclass background is
                                // used meanwhile.
                                portraitBgDrawable = AnimationLoader.loadAnimation(context, themePath + "/res/kbd_animation_bg/port");
                            }
                            drawable = portraitBgDrawable;
                        } else {
                            if (landscapeBgDrawable == null) {
                                landscapeBgDrawable = AnimationLoader.loadAnimation(context, themePath + "/res/kbd_animation_bg/land");
                            }
                            drawable = landscapeBgDrawable;
                        }
                    }
                    if (drawable != null) {
                        return new ResourceHolder<>(drawable);
                    }
                }
            }
        }
        return super.getDrawableOverride(id, key);
    }

    @Override
    public void showError(String errorType, String errorInfo) {
        super.showError(errorType, errorInfo);
    }

    /**
     * The superclass loads first, so the controller's prepare runs against a configured theme.
     */
    @Override
    public void loadConfig() {
        super.loadConfig();
        dynamicFeature.prepare();
    }

    @Override
    public void release() {
        super.release();
        dynamicFeature.release();
    }

    @Override
    public boolean isDynamicEnabled() {
        // The folder check is computed once; the orientation is read on every call. The Lottie
        // and animation flags derived from it are fixed at their first call.
        if (dynamicBgCache == null) {
            dynamicBgCache = FileUtils.checkPathExist(themePath + "/res/kbd_dyna_bg");
        }
        return isPortrait() && dynamicBgCache;
    }

    /**
     * The drawable is built once from the kbd_dyna_bg folder and then reused for the life of this
     * theme.
     */
    @Override
    public Drawable getDynamicBackgroundDrawable() {
        if (!isDynamicEnabled()) {
            // The one built in portrait, if any, so that release still quits its thread after a
            // rotation.
            return dynamicDrawable;
        }
        Drawable drawable = dynamicDrawable;
        if (drawable == null) {
            drawable = new DynamicSkinDrawable(context, themePath + "/res/kbd_dyna_bg");
            dynamicDrawable = drawable;
        }

        return drawable;
    }

    @Override
    public DynamicFeature getController() {
        return dynamicFeature;
    }

    /**
     * The result is fixed at the first call. A theme that has a dynamic folder but is first asked
     * in landscape can therefore report a Lottie background from then on.
     */
    private boolean hasLottieBg() {
        if (lottieBgCache == null) {
            lottieBgCache = !isDynamicEnabled() && FileUtils.checkFileExist(themePath + "/res/kbd_lottie_bg/animation.json");
        }
        return lottieBgCache;
    }

    /**
     * This returns false whenever a Lottie background exists, and otherwise needs the
     * kbd_animation_bg folder.
     */
    private boolean hasAnimationBg() {
        if (animationBgCache == null) {
            animationBgCache = !hasLottieBg() && FileUtils.checkPathExist(themePath + "/res/kbd_animation_bg");
        }
        return animationBgCache;
    }

    /**
     * Checked against the file system on every call; unlike the background flags, it is not
     * cached.
     */
    @Override
    public boolean hasAnimation() {
        return new File(getAssetDir() + "/animation.webp").exists();
    }

    /**
     * Returns the name parsed from the JSON config in loadSkinConfig.
     */
    public String getSkinName() {
        return this.themeName;
    }
}
