/*
 * Serves a keyboard theme's drawables, colors, color state lists, ints, strings, layout JSON and
 * tap animations from files under one theme folder on disk. Each config item found through
 * findConfigItem is one of two kinds. It either points elsewhere with a "group@key" reference,
 * which each loader follows recursively, or it carries a type and a value. The value becomes a
 * drawable file read by DrawableLoader, an app resource found by name, a hex color, or a named
 * color from colorMap. loadConfig must run before any lookup that needs the folders or colorMap:
 * it lets the subclass set the folders, reads theme_colors.xml, loads the tap animators and warms
 * the drawable cache. Drawables and color state lists are kept in the inherited caches, keyed by
 * group plus key or by file name.
 */
package com.baidu.alredor.theme;

import android.animation.Animator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.baidu.facemoji.keyboard.R;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.ResourceUtils;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.simeji.inputview.animation.AnimatorLoader;
import com.baidu.simeji.inputview.animation.PreviewAnimationPlayer;
import com.baidu.alredor.skins.model.ninepatch.ColorXmlParser;
import com.baidu.alredor.theme.drawable.ColorStateListParser;
import com.baidu.alredor.theme.drawable.DrawableLoader;
import com.baidu.alredor.theme.keyboard.KeyboardPatchSelector;
import com.baidu.alredor.theme.recover.CustomSkinBackupHelper;
import com.baidu.simeji.util.ColorStateUtils;
import com.baidu.simeji.util.JsonArrayUtils;
import com.baidu.alredor.util.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 抽象的ZipTheme，资源从皮肤目录下的res/drawable等文件夹中读取
 */
public abstract class AbstractZipTheme extends AbstractTheme implements ThemeDataSource {

    /**
     * tap_preview.json 及布局json文件所在的文件夹
     */
    protected String assetDir;
    protected String zipPath;

    /**
     * 解析ColorStateList文件时使用的文件夹
     */
    protected String colorDir;

    /**
     * theme_colors.xml所在的文件夹
     */
    protected String configDir;
    protected String extraDir;

    /**
     * 皮肤所在的文件夹
     */
    protected String themePath;
    /** The theme's own name (its id in the gallery), as its config files are named. */
    protected String themeName;

    /**
     * 皮肤的drawable目录
     */
    protected String drawableDir;
    /**
     * Maps a key to a file name inside drawableDir. Callers use its match as the file passed to
     * DrawableLoader and fall back to the raw key when it returns null.
     */
    protected ThemeFileLocator drawableLocator;

    /**
     * 横屏版的drawable目录
     */
    protected String landDrawableDir;
    /**
     * Consulted only by loadDrawable, for non-background items in landscape.
     */
    protected ThemeFileLocator landDrawableLocator;

    /**
     * 键盘按键的透明度
     */
    protected int keyOpacity = 255;
    /**
     * Reset to 128 on every onThemeChanged call.
     */
    protected int defaultOpacity = 128;

    protected Typeface typeface;
    /**
     * Null until loadConfig reads tap_preview.json; getAnimators returns this list as-is.
     */
    protected List<Animator> tapAnimators;
    /**
     * Returned unchanged by getTextSize; stays 0 unless something assigns it.
     */
    protected float fontScale;
    /**
     * Maps color names to color strings that are later parsed with Color.parseColor. loadConfig
     * replaces the whole map when theme_colors.xml parses, so before that every "color/" lookup
     * misses.
     */
    private Map<String, String> colorMap = new HashMap<>();
    protected int minSupportVersion;

    /**
     * Only the drawable folders are derived here. The asset, color and config folders are left for
     * loadSkinConfig to set.
     */
    public AbstractZipTheme(Context context, String themePath) {
        super(context);

        this.themePath = themePath;
        // For a theme folder T this gives T/res/drawable, and the next lines give
        // T/res/drawable-land.
        this.drawableDir = this.themePath + "/res/drawable";
        this.drawableLocator = new ThemeFileLocator(drawableDir);

        this.landDrawableDir = this.themePath + "/res/drawable-land";
        this.landDrawableLocator = new ThemeFileLocator(landDrawableDir);
    }


    public final String getThemeDir() {
        return themePath;
    }

    public final String getDrawableDir() {
        return drawableDir;
    }

    public final String getAssetDir() {
        return assetDir;
    }

    /**
     * getDrawableByName overwrites keyOpacity from the config on every call, so a value set here
     * lasts only until the next such call.
     */
    public void setIntValue(int opacity) {
        this.keyOpacity = opacity;
    }

    public void onThemeChanged() {
        defaultOpacity = 128;
    }

    @Override
    public Drawable getDrawableByName(String key) {
        // When the locator finds a file, that name replaces key both as the cache key and as the
        // file to load. Two keys that resolve to the same file therefore share one cache entry.
        String fileName = drawableLocator.findFile(key);
        if (fileName != null) {
            key = fileName;
        }

        // Opacity is read from the keyboard config on each call and applied to cached and newly
        // loaded drawables alike, so a cached drawable picks up the current opacity. A
        // StateListDrawable gets its alpha through ColorStateUtils instead of setAlpha.
        keyOpacity = getDimension("keyboard", "key_background_opacity");

        // This cache is the same map loadDrawable fills, so a holder whose value is null returns
        // null here without any new load.
        ResourceHolder<Drawable> holder = drawableCache.get(key);
        if (holder != null) {
            if (holder.value != null) {
                if (holder.value instanceof StateListDrawable) {
                    ColorStateUtils.setDrawableAlpha(((StateListDrawable) holder.value), keyOpacity);
                } else {
                    holder.value.setAlpha(keyOpacity);
                }
            }
            return holder.value;
        }

        String resDir = drawableDir;
        // In landscape the land folder is chosen only when the exact key exists there as a file;
        // the land locator is not consulted here.
        if (KeyboardHeightManager.getOrientationSuffix(context).contains("land")) {
            if (FileUtils.checkFileExist(landDrawableDir + "/" + key)) {
                resDir = landDrawableDir;
            }
        }

        // A null result is not cached, so a missing file is looked up again on every call.
        Drawable drawable = DrawableLoader.load(resDir, key, this);
        if (drawable != null) {
            holder = new ResourceHolder<>(drawable);
            drawableCache.put(key, holder);
        }

        if (drawable != null) {
            if (drawable instanceof StateListDrawable) {
                ColorStateUtils.setDrawableAlpha(((StateListDrawable) drawable), keyOpacity);
            } else {
                drawable.setAlpha(keyOpacity);
            }
        }
        return drawable;
    }


    @Override
    protected ResourceHolder<Drawable> loadDrawable(String groupName, String key, boolean useCache) {
        // A missing item gives null. A configured "@null" drawable gives a holder with a null
        // value, so callers can tell an empty drawable apart from an absent item.
        ThemeConfig.ThemeConfigItem item = findConfigItem(groupName, key);
        if (item == null) {
            return null;
        }

        // The candidate, keyboard and convenient backgrounds are cached per resource suffix, so
        // variants for different suffixes do not share one entry.
        String cacheKey = groupName + key;
        if ("candidate".equals(groupName) && "background".equals(key)
                || "keyboard".equals(groupName) && "background".equals(key)
                || "convenient".equals(groupName) && "background".equals(key)) {
            // For group keyboard, key background and suffix S the cache key is
            // "keyboardbackgroundS", while other items use just "groupkey".
            cacheKey = groupName + key + KeyboardHeightManager.getResourceSuffix(context);
        }

        ResourceHolder<Drawable> holder = null;
        // The cache is consulted only when useCache is true. A cached StateListDrawable is
        // mutated before it is returned, so later state changes do not spread to drawables that
        // share its constant state.
        if (useCache && (holder = drawableCache.get(cacheKey)) != null) {
            if (holder.value instanceof StateListDrawable) {
                return new ResourceHolder<>(((StateListDrawable) holder.value).mutate());
            } else {
                return holder;
            }
        }

        if (!TextUtils.isEmpty(item.reference)) {
            // A reference must have the form "group@key". Any other number of parts, as in
            // "a@b@c", gives null. The target is loaded with useCache false, so it is cached
            // only under this item's cacheKey.
            String[] referenceGroup = item.reference.split("@");
            if (referenceGroup.length != 2) {
                return null;
            }
            holder = loadDrawable(referenceGroup[0], referenceGroup[1], false);
        } else {
            String type = item.type;
            String value = item.value;
            if ("drawable".equals(type)) {
                // This null-valued holder is cached like any other result, so later calls return
                // it without reading the config value again.
                if ("@null".equals(value)) {
                    holder = new ResourceHolder<Drawable>(null);
                } else if (item.isResource) {
                    Resources resources = context.getResources();
                    // The name is looked up as a static field of R.drawable; an id that is not
                    // greater than zero leaves holder null and the method returns null.
                    int id = ResourceUtils.getStaticIntField(R.drawable.class, value);
                    if (id > 0) {
                        holder = new ResourceHolder<Drawable>(resources.getDrawable(id));
                    }
                } else {
                    if (TextUtils.isEmpty(value)) {
                        return null;
                    }

                    String fileName = value;
                    String resDir = drawableDir;
                    // Backgrounds are always loaded from drawableDir, never from the land folder.
                    // Only the name chosen by the suffix-first search changes.
                    if ("candidate".equals(groupName) && "background".equals(key)
                            || "keyboard".equals(groupName) && "background".equals(key)
                            || "convenient".equals(groupName) && "background".equals(key)) {
                        // 背景图优先查找带后缀的文件
                        String path = drawableLocator.findFile(value + KeyboardHeightManager.getResourceSuffix(context));
                        if (path == null) {
                            path = drawableLocator.findFile(value);
                        }
                        fileName = path;
                    } else {
                        // Other drawables in landscape prefer a match in the land folder.
                        // Otherwise they use the portrait locator's match, or the raw value when
                        // that also misses.
                        boolean land = KeyboardHeightManager.getOrientationSuffix(context).contains("land");
                        boolean found = false;
                        if (land) {
                            String path = landDrawableLocator.findFile(fileName);
                            if (path != null) {
                                fileName = path;
                                resDir = landDrawableDir;
                                found = true;
                            }
                        }

                        if (!found) {
                            String path = drawableLocator.findFile(fileName);
                            fileName = path != null ? path : fileName;
                        }
                    }

                    Drawable drawable = DrawableLoader.load(resDir, fileName, this);
                    if (drawable != null) {
                        holder = new ResourceHolder<Drawable>(drawable);
                    }
                }

            } else if ("color".equals(type)) {
                // The color is resolved by loadColor for the same group and key and wrapped in a
                // ColorDrawable, so the item is looked up a second time.
                ResourceHolder<Integer> color = loadColor(groupName, key);
                if (color == null) {
                    return null;
                } else {
                    holder = new ResourceHolder<Drawable>(new ColorDrawable(color.value));
                }
            }
        }

        if (holder != null) {
            // A result is stored only when the caller asked for caching and the item does not set
            // noCache.
            if (useCache && !item.noCache) {
                drawableCache.put(cacheKey, holder);
            }
            return holder;
        }
        return null;
    }

    @Override
    protected final ResourceHolder<Integer> loadColor(String groupName, String key) {
        // Returns null for a missing item, a malformed reference, a non-color type, a name absent
        // from colorMap or a resource name with no id. Colors are not cached here.
        ThemeConfig.ThemeConfigItem item = findConfigItem(groupName, key);
        if (item == null) {
            return null;
        }

        if (!TextUtils.isEmpty(item.reference)) {
            String[] referenceGroup = item.reference.split("@");
            if (referenceGroup.length != 2) {
                return null;
            } else {
                // The referenced item is resolved the same way and may itself be a reference.
                return loadColor(referenceGroup[0], referenceGroup[1]);
            }
        }

        String type = item.type;
        String value = item.value;
        if ("color".equals(type)) {
            if (value.startsWith("#")) {
                return new ResourceHolder<>(Color.parseColor(value));
            } else if (value.startsWith("color/")) {
                // For the value "color/primary" the colorMap key is "primary".
                String colorKey = value.replace("color/", "");
                if (colorMap.containsKey(colorKey)) {
                    return new ResourceHolder<>(Color.parseColor(colorMap.get(colorKey)));
                } else {
                    if (DebugLog.DEBUG) {
                        DebugLog.e("AbstractZipTheme", "colormap中不存在:" + value, null);
                    }
                }
            } else if (item.isResource) {
                Resources resources = context.getResources();
                int id = ResourceUtils.getStaticIntField(R.color.class, value);
                if (id > 0) {
                    return new ResourceHolder<>(resources.getColor(id));
                }
            } else {
                // Any other value is treated as a color state list for the same item. It is
                // reduced to its color for the empty state set, or Color.BLACK when no entry
                // matches.
                ColorStateList color = getColorStateList(groupName, key);
                if (color != null) {
                    return new ResourceHolder<>(color.getColorForState(new int[]{}, Color.BLACK));
                }
            }
        }
        return null;
    }

    @Override
    protected final ResourceHolder<ColorStateList> loadColorStateList(String groupName, String key) {
        // Unlike loadColor, failures here throw: a malformed reference or an unresolved resource
        // name ends in UnsupportedOperationException.
        ThemeConfig.ThemeConfigItem item = findConfigItem(groupName, key);
        if (item == null) {
            return null;
        }

        // The cache is checked before any reference is followed. A referenced list is returned
        // without being stored under this item's key, so only the target's key holds it.
        ResourceHolder<ColorStateList> holder = this.colorStateListCache.get(groupName + key);
        if (holder != null) {
            return holder;
        }

        if (!TextUtils.isEmpty(item.reference)) {
            String[] referenceGroup = item.reference.split("@");
            if (referenceGroup.length != 2) {
                throw new UnsupportedOperationException("无法从该配置文件中读取对应ColorStateList属性." + groupName + ":" + key);
            }
            return loadColorStateList(referenceGroup[0], referenceGroup[1]);
        }

        String value = item.value;
        if ("@null".equals(value)) {
            holder = new ResourceHolder<>(null);
        } else if (value.startsWith("#")) {
            // A hex value gives a single-entry list; its empty state set matches every state.
            holder = new ResourceHolder<>(new ColorStateList(new int[][]{{}}, new int[]{Color.parseColor(value)}));
        } else if (item.isResource) {
            Resources resources = context.getResources();
            int id = ResourceUtils.getStaticIntField(R.color.class, value);
            if (id > 0) {
                holder = new ResourceHolder<>(resources.getColorStateList(id));
            }
        } else {
            // The test is contains rather than startsWith. A name missing from colorMap falls
            // through to parsing a file from colorDir, with colorMap passed in for lookups.
            if (value.contains("color/")) {
                String colorKey = value.replace("color/", "");

                if (colorMap.containsKey(colorKey)) {
                    String colorValue = colorMap.get(colorKey);
                    holder = new ResourceHolder<>(new ColorStateList(new int[][]{{}}, new int[]{Color.parseColor(colorValue)}));
                }
            }

            if (holder == null) {
                // The parsed list is wrapped even when it is null, so on this branch holder is
                // never null. The final throw is reached only when a resource name has no id.
                ColorStateList list = ColorStateListParser.loadFromFile(colorDir, value, colorMap);
                holder = new ResourceHolder<>(list);
            }
        }
        if (holder != null) {
            if (!item.noCache) {
                colorStateListCache.put(groupName + key, holder);
            }
            return holder;
        }
        throw new UnsupportedOperationException("无法从该配置文件中读取对应ColorStateList属性." + groupName + ":" + key);
    }

    @Override
    protected final ResourceHolder<Integer> loadInt(String groupName, String key) {
        // A missing item or a malformed reference gives null. An int item is parsed with
        // Integer.valueOf, which throws NumberFormatException on non-numeric text, and any other
        // type throws UnsupportedOperationException.
        ThemeConfig.ThemeConfigItem item = findConfigItem(groupName, key);
        if (item == null) {
            return null;
        }

        if (!TextUtils.isEmpty(item.reference)) {
            String[] referenceGroup = item.reference.split("@");
            if (referenceGroup.length != 2) {
                return null;
            } else {
                return loadInt(referenceGroup[0], referenceGroup[1]);
            }
        }

        String type = item.type;
        String value = item.value;
        if ("int".equals(type)) {
            int number = Integer.valueOf(value);
            return new ResourceHolder<>(number);
        }
        throw new UnsupportedOperationException("无法从该配置文件中读取对应Int属性." + groupName + "  " + key);
    }

    @Override
    protected final ResourceHolder<String> loadString(String groupName, String key) {
        // Same rules as loadInt, except that a string item's value is returned as-is, with no
        // parsing.
        ThemeConfig.ThemeConfigItem item = findConfigItem(groupName, key);
        if (item == null) {
            return null;
        }

        if (!TextUtils.isEmpty(item.reference)) {
            String[] referenceGroup = item.reference.split("@");
            if (referenceGroup.length != 2) {
                return null;
            } else {
                return loadString(referenceGroup[0], referenceGroup[1]);
            }
        }

        String type = item.type;
        String value = item.value;
        if ("string".equals(type)) {
            return new ResourceHolder<String>(value);
        }
        throw new UnsupportedOperationException("无法从该配置文件中读取对应String属性.");
    }

    @Override
    public void loadConfig() {
        // This runs first because configDir and assetDir are read right after it, so loadSkinConfig
        // must set them.
        loadSkinConfig();

        // File(parent, child) resolves the child against configDir even with the leading slash, so
        // this names theme_colors.xml inside configDir.
        File colorFile = new File(configDir, "/theme_colors.xml");
        if (colorFile.exists() && colorFile.isFile()) {
            InputStream input = null;
            try {
                input = new FileInputStream(colorFile);
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(input, "UTF-8");
                // On any parse or IO error, or when the file is absent, colorMap keeps its
                // previous contents.
                colorMap = ColorXmlParser.parse(parser);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Reads from the asset folder that loadSkinConfig set.
        tapAnimators = AnimatorLoader.loadFromFile(assetDir + "/tap_preview.json");

        //预加载
        getDrawable("keyboard", "background");
        getDrawable("candidate", "candidate_icon_setting");
        getDrawable("candidate", "candidate_icon_skin");
        getDrawable("candidate", "candidate_icon_voice");
        getDrawable("candidate", "candidate_icon_sticker");
        getDrawable("candidate", "candidate_icon_move");
        getDrawable("candidate", "candidate_icon_down");

        // The superclass step runs last, after the folders, colorMap, animators and warmed
        // drawables are in place.
        super.loadConfig();
    }

    /**
     * 加载皮肤的配置文件
     */
    protected abstract void loadSkinConfig();

    @Override
    @Nullable
    public JSONArray getArray(String name) {
        // For the name "qwerty" this reads assetDir/qwerty.json; a null result is allowed, as the
        // annotation states.
        String filename = this.assetDir + "/" + name + ".json";
        return JsonArrayUtils.readJsonArrayFromFile(filename);
    }

    @Override
    @Nullable
    public final JSONArray getJsonArray(String name, boolean equalSplit, String keyLocale) {
        return KeyboardPatchSelector.getPatchedLayout(this, name, equalSplit, keyLocale);
    }

    @Override
    public void applyTapEffect(PreviewAnimationPlayer player) {
        // tap_effect is read as name:extra and only the part before the first colon picks the
        // file. For example, "ripple:2" loads assetDir/ripple.json with drawableDir as the image
        // folder.
        String value = getStringValue("keyboard", "tap_effect");

        if (TextUtils.isEmpty(value)) {
            return;
        }

        String[] values = value.split(":");
        String file = this.assetDir + "/" + values[0] + ".json";
        player.loadConfig(this.drawableDir, file, 1);
    }

    @Override
    public final List<Animator> getAnimators() {
        return tapAnimators;
    }

    @Override
    public Typeface getTypeface() {
        return this.typeface;
    }

    @Override
    protected final void onCleared() {

    }

    @Override
    public final boolean exists() {
        // True when the theme folder exists, or when CustomSkinBackupHelper reports a backup for
        // the current theme id. The second check uses the current theme's id, not this instance's.
        return FileUtils.checkPathExist(themePath) || CustomSkinBackupHelper.isSkinAvailable(ThemeManager2.getInstance().getCurrentThemeId());
    }

    @Override
    public final float getTextSize() {
        return fontScale;
    }

    @Override
    public String toString() {
        return "ZipTheme:" + themePath;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AbstractZipTheme)) {
            return false;
        }
        // Two zip themes are equal when their folder paths match, and also when both paths are
        // null.
        return TextUtils.equals(themePath, ((AbstractZipTheme) o).themePath);
    }
}
