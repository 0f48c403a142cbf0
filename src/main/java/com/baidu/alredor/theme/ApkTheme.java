/*
 * Supplies keyboard theme resources (drawables, colors, color state lists, ints, strings, JSON
 * arrays, a font and animations) from an installed theme package, driven by an XML config parsed
 * from that package. The constructor binds themeContext to the host context or to a package
 * context. loadConfig has to run before lookups: it parses the config, loads the tap-preview
 * animators and prepares the dynamic feature controller. Each load method finds a config item by
 * model and name, follows "model@name" references, reads from either the host or the theme
 * context, and wraps the result in a ResourceHolder, caching it unless the item is flagged
 * noCache. The keyboard background can be replaced by a dynamic or animated drawable built lazily
 * from the theme's assets.
 */
package com.baidu.alredor.theme;

import android.animation.Animator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.baidu.alredor.common.util.AssetHelper;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.ResourceUtils;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.simeji.inputview.animation.AnimatorLoader;
import com.baidu.simeji.inputview.animation.PreviewAnimationPlayer;
import com.baidu.alredor.theme.animation.AnimationLoader;
import com.baidu.alredor.theme.bitmap.DynamicSkinDrawable;
import com.baidu.alredor.theme.dynamic.DynamicFeature;
import com.baidu.alredor.theme.dynamic.DynamicFeatureController;
import com.baidu.alredor.theme.dynamic.DynamicThemeHost;
import com.baidu.alredor.theme.ThemeConfig.ThemeConfigItem;
import com.baidu.alredor.theme.keyboard.KeyboardPatchSelector;
import com.baidu.alredor.util.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class ApkTheme extends AbstractTheme implements DynamicThemeHost, ThemeDataSource {

    /**
     * Package that holds the theme; when it equals the host's own package, the host context is
     * reused instead of a package context.
     */
    public String packageName;
    /**
     * Context whose resources and assets hold the theme; it stays null when the package is not
     * installed, and exists() then reports false.
     */
    public Context themeContext;
    /**
     * Assigned only when themeContext was obtained. It forms the config resource name and is the
     * only field compared by equals.
     */
    protected String themeName;
    private DynamicFeature resourceLoader;
    /**
     * Makes sure font loading is tried once; after the first call typeface keeps whatever was
     * loaded, which may be null.
     */
    private boolean fontLoaded;
    private Typeface typeface;
    protected List<Animator> tapPreviewAnimators;
    /**
     * Boxed so that null means the asset folder has not been checked yet; once checked, the answer
     * is reused.
     */
    private Boolean dynamicBackground;
    private Boolean animationBackground;
    /**
     * Built lazily and kept so that later calls return the same instance.
     */
    private Drawable dynamicBackgroundDrawable;
    private Drawable portAnimationDrawable;
    private Drawable landAnimationDrawable;

    public final String getSkinName() {
        return themeName;
    }

    /**
     * Create theme from apk
     *
     * @param context
     * @param packageName
     * @param themeName
     */
    public ApkTheme(Context context, String packageName, String themeName) {
        super(context);
        // Same package: resources come straight from the host. Otherwise createPackageContext
        // opens the other package's resources.
        if (context.getPackageName().equals(packageName)) {
            themeContext = context;
        } else {
            try {
                themeContext = context.createPackageContext(packageName,
                        Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                // On NameNotFoundException themeContext stays null, and themeName is then left
                // unset below.
                e.printStackTrace();
            }
        }
        if (themeContext != null) {
            this.themeName = themeName;
        }
        this.packageName = packageName;
        // The controller gets this theme as its DynamicThemeHost; it is prepared at the end of
        // loadConfig and released in release.
        resourceLoader = new DynamicFeatureController(this);
    }

    @Override
    protected final void onCleared() {

    }

    @Override
    public final Drawable getDrawableByName(String resName) {
        // Looks the name up directly in the theme package, skipping the config; returns null both
        // when no id exists and when getDrawable throws.
        int id = ResourceUtils.getResourceId(themeContext, "drawable", resName);
        if (id > 0) {
            try {
                return themeContext.getResources().getDrawable(id);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    @Override
    protected ResourceHolder<Drawable> loadDrawable(String model, String name, boolean useCache) {
        // An item missing from the config gives null, while an item that is present but cannot be
        // resolved throws below.
        ThemeConfigItem item = findConfigItem(model, name);
        if (item == null) return null;
        // The cache key is model joined to name, e.g. "keyboard" + "background" =
        // "keyboardbackground". For the two background items the height-dependent suffix is
        // appended so that each keyboard height caches its own drawable.
        String key = model + name;
        if (("candidate".equals(model) && "background".equals(name))
                || ("keyboard".equals(model) && "background".equals(name))) {
            key = model + name + KeyboardHeightManager.getResourceSuffix(context);
        }
        ResourceHolder<Drawable> holder = null;
        // The cache is read only when useCache is set; reference targets below are always loaded
        // with it off.
        if (useCache && (holder = drawableCache.get(key)) != null) {
            return holder;
        }
        if (!TextUtils.isEmpty(item.reference)) {
            // A reference such as "keyboard@background" splits into exactly two parts and loads
            // that item instead; any other part count leaves holder null, which throws below.
            String[] temp = item.reference.split("@");
            if (temp.length == 2) {
                holder = loadDrawable(temp[0], temp[1], false);
            }
        } else {
            Context context = this.context;
            // Resources come from the host context when useHostContext is set, and from the theme
            // package's context otherwise.
            if (!item.useHostContext) {
                context = this.themeContext;
            }
            String contentType = item.type;
            String contentValue = item.value;
            Resources rs = context.getResources();
            if ("drawable".equals(contentType)) {
                // "@null" gives a holder wrapping null, meaning "no drawable", which is distinct
                // from a missing resource that throws.
                if ("@null".equals(contentValue)) {
                    holder = new ResourceHolder<Drawable>(null);
                } else {
                    int id = -1;
                    // For background items the suffixed name is tried first, with the suffix
                    // computed from the host context; if that id is not found, the plain name is
                    // used.
                    if ("candidate".equals(model) && "background".equals(name)) {
                        id = ResourceUtils.getResourceId(context, "drawable",
                                contentValue + KeyboardHeightManager.getResourceSuffix(this.context));
                    } else if ("keyboard".equals(model) && "background".equals(name)) {
                        id = ResourceUtils.getResourceId(context, "drawable",
                                contentValue + KeyboardHeightManager.getResourceSuffix(this.context));
                    }
                    if (id <= 0) {
                        id = ResourceUtils.getResourceId(context, "drawable", contentValue);
                    }
                    if (id > 0) {
                        Drawable drawable = rs.getDrawable(id);
                        holder = new ResourceHolder<Drawable>(drawable);
                    }
                }
            } else if ("color".equals(contentType)) {
                // Literal colors such as "#FF0000" become a ColorDrawable; Color.parseColor throws
                // IllegalArgumentException on a malformed value.
                if (contentValue.startsWith("#")) {
                    holder = new ResourceHolder<Drawable>(new ColorDrawable(Color.parseColor(contentValue)));
                } else {
                    int id = ResourceUtils.getResourceId(context, "color", contentValue);
                    if (id > 0) {
                        Drawable drawable = rs.getDrawable(id);
                        holder = new ResourceHolder<Drawable>(drawable);
                    }
                }
            }
        }
        // Reached when the type is neither drawable nor color, the resource id is missing, or the
        // reference is malformed.
        if (holder == null) {
            throw new UnsupportedOperationException("Unable to find the Drawable."
                    + "Model:" + model + ","
                    + "Name:" + name + ","
                    + "Theme:" + themeName);
        }
        // StateListDrawable results and items flagged noCache are rebuilt on every call rather
        // than stored.
        if (useCache && !(holder.value instanceof StateListDrawable) && !item.noCache) {
            drawableCache.put(key, holder);
        }
        return holder;
    }

    @Override
    protected final ResourceHolder<Integer> loadColor(String model, String name) {
        ThemeConfigItem item;
        // Follows the reference chain hop by hop: a@b leads to item b, which may point further;
        // each hop replaces model and name, and a malformed reference returns null.
        while (true) {
            item = findConfigItem(model, name);
            if (item == null) return null;

            if (TextUtils.isEmpty(item.reference)) {
                break;
            } else {
                String[] temp = item.reference.split("@");
                if (temp.length != 2) {
                    return null;
                } else {
                    model = temp[0];
                    name = temp[1];
                }
            }
        }
        // The context is chosen by the useHostContext flag of the last item in the chain, not the
        // first.
        Context context = this.context;
        if (!item.useHostContext) {
            context = this.themeContext;
        }
        String contentType = item.type;
        String contentValue = item.value;
        Resources rs = context.getResources();

        //目前只支持以#开头的颜色定义，或者应用内部颜色资源.
        if ("color".equals(contentType)) {
            if (contentValue.startsWith("#")) {
                return new ResourceHolder<Integer>(Color.parseColor(contentValue));
            } else {
                int id = ResourceUtils.getResourceId(context, "color", contentValue);
                if (id > 0) {
                    int color = rs.getColor(id);
                    return new ResourceHolder<Integer>(color);
                }
            }
        }
        // An unsupported type or missing color resource gives null here, whereas
        // loadColorStateList throws in the same case.
        return null;
    }

    @Override
    protected final ResourceHolder<ColorStateList> loadColorStateList(String model, String name) {
        ResourceHolder<ColorStateList> holder = null;
        ThemeConfigItem item;
        while (true) {
            item = findConfigItem(model, name);
            if (item == null) return null;

            // The cache is checked at every hop under the current model and name, so a cached
            // target ends the chain early.
            if ((holder = colorStateListCache.get(model + name)) != null) {
                return holder;
            }

            if (TextUtils.isEmpty(item.reference)) {
                break;
            } else {
                String[] temp = item.reference.split("@");
                if (temp.length != 2) {
                    return null;
                } else {
                    model = temp[0];
                    name = temp[1];
                }
            }
        }
        // As in loadColor, the final item's flag selects host or theme resources.
        Context context = this.context;
        if (!item.useHostContext) {
            context = this.themeContext;
        }
        String contentType = item.type;
        String contentValue = item.value;
        Resources rs = context.getResources();

        //目前只支持以#开头的颜色定义，或者应用内部颜色资源.
        if ("color".equals(contentType)) {
            if (contentValue.startsWith("#")) {
                // One entry with an empty state set matches every state, so the parsed color
                // applies in all states.
                holder = new ResourceHolder<ColorStateList>(new ColorStateList(new int[][]{new int[0]},
                        new int[]{Color.parseColor(contentValue)}));
            } else {
                int id = ResourceUtils.getResourceId(context, "color", contentValue);
                if (id > 0) {
                    ColorStateList colorStateList = rs.getColorStateList(id);
                    holder = new ResourceHolder<ColorStateList>(colorStateList);
                }
            }
        }
        if (holder == null) {
            throw new UnsupportedOperationException("无法从该配置文件中读取对应Color属性.");
        }
        // Stored under the model and name of the last hop, because the loop reassigned them; the
        // originally requested pair is not cached.
        if (!item.noCache) {
            colorStateListCache.put(model + name, holder);
        }
        return holder;
    }

    @Override
    protected final ResourceHolder<Integer> loadInt(String model, String name) {
        ThemeConfigItem item;
        while (true) {
            item = findConfigItem(model, name);
            if (item == null) return null;
            if (TextUtils.isEmpty(item.reference)) {
                break;
            } else {
                String[] temp = item.reference.split("@");
                if (temp.length != 2) {
                    return null;
                } else {
                    model = temp[0];
                    name = temp[1];
                }
            }
        }
        String contentType = item.type;
        String contentValue = item.value;

        if ("int".equals(contentType)) {
            // A value such as "12" gives 12; a non-numeric value throws NumberFormatException.
            int intVal = Integer.valueOf(contentValue);
            return new ResourceHolder<Integer>(intVal);
        }
        // An item with a type other than "int" throws, while a missing item returns null above.
        throw new UnsupportedOperationException("无法从该配置文件中读取对应Int属性.");
    }

    @Override
    protected final ResourceHolder<String> loadString(String model, String name) {
        ThemeConfigItem item;
        while (true) {
            item = findConfigItem(model, name);
            if (item == null) return null;
            if (TextUtils.isEmpty(item.reference)) {
                break;
            } else {
                String[] temp = item.reference.split("@");
                if (temp.length != 2) {
                    return null;
                } else {
                    model = temp[0];
                    name = temp[1];
                }
            }
        }
        String contentType = item.type;
        String contentValue = item.value;

        // The value is returned as written in the config, with no resource lookup.
        if ("string".equals(contentType))
            return new ResourceHolder<String>(contentValue);
        throw new UnsupportedOperationException("无法从该配置文件中读取对应String属性.");
    }

    @Override
    public final boolean exists() {
        return themeContext != null;
    }

    @Override
    public final void loadConfig() {
        // For themeName "blue" this looks for the xml resource "skin_blue_config" in the theme
        // package.
        String configName = "skin_" + themeName + "_config";
        Resources rs = themeContext.getResources();
        int id = ResourceUtils.getResourceId(themeContext, "xml", configName);
        if (id > 0) {
            XmlResourceParser xmlParser = rs.getXml(id);
            try {
                // Parse errors are only printed; the parser is still closed and loading carries on
                // with whatever was parsed.
                parseConfig(xmlParser);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            xmlParser.close();
        } else {
            // A missing config is reported through showError, but the animators, superclass config
            // and controller are still set up.
            showError("initConfigurationFromContext fail", "initConfigurationFromContext: "
                    + "Didn't find the theme configuration."
                    + " Please check in :" + themeContext.getPackageName() + "-->" + themeName);
        }
        // The id is passed on whether or not the resource exists; the loaded list is what
        // getAnimators returns.
        int previewId = ResourceUtils.getResourceId(themeContext, "raw", "tap_preview");
        tapPreviewAnimators = AnimatorLoader.loadFromResource(themeContext, previewId);
        // Superclass setup runs after this theme's own parsing, and the dynamic controller is
        // prepared last.
        super.loadConfig();
        resourceLoader.prepare();
    }

    @Override
    public boolean hasAnimation() {
        // Checks themeContext first, because this may be asked of a theme whose package was not
        // found.
        return themeContext != null && ResourceUtils.getResourceId(themeContext, "raw", "animation") > 0;
    }

    @Override
    public final void release() {
        // Superclass resources are freed before the dynamic controller is released.
        super.release();
        resourceLoader.release();
    }


    @Override
    @Nullable
    public JSONArray getArray(String key) {
        // Reads the raw resource named by key as a JSON array; returns null when it is missing,
        // empty or not valid JSON. The stream is closed in finally on every path.
        int id = ResourceUtils.getResourceId(themeContext, "raw", key);
        if (id > 0) {
            InputStream is = themeContext.getResources().openRawResource(id);
            try {
                String content = FileUtils.readFileContent(new InputStreamReader(is));
                if (!TextUtils.isEmpty(content)) {
                    return new JSONArray(content);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    @Nullable
    @Override
    public JSONArray getJsonArray(String resType, boolean landscape, String resName) {
        // Layout selection is delegated, with this theme passed as the data source.
        return KeyboardPatchSelector.getPatchedLayout(this, resType, landscape, resName);
    }

    @Override
    public Typeface getTypeface() {
        // The flag is set before trying, so a failed load is not retried. The .otf font is tried
        // first and then .ttf; if both fail, the first error's message is logged and null is
        // returned.
        if (!fontLoaded) {
            fontLoaded = true;
            try {
                typeface = Typeface.createFromAsset(themeContext.getResources().getAssets(), "fonts/font.otf");
            } catch (Exception e) {
                try {
                    typeface = Typeface.createFromAsset(themeContext.getResources().getAssets(), "fonts/font.ttf");
                } catch (Exception e1) {
                    DebugLog.e("ApkTheme", e.getMessage());
                }
            }
        }
        return typeface;
    }

    @Override
    public final void applyTapEffect(PreviewAnimationPlayer animationPlayer) {
        // Only the text before the first colon names the raw animation; e.g. "ripple:fast" loads
        // raw resource "ripple" from the theme package.
        String tapEffect = getStringValue("keyboard", "tap_effect");
        if (TextUtils.isEmpty(tapEffect)) return;
        String[] style = tapEffect.split(":");
        Context context = this.themeContext;
        int id = ResourceUtils.getResourceId(context, "raw", style[0]);
        animationPlayer.loadFromResource(id, context);
    }

    @Override
    public final List<Animator> getAnimators() {
        return tapPreviewAnimators;
    }

    @Override
    public boolean equals(Object o) {
        // Two themes are equal when their themeName values match; packageName is not compared.
        if (!(o instanceof ApkTheme)) return false;
        ApkTheme apkTheme = (ApkTheme) o;
        return TextUtils.equals(themeName, apkTheme.themeName);
    }

    @Override
    protected final ResourceHolder<Drawable> getDrawableOverride(String model, String name) {
        // Only the keyboard background is overridden. A dynamic background takes priority over an
        // animated one, and if neither gives a drawable the superclass decides.
        if ("keyboard".equals(model) && "background".equals(name)) {
            if (isDynamicEnabled()) {
                Drawable drawable = getDynamicBackgroundDrawable();
                if (drawable != null) {
                    return new ResourceHolder<Drawable>(drawable);
                }
            } else if (isAnimationBackground()) {
                Drawable drawable;
                if (!isAnimationBackground()) {
                    drawable = null;
                } else if (isPortrait()) {
                    // Portrait and landscape animations are loaded from separate asset folders and
                    // each is cached on first use.
                    if (portAnimationDrawable == null) {
                        portAnimationDrawable = AnimationLoader.loadAnimation(themeContext, "assets://kbd_animation_bg/port");
                    }
                    drawable = portAnimationDrawable;
                } else {
                    if (landAnimationDrawable == null) {
                        landAnimationDrawable = AnimationLoader.loadAnimation(themeContext, "assets://kbd_animation_bg/land");
                    }
                    drawable = landAnimationDrawable;
                }
                if (drawable != null) {
                    return new ResourceHolder<Drawable>(drawable);
                }
            }
        }
        return super.getDrawableOverride(model, name);
    }

    @Override
    public boolean isDynamicEnabled() {
        // The asset listing is checked once, but the result applies only in portrait, so landscape
        // falls back to the other backgrounds.
        if (dynamicBackground == null) {
            dynamicBackground = AssetHelper.isAssetListed(themeContext, "kbd_dyna_bg");
        }
        return isPortrait() && dynamicBackground;
    }

    @Override
    public final Drawable getDynamicBackgroundDrawable() {
        // The one built in portrait, if any, so that release still quits its thread after a rotation.
        if (!isDynamicEnabled()) return dynamicBackgroundDrawable;
        if (dynamicBackgroundDrawable == null) {
            // Built once from the theme's assets and reused until released.
            dynamicBackgroundDrawable = new DynamicSkinDrawable(themeContext, "assets://kbd_dyna_bg");
        }
        return dynamicBackgroundDrawable;
    }

    @Override
    public final DynamicFeature getController() {
        return resourceLoader;
    }

    /**
     * Unlike the dynamic background, this flag does not depend on orientation; the orientation is
     * chosen in getDrawableOverride.
     */
    public boolean isAnimationBackground() {
        if (animationBackground == null) {
            animationBackground = AssetHelper.isAssetListed(themeContext, "kbd_animation_bg");
        }
        return animationBackground;
    }
}
