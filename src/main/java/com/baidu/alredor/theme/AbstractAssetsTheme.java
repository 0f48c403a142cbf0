/*
 * Resolves theme resources (drawables, colors, color state lists, ints, strings and JSON arrays)
 * from a theme folder in the app's assets, driven by the ThemeConfig items that findConfigItem
 * returns. Each typed loader first follows an item's "group@key" reference chain to an item
 * without a reference. It then builds the resource from a literal "#" color, a "color/" entry in
 * colorMap, a compiled R resource, or an asset file. loadConfig must run before lookups: it calls
 * prepare() so the subclass can fill the directory fields, then reads colorMap and the tap-preview
 * animators, then calls the superclass. Drawables and color state lists are cached in the maps
 * inherited from AbstractTheme.
 */
package com.baidu.alredor.theme;

import android.animation.Animator;
import android.content.Context;
import android.content.res.AssetManager;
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
import com.baidu.alredor.skins.model.ninepatch.ColorXmlParser;
import com.baidu.alredor.theme.drawable.ColorStateListParser;
import com.baidu.alredor.theme.drawable.DrawableLoader;
import com.baidu.alredor.theme.keyboard.KeyboardPatchSelector;
import com.baidu.alredor.util.DebugLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class AbstractAssetsTheme extends AbstractTheme implements ThemeDataSource {
    protected String themeName;
    /**
     * Folder whose theme_colors.xml is parsed into colorMap by loadConfig.
     */
    protected String assetsDir;
    /**
     * Default asset folder for drawable files.
     */
    protected String baseDir;
    /**
     * Folder checked first for non-background drawables when the orientation suffix contains
     * "land".
     */
    protected String landDir;
    /**
     * Folder passed to ColorStateListParser for color state list files.
     */
    protected String colorDir;
    /**
     * Folder holding the JSON files read by getArray and tap_preview.json.
     */
    protected String dataDir;
    protected Typeface typeface;
    protected float fontSize;
    protected List<Animator> tapPreviewAnimations;
    protected String variantName;
    /**
     * Maps a color name to a color string that Color.parseColor accepts; looked up with the
     * "color/" prefix stripped, and replaced as a whole by loadConfig.
     */
    private Map<String, String> colorMap = new HashMap<>();

    public AbstractAssetsTheme(Context context) {
        super(context);
    }

    @Override
    public final List<Animator> getAnimators() {
        return tapPreviewAnimations;
    }

    @Override
    public final Drawable getDrawableByName(String name) {
        // If the asset helper resolves an existing file for the name under baseDir, its result
        // replaces name, so that form is both the cache key and the file handed to the loader.
        String file = FileUtils.checkAssetExist(context, baseDir + File.separator + name);
        if (file != null) {
            name = file;
        }

        ResourceHolder<Drawable> holder = drawableCache.get(name);
        if (holder != null) {
            return holder.value;
        }

        String path = baseDir;
        // The landscape folder is used only when the orientation suffix contains "land" and the
        // file actually exists there; otherwise baseDir is kept.
        if (KeyboardHeightManager.getOrientationSuffix(context).contains("land") && FileUtils.isAssetExits(context, landDir + File.separator + name)) {
            path = landDir;
        }

        Drawable drawable = DrawableLoader.loadFromAssets(context.getAssets(), path, name, this);

        // Failed loads are not cached, so a later call for the same name tries again.
        if (drawable != null) {
            holder = new ResourceHolder<>(drawable);
            drawableCache.put(name, holder);
        }

        return drawable;
    }

    @Override
    protected final ResourceHolder<Drawable> loadDrawable(String group, String key, boolean share) {
        ThemeConfig.ThemeConfigItem item = findConfigItem(group, key);
        if (item == null) {
            return null;
        }

        // Cache key is group plus key, with the height suffix added for candidate and keyboard
        // backgrounds so each keyboard height gets its own entry, e.g. "keyboard" + "background"
        // gives "keyboardbackground" followed by the suffix.
        String name = group + key;
        if ("candidate".equals(group) && "background".equals(key)) {
            name += KeyboardHeightManager.getResourceSuffix(context);
        } else if ("keyboard".equals(group) && "background".equals(key)) {
            name += KeyboardHeightManager.getResourceSuffix(context);
        }

        ResourceHolder<Drawable> resourceHolder = null;
        // Only shared lookups read the cache; a cached StateListDrawable is passed through
        // mutate() and wrapped in a fresh holder instead of returning the cached holder.
        if (share) {
            resourceHolder = drawableCache.get(name);
            if (resourceHolder != null) {
                Drawable drawable = resourceHolder.value;
                if (drawable instanceof StateListDrawable) {
                    return new ResourceHolder<Drawable>(drawable.mutate());
                }
                return resourceHolder;
            }
        }
        // A reference "group@key" must split into exactly two parts, e.g. "keyboard@background"
        // loads loadDrawable("keyboard", "background", false); the target is loaded unshared, so
        // it is cached only under this item's name.
        if (!TextUtils.isEmpty(item.reference)) {
            // 加载资源引用
            String[] array = item.reference.split("@");
            if (array.length == 2) {
                resourceHolder = loadDrawable(array[0], array[1], false);
            }
        } else {
            String type = item.type;
            String value = item.value;
            if ("drawable".equals(type)) {
                // "@null" gives a holder with a null value, which is cached like a real drawable
                // and so differs from a missing item, which returns null.
                if ("@null".equals(value)) {
                    resourceHolder = new ResourceHolder<>(null);
                } else {
                    // The value is a field name in R.drawable, looked up reflectively; an id of
                    // zero or less leaves the holder null.
                    if (item.isResource) {
                        Resources res = context.getResources();
                        int id = ResourceUtils.getStaticIntField(R.drawable.class, value);
                        if (id > 0) {
                            resourceHolder = new ResourceHolder<>(res.getDrawable(id));
                        }
                    } else {
                        // An empty file name returns before anything is cached.
                        if (TextUtils.isEmpty(value)) {
                            return null;
                        }

                        String path = baseDir;
                        // 选择图片所在目录和文件名
                        String file = value;
                        // Candidate, keyboard and convenient backgrounds append the height suffix
                        // to the file name and always load from baseDir.
                        if ("candidate".equals(group) && "background".equals(key)) {
                            file = value + KeyboardHeightManager.getResourceSuffix(context);
                        } else if ("keyboard".equals(group) && "background".equals(key)) {
                            file = value + KeyboardHeightManager.getResourceSuffix(context);
                        } else if ("convenient".equals(group) && "background".equals(key)) {
                            file = value + KeyboardHeightManager.getResourceSuffix(context);
                        } else {
                            // For other drawables in landscape, landDir wins if the file exists
                            // there; otherwise baseDir is probed and, if nothing is found, the raw
                            // value is passed to the loader.
                            boolean inLand = false;
                            if (KeyboardHeightManager.getOrientationSuffix(context).contains("land")) {
                                file = FileUtils.checkAssetExist(context, landDir + File.separator + value);
                                if (file != null) {
                                    inLand = true;
                                    path = landDir;
                                } else {
                                    file = value;
                                }
                            }

                            if (!inLand) {
                                String foundFile = FileUtils.checkAssetExist(context, path + File.separator + value);
                                if (foundFile != null) {
                                    file = foundFile;
                                }
                            }
                        }

                        // A null drawable still produces a holder, which is cached like any other
                        // when sharing.
                        Drawable drawable = DrawableLoader.loadFromAssets(context.getAssets(), path, file, this);
                        resourceHolder = new ResourceHolder<>(drawable);
                    }
                }
            } else if ("color".equals(type)) {
                // loadColor walks the same group and key again and the packed color is wrapped as
                // a solid ColorDrawable.
                ResourceHolder<Integer> holder = loadColor(group, key);
                if (holder == null) {
                    return null;
                }
                resourceHolder = new ResourceHolder<>(new ColorDrawable(holder.value));
            }
        }

        if (resourceHolder != null) {
            // Items marked noCache are never stored, even on shared lookups.
            if (share && !item.noCache) {
                drawableCache.put(name, resourceHolder);
            }

            return resourceHolder;
        }

        // Reached for unknown types or when a reference or resource lookup produced nothing.
        return null;
    }

    @Override
    protected final ResourceHolder<Integer> loadColor(String group, String key) {
        ThemeConfig.ThemeConfigItem item;
        String type;
        String value;

        // Follows references in a loop instead of recursion; e.g. an item with reference
        // "keyboard@key_color" continues with group "keyboard" and key "key_color". A missing item
        // or a reference that does not split into two parts ends with null.
        do {
            item = findConfigItem(group, key);
            if (item == null) {
                return null;
            }

            // 加载资源引用
            if (!TextUtils.isEmpty(item.reference)) {
                String[] array = item.reference.split("@");
                if (array.length != 2) {
                    return null;
                }

                group = array[0];
                key = array[1];
            } else {
                break;
            }
        } while (true);

        type = item.type;
        value = item.value;
        // Items whose type is not "color" give null.
        if ("color".equals(type)) {
            if (value.startsWith("#")) {
                int color = Color.parseColor(value);
                return new ResourceHolder<>(color);
            } else if (value.startsWith("color/")) {
                String key2 = value.replace("color/", "");
                if (colorMap.containsKey(key2)) {
                    return new ResourceHolder<>(Color.parseColor(colorMap.get(key2)));
                } else if (DebugLog.DEBUG) {
                    DebugLog.e("AbstractAssetsTheme", "colormap中不存在:" + value, null);
                }
            } else if (item.isResource) {
                Resources res = context.getResources();
                int id = ResourceUtils.getStaticIntField(R.color.class, value);
                if (id > 0) {
                    return new ResourceHolder<>(res.getColor(id));
                }
            } else {
                // Any other value is treated as a color state list, resolved through the public
                // getColorStateList path (overrides, cache, failure flag); its color for the empty
                // state set is used, falling back to Color.BLACK.
                ColorStateList list = getColorStateList(group, key);
                if (list != null) {
                    return new ResourceHolder<>(list.getColorForState(new int[0], Color.BLACK));
                }
            }
        }

        return null;
    }

    @Override
    protected final ResourceHolder<ColorStateList> loadColorStateList(String group, String key) {
        ThemeConfig.ThemeConfigItem item;
        String value;

        // The cache is checked with the current group and key at every hop, so a cached entry
        // anywhere along the reference chain returns early; new entries are stored under the last
        // item's group and key.
        do {
            item = findConfigItem(group, key);
            if (item == null) {
                return null;
            }

            ResourceHolder<ColorStateList> resourceHolder;
            resourceHolder = colorStateListCache.get(group + key);
            if (resourceHolder != null) {
                return resourceHolder;
            }

            // 加载资源引用
            if (!TextUtils.isEmpty(item.reference)) {
                String[] array = item.reference.split("@");
                if (array.length == 2) {
                    group = array[0];
                    key = array[1];
                } else {
                    // A malformed reference throws; the public getColorStateList catches this and
                    // marks the theme failed.
                    throw new UnsupportedOperationException("无法从该配置文件中读取对应ColorStateList属性." + group + ":" + key);
                }
            } else {
                value = item.value;

                ResourceHolder<ColorStateList> holder = null;
                // 非资源颜色值
                if ("@null".equals(value)) {
                    holder = new ResourceHolder<>(null);
                } else if ((value.startsWith("#"))) {
                    // A single entry with the empty state set matches every state, so the list is
                    // one solid color.
                    holder = new ResourceHolder<>(new ColorStateList(new int[][]{new int[0]}, new int[]{Color.parseColor(value)}));
                } else if (item.isResource) {// 资源颜色
                    Resources res = context.getResources();
                    int id = ResourceUtils.getStaticIntField(R.color.class, value);
                    if (id > 0) {
                        holder = new ResourceHolder<>(res.getColorStateList(id));
                    }
                } else {
                    // "color/" may appear anywhere in the value; if colorMap has no match, the
                    // value is parsed as a color state list file from colorDir, with colorMap
                    // passed along.
                    if (value.contains("color/")) {
                        String key2 = value.replace("color/", "");
                        if (colorMap.containsKey(key2)) {
                            holder = new ResourceHolder<>(new ColorStateList(new int[][]{new int[0]}, new int[]{Color.parseColor(colorMap.get(key2))}));
                        }
                    }

                    if (holder == null) {
                        holder = new ResourceHolder<>(ColorStateListParser.loadFromAssets(context, colorDir, value, colorMap));
                    }

                }

                // The holder is null only when the R.color lookup found no id, which ends in an
                // exception.
                if (holder != null) {
                    if (!item.noCache) {
                        colorStateListCache.put(group + key, holder);
                    }

                    return holder;
                } else {
                    throw new UnsupportedOperationException("无法从该配置文件中读取对应ColorStateList属性." + group + ":" + key);
                }
            }
        } while (true);
    }

    @Override
    protected final ResourceHolder<Integer> loadInt(String group, String key) {
        ThemeConfig.ThemeConfigItem item;
        String type;
        String value;
        do {
            item = findConfigItem(group, key);
            if (item == null) {
                return null;
            }

            // 加载资源引用
            if (!TextUtils.isEmpty(item.reference)) {
                String[] array = item.reference.split("@");
                if (array.length != 2) {
                    return null;
                }

                group = array[0];
                key = array[1];
            } else {
                break;
            }
        } while (true);

        type = item.type;
        value = item.value;
        if ("int".equals(type)) {
            // Integer.valueOf throws NumberFormatException for a non-numeric value, which
            // getDimension catches as a failure.
            return new ResourceHolder<Integer>(Integer.valueOf(value));
        }

        // Any item type other than "int" is an error rather than a null result.
        throw new UnsupportedOperationException("无法从该配置文件中读取对应Int属性.");
    }

    @Override
    protected final ResourceHolder<String> loadString(String group, String key) {
        ThemeConfig.ThemeConfigItem item;
        String type;
        String value;

        do {
            item = findConfigItem(group, key);
            if (item == null) {
                return null;
            }

            // 加载资源引用
            if (!TextUtils.isEmpty(item.reference)) {
                String[] array = item.reference.split("@");
                if (array.length != 2) {
                    return null;
                }

                group = array[0];
                key = array[1];
            } else {
                break;
            }
        } while (true);

        type = item.type;
        value = item.value;
        if ("string".equals(type)) {
            return new ResourceHolder<>(value);
        }

        // Any item type other than "string" is an error rather than a null result.
        throw new UnsupportedOperationException("无法从该配置文件中读取对应String属性.");
    }

    @Override
    public JSONArray getArray(String name) {
        // E.g. name "layout" reads dataDir + "/layout.json"; the result is null if the file cannot
        // be opened, is empty, or is not a JSON array.
        final String path = dataDir + "/" + name + ".json";

        InputStream is = null;
        JSONArray array = null;
        try {
            AssetManager am = context.getAssets();
            is = am.open(path);
            Reader reader = new InputStreamReader(is);
            String content = FileUtils.readFileContent(reader);
            if (!TextUtils.isEmpty(content)) {
                array = new JSONArray(content);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Only the stream is closed here, whether reading succeeded or not.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return array;
    }

    @Nullable
    @Override
    public final JSONArray getJsonArray(String key, boolean isLand, String filename) {
        // Delegates to KeyboardPatchSelector, passing this theme as its data source.
        return KeyboardPatchSelector.getPatchedLayout(this, key, isLand, filename);
    }

    @Override
    public final Typeface getTypeface() {
        return typeface;
    }

    @Override
    public final float getTextSize() {
        return fontSize;
    }

    @Override
    public final boolean exists() {
        return true;
    }

    @Override
    public void loadConfig() {
        InputStream path;
        XmlPullParserFactory factory;
        XmlPullParser parser = null;
        // prepare() must come first because the paths below are built from assetsDir and dataDir.
        prepare();
        path = null;
        try {
            path = context.getAssets().open(assetsDir + "/" + "theme_colors.xml");
            factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            parser.setInput(path, "UTF-8");
            // colorMap is replaced only when parsing succeeds; on an exception the previous map,
            // initially empty, stays.
            colorMap = ColorXmlParser.parse(parser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (path != null) {
                try {
                    path.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Tap-preview animators are loaded even when the color file failed.
        tapPreviewAnimations = AnimatorLoader.loadFromAssets(context, dataDir + "/" + "tap_preview.json");
        super.loadConfig();
    }

    protected abstract void prepare();

    @Override
    protected final void onCleared() {

    }

    @Override
    public String toString() {
        return "AssetsTheme:" + themeName;
    }

    @Override
    public boolean equals(Object o) {
        // Themes compare equal by themeName alone, whatever their concrete subclass.
        if (!(o instanceof AbstractAssetsTheme)) {
            return false;
        }

        AbstractAssetsTheme other = (AbstractAssetsTheme) o;
        return TextUtils.equals(themeName, other.themeName);
    }
}
