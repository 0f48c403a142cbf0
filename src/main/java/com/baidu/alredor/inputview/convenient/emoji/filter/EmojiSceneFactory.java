/*
 * Chooses the emoji filter scene and glyph style for the current editor and the user's stored
 * style number. resolveScene reads that number, downgrades it through resolveStyleType when its
 * package is unavailable, reuses the old scene's style if the ids match and otherwise asks
 * getEmojiStyle, then replaces the scene only when the editor's package calls for another scene
 * class. Built-in providers for styles 0 and 1 live in a static cache, and package availability
 * answers are cached in apkSupportCache until clearApkCache empties it. Availability is tested
 * against two stored package lists, one for downloaded archives and one for installed packages.
 */
package com.baidu.alredor.inputview.convenient.emoji.filter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import bolts.Task;

import com.baidu.simeji.App;
import com.baidu.alredor.inputview.convenient.emoji.source.ApkEmojiStyle;
import com.baidu.alredor.inputview.convenient.emoji.source.EmojiStyle;
import com.baidu.alredor.inputview.convenient.emoji.source.InnerStyleProvider;
import com.baidu.alredor.inputview.convenient.emoji.source.SystemStyleProvider;
import com.baidu.alredor.inputview.convenient.emoji.source.ZipStyleProvider;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Callable;

public class EmojiSceneFactory {
    public static final String TAG = "com.baidu.alredor.inputview.convenient.emoji.b.b";
    /**
     * Only ever holds the built-in providers for 0 and 1; package-backed styles are built anew on
     * each getEmojiStyle call.
     */
    private static HashMap<Integer, EmojiStyle> styleCache = new HashMap<>();
    /**
     * Package name to availability; a cached false is returned even after the package becomes
     * available, until clearApkCache runs.
     */
    private static HashMap<String, Boolean> apkSupportCache = new HashMap<>();

    public static FilterScene resolveScene(FilterScene oldScene, Context context, String editorPackageName) {
        // The stored setting defaults to 1; e.g. a stored 3 whose package is unavailable resolves
        // to 1.
        int styleType = AlredorMultiProcessPreference.getIntPreference(context, "key_setting_emoji_style", 1);
        styleType = resolveStyleType(styleType);
        EmojiStyle emojiStyle = null;
        // The old scene's style object is kept only when its id equals the resolved number, so a
        // changed setting forces a fresh lookup.
        if (oldScene != null) {
            emojiStyle = oldScene.getCurrentStyle();
            if (emojiStyle.getStyleId() != styleType) {
                emojiStyle = null;
            }
        }
        if (emojiStyle == null) {
            emojiStyle = getEmojiStyle(styleType);
        }
        // One flag matches the editor package against two fixed names, the other against a third;
        // a null or empty name clears both.
        boolean isWhatsapp = !TextUtils.isEmpty(editorPackageName) && (editorPackageName.equals("com.whatsapp") || editorPackageName.equals("com.verizon.messaging.vzmsgs"));
        boolean isMessenger = !TextUtils.isEmpty(editorPackageName) && editorPackageName.equals("com.facebook.orca");
        // Each branch builds a new scene only when the current one is of a different class, so a
        // matching scene and its loaded state are kept.
        if (isMessenger && !(oldScene instanceof MessengerFilterScene)) {
            oldScene = new MessengerFilterScene(context);

        }
        if (isWhatsapp && !(oldScene instanceof WhatsappEmojiStyle)) {
            oldScene = new WhatsappEmojiStyle(context);

        }
        // For any other editor, or when no scene exists yet, the default scene class is used,
        // again keeping an old one already of that class.
        if (oldScene == null || !isMessenger && !isWhatsapp && !(oldScene instanceof WhatsappLegacyEmojiStyle)) {
            oldScene = new WhatsappLegacyEmojiStyle(context);
        }

        // Set after the scene choice so a freshly built scene always carries the resolved style.
        oldScene.setCurrentStyle(emojiStyle);
        // For the scene class picked by the two-name flag, style 1 is swapped for 3 when the
        // install info records a downloaded set, else for 0; getEmojiStyle(3) itself falls back to
        // a style-1 provider when its package is unavailable.
        if (oldScene != null
                && oldScene.getCurrentStyle().getStyleId() == 1
                && oldScene instanceof WhatsappEmojiStyle) {
            if(App.getInstance().installInfo.hasDownloadedIosEmoji){
                oldScene.setCurrentStyle(getEmojiStyle(3));
            }else {
                oldScene.setCurrentStyle(getEmojiStyle(0));
            }
        }
        return oldScene;
    }

    /**
     * Builds the style-1 provider on a background task so a later getEmojiStyle(1) can take it
     * from the cache.
     */
    public static void preloadDefaultStyle(){
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() {
                if(styleCache != null && !styleCache.containsKey(1)){
                    styleCache.put(1, new SystemStyleProvider(1));
                }
                return null;
            }
        });

    }
    public static void clearApkCache() {
        if (apkSupportCache != null) {
            apkSupportCache.clear();
        }
    }

    @NonNull
    public static EmojiStyle getEmojiStyle(int styleType) {
        EmojiStyle style = null;
        String apkPackage = null;
        switch (styleType) {
            case 0:
                // A cached style-0 provider is refreshed on each later call by reloading its skin
                // archive in the background.
                style = styleCache.get(0);
                if (style == null) {
                    style = new InnerStyleProvider(styleType);
                    styleCache.put(0, style);
                } else if (style instanceof InnerStyleProvider) {
                    ((InnerStyleProvider) style).loadSkinZipInBackground();
                }
                break;
            case 1:
                // A cached style-1 provider reloads its color map on each later call.
                style = styleCache.get(1);
                if (style == null) {
                    style = new SystemStyleProvider(styleType);
                    styleCache.put(1, style);
                } else if (style instanceof SystemStyleProvider) {
                    ((SystemStyleProvider) style).loadColorMap(App.getInstance());
                }
                break;
            case 2:
                // Candidate packages are tried in order and the first available one wins; the same
                // order pattern holds for case 4.
                if (isStyleInstalled("com.adamrocker.android.input.alredor.global.emoji.twemoji")) {
                    apkPackage = "com.adamrocker.android.input.alredor.global.emoji.twemoji";
                } else if (isStyleInstalled("com.adamrocker.android.input.alredor.global.emoji.facemoji.twemoji")) {
                    apkPackage = "com.adamrocker.android.input.alredor.global.emoji.facemoji.twemoji";
                }
                break;
            case 3:
                if (isStyleInstalled("com.adamrocker.android.input.alredor.global.emoji.facemoji.ios")) {
                    apkPackage = "com.adamrocker.android.input.alredor.global.emoji.facemoji.ios";
                }
                break;
            case 4:
                if (isStyleInstalled("com.adamrocker.android.input.alredor.global.emoji.android")) {
                    apkPackage = "com.adamrocker.android.input.alredor.global.emoji.android";
                } else if (isStyleInstalled("com.adamrocker.android.input.alredor.global.emoji.facemoji.android")) {
                    apkPackage = "com.adamrocker.android.input.alredor.global.emoji.facemoji.android";
                }
                break;
            default:
                throw new IllegalArgumentException();
        }
        // An installed-list entry takes priority and gives a package-backed style; otherwise a
        // downloaded archive gives a zip-backed one, and any exception from building it is
        // swallowed so the style-1 fallback below applies.
        if (apkPackage != null) {
            if (isApkInList(apkPackage)) {
                style = new ApkEmojiStyle(styleType, apkPackage);
            } else if (hasDownloadedApk(apkPackage)) {
                try {
                    style = new ZipStyleProvider(styleType, apkPackage);
                } catch (Exception ignored) {
                }
            }
        }
        if (style == null) {
            style = new SystemStyleProvider(1);
        }
        return style;
    }

    /**
     * Builds a default-class scene for a given number with the same downgrade resolveScene uses,
     * without reading the stored setting.
     */
    public static FilterScene createSceneForStyle(Context context, int style) {
        WhatsappLegacyEmojiStyle emojiStyle = new WhatsappLegacyEmojiStyle(context);
        emojiStyle.setCurrentStyle(getEmojiStyle(resolveStyleType(style)));
        return emojiStyle;
    }

    // Falls back to style 1 when no package for the requested style is available
    public static int resolveStyleType(int styleType) {
        // 0, 1 and any other number not listed pass through unchanged; e.g. 4 stays 4 when either
        // of its two packages is available.
        switch (styleType) {
            case 3:
                if (!isStyleInstalled("com.adamrocker.android.input.alredor.global.emoji.facemoji.ios")) {
                    return 1;
                }
                break;
            case 4:
                if (!isStyleInstalled("com.adamrocker.android.input.alredor.global.emoji.android") && !isStyleInstalled("com.adamrocker.android.input.alredor.global.emoji.facemoji.android")) {
                    return 1;
                }
                break;
            case 2:
                if(!isStyleInstalled("com.adamrocker.android.input.alredor.global.emoji.facemoji.twemoji") && !isStyleInstalled("com.adamrocker.android.input.alredor.global.emoji.twemoji")){
                    return 1;
                }
                break;
        }
        return styleType;
    }


    /**
     * Each known package, in either naming form, maps to its style number and unknown names map to
     * 1; a null name throws NullPointerException from the string switch.
     */
    public static int styleTypeForPackage(String packageName) {
        switch (packageName) {
            case "com.adamrocker.android.input.alredor.global.emoji.android":
            case "com.adamrocker.android.input.alredor.global.emoji.facemoji.android":
                return 4;
            case "com.adamrocker.android.input.alredor.global.emoji.twemoji":
            case "com.adamrocker.android.input.alredor.global.emoji.facemoji.twemoji":
                return 2;
            case "com.adamrocker.android.input.alredor.global.emoji.facemoji.emojione":
            case "com.adamrocker.android.input.alredor.global.emoji.emojione":
                return 0;
            case "com.adamrocker.android.input.alredor.global.emoji.facemoji.ios":
                return 3;
            default:
                return 1;
        }
    }

    /**
     * Available means a listed download whose archive file exists or an entry in the installed
     * list; the first answer for each package is cached.
     */
    public static boolean isStyleInstalled(String apkPackage) {
        if (apkSupportCache != null && apkSupportCache.containsKey(apkPackage)) {
            return apkSupportCache.get(apkPackage);
        }
        boolean result = hasDownloadedApk(apkPackage) || isApkInList(apkPackage);
        if (apkSupportCache != null) {
            apkSupportCache.put(apkPackage, result);
        }
        return result;
    }

    private static boolean hasDownloadedApk(String apkPackage) {
        String pkgList = AlredorMultiProcessPreference.getStringPreference(App.getInstance(), "key_emoji_download_apk", "");
        // The stored list is one string tested by substring. When the package is listed but its
        // archive file is missing, its name is cut out of the string and saved back, so later
        // checks skip the stale entry.
        if (pkgList.contains(apkPackage)) {
            String path = ZipStyleProvider.getZipPath(apkPackage);
            File f = new File(path);
            if (!f.exists()) {
                pkgList = pkgList.replace(apkPackage, "");
                AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "key_emoji_download_apk", pkgList);
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    private static boolean isApkInList(String apkPackage) {
        // Same substring test against the installed-list preference; the empty default means
        // false.
        String pkgList = AlredorMultiProcessPreference.getStringPreference(App.getInstance(), "key_emoji_apk_list", "");
        return pkgList.contains(apkPackage);
    }

    public static boolean isSamsungDevice() {
        // A null or empty manufacturer gives false; otherwise a lower-cased substring test.
        if (TextUtils.isEmpty(Build.MANUFACTURER)) return false;
        String manu = Build.MANUFACTURER.toLowerCase();
        return manu.contains("samsung");
    }
}
