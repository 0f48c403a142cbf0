/*
 * Supplies a user-customised keyboard theme whose resources live in assets under
 * themeName/res/..., layered over the asset lookups of AbstractAssetsTheme. The ThemeSetter
 * methods only store values in fields. The override and getter methods read those fields on every
 * lookup and fall back to the superclass when a field is null or the attribute is not handled.
 * After construction, prepare parses res/xml/config.xml, and loadConfig wraps the two supplied
 * bitmaps before delegating. getDrawable then post-processes what the superclass returns: it
 * scales background colours by the brightness setting and applies the opacity and replacement
 * drawables to key backgrounds.
 */
package com.baidu.alredor.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.baidu.simeji.inputview.animation.PreviewAnimationPlayer;
import com.baidu.simeji.util.ColorStateUtils;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.util.JsonArrayUtils;
import com.baidu.alredor.widget.ColorFilterCache;
import com.baidu.alredor.widget.RecyclableBitmapDrawable;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class ResourceTheme extends AbstractAssetsTheme implements ThemeSetter {

    /**
     * Root of the skin's files for getArray. A value starting with "assets" is read from the app
     * assets after stripping "assets/"; any other value is read as a file path.
     */
    public String resourceRoot;
    /**
     * Root for the tap effect, set by setTapEffectPath and resolved in applyTapEffect the same way
     * as resourceRoot.
     */
    private String themeBasePath;
    private boolean bgEffectEnabled;
    private String bgEffectPath;

    /**
     * Alpha from 0 to 255 applied to key backgrounds in getDrawable; replaced by setIntValue.
     */
    private int keyBackgroundOpacity = 0xFF;    // Default alpha 100%
    /**
     * 128 is the neutral value: getDrawable divides it by 128, so 128 scales background colours by
     * 1.0. onThemeChanged restores it.
     */
    private int keyBackgroundBrightness = 128;  // Default brightness 100%

    private boolean borderlessButton;

    /**
     * The two bitmaps are wrapped crosswise in loadConfig. bitmap becomes recyclableAltDrawable,
     * used for the keyboard background, and altBitmap becomes recyclableNormalDrawable, used for
     * the candidate background.
     */
    private final Bitmap bitmap;
    private final Bitmap altBitmap;
    private Drawable recyclableNormalDrawable;
    private Drawable recyclableAltDrawable;

    private Drawable dividerHorizontalDrawable;
    private Drawable dividerVerticalDrawable;
    private Drawable keyBackgroundDrawable;
    private Drawable altKeyBackgroundDrawable;
    private Integer gestureTrailColor;
    private Integer previewColor;
    private boolean customFlag;
    private boolean useCustomKeyColor;
    private boolean useCustomDefaultColor;

    /**
     * -1 as an ARGB int is opaque white. It is used for key colours whenever useCustomKeyColor is
     * set or the theme defines no colour, and to tint the borderless space bar.
     */
    private int keyColor = -1;
    private int keyShadowColor;
    private int keyShadowRadius;
    /**
     * Fallback for hint_key_color, used when useCustomDefaultColor is set or the theme defines
     * none.
     */
    private int defaultColor = -1275068417;
    private int candidateDividerColor;
    /**
     * Null means the theme's own last_line_background is used; otherwise a solid ColorDrawable of
     * this colour replaces it.
     */
    private Integer lastLineColor;

    /**
     * Every resource directory is derived from themeName, so "t" gives "t/res/drawable",
     * "t/res/raw" and so on. prepare later reads config.xml from variantName.
     */
    public ResourceTheme(final Context context, final String themeName, final Bitmap recyclableBitmap, final Bitmap recyclableBitmapAlt) {
        super(context);
        this.themeName = themeName;
        baseDir = this.themeName + "/res/drawable";
        landDir = this.themeName + "/res/drawable-land";
        dataDir = this.themeName + "/res/raw";
        variantName = this.themeName + "/res/xml";
        colorDir = this.themeName + "/res/color";
        assetsDir = this.themeName + "/res/values";
        // Only the theme named exactly "button/0_borderless" gets its space bar key tinted with
        // keyColor in getDrawable.
        borderlessButton = TextUtils.equals("button/0_borderless", themeName);
        // A missing or unreadable font.otf is only logged, and the typeface field keeps its
        // previous value.
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), dataDir + "/font.otf");
        } catch (Exception e) {
            DebugLog.e(e.getMessage());
        }
        bitmap = recyclableBitmap;
        altBitmap = recyclableBitmapAlt;
    }

    /**
     * Reads themeName/res/xml/config.xml and hands the parser to parseConfig. A missing file or
     * malformed XML is printed and leaves the configuration unparsed rather than failing.
     */
    @Override
    protected void prepare() {
        // Parse the theme's config.xml from the assets.
        InputStream is = null;
        try {
            try {
                is = this.context.getAssets().open(variantName + "/config.xml");
                XmlPullParser parser;
                parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(is, "UTF-8");
                parseConfig(parser);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } catch (XmlPullParserException e3) {
                e3.printStackTrace();
            }
        } finally {
            // Closing in finally releases the asset stream whether parsing succeeded or threw.
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Get the recyclable drawables from the corresponding bitmaps.
    @Override
    public void loadConfig() {
        // Both wrappers are built before delegating to super.loadConfig. Until loadConfig runs,
        // the two background overrides are null and lookups fall back to the superclass.
        final Resources resources = context.getResources();
        recyclableNormalDrawable = new RecyclableBitmapDrawable(resources, altBitmap);
        recyclableAltDrawable = new RecyclableBitmapDrawable(resources, bitmap);
        super.loadConfig();
    }

    /**
     * Key colour attributes return the theme's colour unless a custom key colour was set. In that
     * case keyColor wins even where the theme defines one: after setKeyColor(c, true), all
     * fourteen listed attributes resolve to c.
     */
    @Override
    protected ResourceHolder<Integer> getColorOverride(String viewName,
            String attrName) {
        if ("keyboard".equals(viewName)) {
            switch (attrName) {
                case "key_color":
                case "function_key_color":
                case "pressed_functional_key_color":
                case "pressed_key_color":
                case "delete_key_color":
                case "pressed_delete_key_color":
                case "shift_key_color":
                case "pressed_shift_key_color":
                case "space_key_color":
                case "symbol_key_color":
                case "enter_key_color":
                case "emoji_key_color":
                case "pressed_emoji_key_color":
                case "pressed_enter_key_color":
                    if (!useCustomKeyColor) {
                        final ResourceHolder<Integer> keyColor = loadColor(viewName, attrName);
                        if (keyColor != null) {
                            return keyColor;
                        }
                    }
                    return new ResourceHolder<>(keyColor);
                case "hint_key_color":
                    // hint_key_color follows the same rule, using useCustomDefaultColor and
                    // defaultColor.
                    if (!useCustomDefaultColor) {
                        final ResourceHolder<Integer> defaultColor = loadColor(viewName, attrName);
                        if (defaultColor != null) {
                            return defaultColor;
                        }
                    }
                    return new ResourceHolder<>(defaultColor);
                case "key_shadow_color":
                    return new ResourceHolder<>(keyShadowColor);
                // Gesture trail and preview colours override only when non-null; otherwise the
                // break passes the lookup to the superclass.
                case "gesture_trail_color":
                    if (gestureTrailColor != null) {
                        return new ResourceHolder<>(gestureTrailColor);
                    }
                    break;
                case "preview_key_color":
                    if (previewColor != null) {
                        return new ResourceHolder<>(previewColor);
                    }
                    break;
            }
        } else if ("candidate".equals(viewName)) {
            switch (attrName) {
                case "divider_color":
                    // The candidate divider colour always comes from the field, which stays 0
                    // until setCandidateDividerColor is called.
                    return new ResourceHolder<>(candidateDividerColor);
            }
        }
        return super.getColorOverride(viewName, attrName);
    }

    /**
     * bool decides whether keyColor also replaces colours the theme defines, or is only the
     * fallback when the theme defines none.
     */
    @Override
    public void setKeyColor(int input, boolean bool) {
        useCustomKeyColor = bool;
        keyColor = input;
    }

    @Override
    public void setDefaultColor(int input, boolean flag) {
        useCustomDefaultColor = flag;
        defaultColor = input;
    }

    @Override
    public void setPreviewColor(Integer integer) {
        previewColor = integer;
    }

    @Override
    public void setGestureTrailColor(Integer integer) {
        gestureTrailColor = integer;
    }

    @Override
    public void setHorizontalDivider(Drawable drawable) {
        dividerHorizontalDrawable = drawable;
    }

    @Override
    public void setVerticalDivider(Drawable drawable) {
        dividerVerticalDrawable = drawable;
    }

    @Override
    public void setCandidateDividerColor(int value) {
        candidateDividerColor = value;
    }

    @Override
    public void setFlag(boolean flag) {
        customFlag = flag;
    }

    @Override
    public void setLastLineColor(Integer integer) {
        lastLineColor = integer;
    }

    /**
     * space_key_color and function_key_color are also requested as state lists. With a custom key
     * colour, or none in the theme, a single-colour list is built from keyColor.
     */
    @Override
    protected ResourceHolder<ColorStateList> getColorStateListOverride(final String viewName, final String attrName) {
        if ("keyboard".equals(viewName)) {
            switch (attrName) {
                case "space_key_color":
                case "function_key_color":
                    if (!useCustomKeyColor) {
                        final ResourceHolder<ColorStateList> holder = loadColorStateList(viewName, attrName);
                        if (holder != null) {
                            return holder;
                        }
                    }
                    // One empty state set matches every state, so the list yields keyColor whether
                    // the key is pressed or not.
                    final int[][] states = new int[][]{new int[0]};
                    final int[] colors = new int[]{keyColor};
                    final ColorStateList colorStateList = new ColorStateList(states, colors);
                    return new ResourceHolder<>(colorStateList);
            }
        }
        return super.getColorStateListOverride(viewName, attrName);
    }

    /**
     * Each override applies only when its field is non-null; otherwise the lookup goes to the
     * superclass.
     */
    @Override
    protected final ResourceHolder<Drawable> getDrawableOverride(String viewName,
            String attrName) {
        switch (viewName) {
            case "keyboard":
                switch (attrName) {
                    case "background":
                        if (recyclableAltDrawable != null) {
                            return new ResourceHolder<>(recyclableAltDrawable);
                        }
                        break;
                    case "divider_horizontal_1":
                    case "divider_horizontal_2":
                        if (dividerHorizontalDrawable != null) {
                            return new ResourceHolder<>(dividerHorizontalDrawable);
                        }
                        break;
                    case "divider_vertical":
                        if (dividerVerticalDrawable != null) {
                            return new ResourceHolder<>(dividerVerticalDrawable);
                        }
                        break;
                    case "last_line_background":
                        if (lastLineColor != null) {
                            // A new ColorDrawable is created on every call.
                            return new ResourceHolder<>(new ColorDrawable(lastLineColor));
                        }
                        break;
                }
                break;
            case "candidate":
                switch (attrName) {
                    case "background":
                        // The candidate bar background is the drawable wrapped from altBitmap.
                        if (recyclableNormalDrawable != null) {
                            return new ResourceHolder<>(recyclableNormalDrawable);
                        }
                }
                break;
        }
        return super.getDrawableOverride(viewName, attrName);
    }

    @Override
    public void setTapEffectPath(String basePath) {
        themeBasePath = basePath;
    }

    @Override
    public void setSkinPath(String string) {
        resourceRoot = string;
    }

    @Override
    public boolean isCustomized() {
        return true;
    }

    @Override
    public void setIntValue(int value) {
        keyBackgroundOpacity = value;
    }

    /**
     * Resets the key background brightness and the saturation to their defaults.
     */
    @Override
    public void onThemeChanged() {
        keyBackgroundBrightness = 128;
        saturation = 1.0F;
    }

    @Override
    public void setKeyBackgroundDrawable(Drawable drawable) {
        keyBackgroundDrawable = drawable;
    }

    @Override
    public void setAltKeyBackgroundDrawable(Drawable drawable) {
        altKeyBackgroundDrawable = drawable;
    }

    @Override
    public void setBgEffectEnabled(boolean flag) {
        bgEffectEnabled = flag;
    }

    @Override
    public void setBgEffectPath(String flag) {
        bgEffectPath = flag;
    }

    @Override
    public void setTypeface(Typeface font) {
        typeface = font;
    }

    @Override
    public void applyTapEffect(PreviewAnimationPlayer player) {
        // With no tap effect path, the player is loaded with resource 0 and no config.
        if (TextUtils.isEmpty(themeBasePath)) {
            player.loadFromResource(0, null);
            return;
        }

        // Asset paths drop their "assets/" prefix, so "assets/t" loads "t/res/raw/tap_effect.json"
        // with images from "t/res/drawable".
        if (themeBasePath.startsWith("assets")) {
            String audioFilePath = themeBasePath.replaceFirst("assets/", "") + "/res/raw/tap_effect.json";
            String imagePath = themeBasePath.replaceFirst("assets/", "") + "/res/drawable";
            // 2: the effect is loaded from the assets
            player.loadConfig(imagePath, audioFilePath, 2);
        } else {
            String audioFilePath = themeBasePath + "/res/raw/tap_effect.json";
            String imagePath = themeBasePath + "/res/drawable";
            // 1: the effect is loaded from a file
            player.loadConfig(imagePath, audioFilePath, 1);
        }
    }

    /**
     * Attributes are matched by name alone, whatever the viewName. background_type is always 1,
     * and enable_bg_effect maps the flag to 1 or 0.
     */
    @Override
    public int getDimension(final String viewName, final String attrName) {
        switch (attrName) {
            case "key_background_opacity":
                return keyBackgroundOpacity;
            case "key_background_brightness":
                return keyBackgroundBrightness;
            case "background_type":
                return 1;
            case "enable_bg_effect":
                return bgEffectEnabled ? 1 : 0;
            case "key_shadow_radius":
                return keyShadowRadius;
        }
        return super.getDimension(viewName, attrName);
    }

    @Override
    public String getStringValue(final String viewName, final String attrName) {
        switch (attrName) {
            case "bg_effect_path":
                return bgEffectPath;
        }
        return super.getStringValue(viewName, attrName);
    }

    /**
     * Post-processes the superclass drawable. A null result is returned unchanged, and attributes
     * that are neither background nor a key background pass through.
     */
    @Override
    public Drawable getDrawable(String viewName, String attrName) {
        final Drawable drawable = super.getDrawable(viewName, attrName);
        if (drawable != null) {
            if ("background".equals(attrName)) {
                // The brightness scales red, green and blue by value/128. Candidate values above
                // 128 are compressed to a tenth of the excess: 228 gives 128 + 100/10 = 138, a
                // factor of about 1.08, while the keyboard gets 228/128 ≈ 1.78.
                final int value = getDimension("keyboard", "key_background_brightness");
                if ("candidate".equals(viewName)) {
                    final int newValue;
                    if (value > 0x80) {
                        newValue = 0x80 + (value - 0x80) / 10;
                    } else {
                        newValue = value;
                    }
                    saturation = newValue / 128f;
                } else if ("keyboard".equals(viewName)) {
                    saturation = value / 128f;
                }
                // The factor is kept in the shared saturation field, so a background for any other
                // view name reuses the last factor computed. onThemeChanged resets it to 1.0.
                colorMatrix.reset();
                colorMatrix.setScale(saturation, saturation, saturation, 1F);
                drawable.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            } else if (attrName != null && attrName.contains("key_background")) {
                Drawable keyBackground = drawable;
                if ("key_background".equals(attrName)) {
                    if (keyBackgroundDrawable != null) {
                        keyBackground = keyBackgroundDrawable;
                    }
                } else if (altKeyBackgroundDrawable != null) {
                    keyBackground = altKeyBackgroundDrawable;
                } else if ("space_bar_key_background".equals(attrName)) {
                    // Here the superclass drawable is kept and tinted in place, so the filter
                    // stays on that drawable object.
                    if (borderlessButton) {
                        keyBackground.setColorFilter(ColorFilterCache.obtainColorFilter(keyColor));
                    } else if (keyBackgroundDrawable != null) {
                        keyBackground = keyBackgroundDrawable;
                    }
                }
                // Opacity applies to whichever drawable was chosen. StateListDrawables go through
                // ColorStateUtils.setDrawableAlpha instead of setAlpha.
                keyBackgroundOpacity = getDimension("keyboard", "key_background_opacity");
                if (keyBackground instanceof StateListDrawable) {
                    ColorStateUtils.setDrawableAlpha((StateListDrawable) keyBackground, keyBackgroundOpacity);
                } else {
                    keyBackground.setAlpha(keyBackgroundOpacity);
                }
                return keyBackground;
            }
        }
        return drawable;
    }

    /**
     * Combines the superclass array with resourceRoot/res/raw/<key>.json; when both are non-empty,
     * element i of each, itself an array, is merged on the "sound" field. The result is the merged
     * array if anything was merged, else the skin's array if it was read, else the superclass
     * array.
     */
    @Override
    public JSONArray getArray(String key) {
        JSONArray result = super.getArray(key);
        JSONArray defaultResult = new JSONArray();
        JSONArray jsonArray = null;
        try {
            if (!TextUtils.isEmpty(resourceRoot)) {
                if (resourceRoot.startsWith("assets")) {
                    String jsonPath = resourceRoot.replaceFirst("assets/", "") + "/res/raw/" + key + ".json";
                    jsonArray = JsonArrayUtils.readJsonArrayFromAssets(context, jsonPath);
                } else {
                    jsonArray = JsonArrayUtils.readJsonArrayFromFile(resourceRoot + "/res/raw/" + key + ".json");
                }
                if (jsonArray != null && result != null && jsonArray.length() > 0 && result.length() > 0) {
                    // The loop runs over the superclass length. If the skin array is shorter,
                    // getJSONArray throws, the exception is printed and the elements merged so far
                    // are returned.
                    for (int i = 0; i < result.length(); i++) {
                        JSONArray ary = jsonArray.getJSONArray(i);
                        JSONArray dftAry = result.getJSONArray(i);
                        defaultResult.put(JsonArrayUtils.mergeJsonField(ary, dftAry, "sound"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (defaultResult.length() == 0) {
            return jsonArray != null ? jsonArray : result;
        } else {
            return defaultResult;
        }
    }
}
