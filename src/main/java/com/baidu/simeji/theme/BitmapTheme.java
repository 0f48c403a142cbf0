/*
 * Builds a zip-backed keyboard theme whose keyboard and candidate-bar backgrounds come from two
 * bitmaps handed to the constructor, while colors, dividers, opacity and effect paths are pushed
 * in through the ThemeSetter setters. The setters only store values in fields. The get*Override
 * methods read those fields first and fall back to the superclass lookup when a key is not handled
 * or the field is still null. getDrawable and getDrawableByName then post-process the drawables
 * they return with a brightness scale or a key-background alpha. getArray overlays JSON arrays
 * read from sourcePath onto the superclass arrays.
 */
package com.baidu.simeji.theme;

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
import android.util.StateSet;

import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.theme.AbstractZipTheme;
import com.baidu.alredor.theme.ThemeSetter;
import com.baidu.simeji.inputview.animation.PreviewAnimationPlayer;
import com.baidu.simeji.util.ColorStateUtils;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.util.JsonArrayUtils;
import com.baidu.alredor.widget.RecyclableBitmapDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class BitmapTheme extends AbstractZipTheme implements ThemeSetter {

    /**
     * Kept only to be wrapped into keyboardBackground by loadConfig; the same holds for the
     * candidate bitmap below.
     */
    private final Bitmap keyboardBackgroundBitmap;
    private final Bitmap candidateBackgroundBitmap;
    private boolean keyBorderEnabled;
    private int candidateDividerColor;
    private Drawable horizontalDivider;
    private Drawable verticalDivider;
    /**
     * Null means no override, so getColorOverride defers gesture_trail_color to the superclass;
     * previewColor and lastLineColor follow the same rule.
     */
    private Integer gestureTrailColor;
    /**
     * Used for every key-color key whenever keyColorFromTheme is true or the theme has no color
     * for that key; -1 as an ARGB int is opaque white.
     */
    private int keyColor = -1;
    private Drawable candidateBackground;
    private Drawable keyboardBackground;
    private Integer lastLineColor;
    /**
     * When true, the key-color keys skip loadColor and return keyColor directly.
     */
    private boolean keyColorFromTheme;
    private boolean bgEffectEnabled;
    private String bgEffectPath;
    public String tapEffectPath;
    private Integer previewColor;
    /**
     * Alpha in the 0..255 range given to Drawable.setAlpha; getDrawableByName only applies it when
     * it is above 0.
     */
    protected int keyBackgroundOpacity = 0xff;
    /**
     * 128 is the neutral point: getDrawable divides by 128, so 128 gives a scale of 1.0.
     */
    protected int keyBackgroundBrightness = 128;
    private int keyShadowColor;
    private int keyShadowRadius = -1;
    /**
     * Set by setSkinPath. A value starting with "assets" is read from the APK assets; any other
     * value is read as a file path in getArray.
     */
    public String sourcePath;
    private boolean defaultColorFromTheme;
    /**
     * Returned only for the keyboard key hint_key_color, and only when defaultColorFromTheme is
     * true or the theme has no such color; 0xB3 is the alpha byte, about 70% opaque.
     */
    private int defaultColor = 0xB3FFFFFF;

    /**
     * The directories all hang off themePath. font.otf is used whenever font.ttf is absent,
     * without checking that the .otf exists. A failed Typeface.createFromFile is only logged, so
     * typeface keeps whatever the superclass assigned to it.
     */
    public BitmapTheme(Context context, String themePath, final Bitmap keyboardBg, final Bitmap candidateBg) {
        super(context, themePath);
        assetDir = this.themePath + "/res/raw";
        zipPath = this.themePath + "/res/xml";
        colorDir = this.themePath + "/res/color";
        configDir = this.themePath + "/res/values";
        String fontPath = assetDir + "/font.ttf";
        if (!FileUtils.checkFileExist(fontPath)) {
            fontPath = assetDir + "/font.otf";
        }
        try {
            typeface = Typeface.createFromFile(fontPath);
        } catch (Exception e) {
            DebugLog.e(e.getMessage());
        }
        this.keyboardBackgroundBitmap = keyboardBg;
        this.candidateBackgroundBitmap = candidateBg;
    }

    @Override
    public void setIntValue(int value) {
        this.keyBackgroundOpacity = value;
    }

    /**
     * Puts the scale inputs back to neutral (saturation 1.0, brightness 128); keyBackgroundOpacity
     * is not reset here.
     */
    @Override
    public void onThemeChanged() {
        saturation = 1.0f;
        keyBackgroundBrightness = 128;
    }

    @Override
    public void setBgEffectEnabled(boolean value) {
        this.bgEffectEnabled = value;
    }

    @Override
    public void setBgEffectPath(String value) {
        this.bgEffectPath = value;
    }

    @Override
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * A missing zipPath/config.xml is not an error: the method returns and the theme keeps its
     * defaults. Parse and IO failures are printed, and the stream is closed in the finally block
     * on every path.
     */
    @Override
    protected void loadSkinConfig() {
        File xmlPath = new File(zipPath, "/config.xml");
        if (!xmlPath.exists() || !xmlPath.isFile()) {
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
     * The first switch sorts a keyboard key into a group: 1 for key colors, 2 for shadow, 3 for
     * preview, 4 for gesture trail, 0 for hint_key_color and -1 for anything else. The second
     * switch picks the source. For example, pressed_key_color falls in group 1, so when
     * keyColorFromTheme is false the theme's own value is tried first and keyColor is used only if
     * that lookup returns null. Groups -1, and 3 or 4 with a null field, reach
     * super.getColorOverride.
     */
    @Override
    protected ResourceHolder<Integer> getColorOverride(String id, String key) {
        int colorGroup = 0;
        if ("keyboard".equals(id)) {
            switch (key) {
                case "key_color":
                case "function_key_color":
                case "pressed_functional_key_color":
                case "pressed_key_color":
                case "emoji_key_color":
                case "enter_key_color":
                case "pressed_emoji_key_color":
                case "pressed_enter_key_color":
                case "delete_key_color":
                case "pressed_delete_key_color":
                case "shift_key_color":
                case "pressed_shift_key_color":
                case "space_key_color":
                case "symbol_key_color":
                    colorGroup = 1;
                    break;
                case "key_shadow_color":
                    colorGroup = 2;
                    break;
                case "preview_key_color":
                    colorGroup = 3;
                    break;
                case "gesture_trail_color":
                    colorGroup = 4;
                    break;
                case "hint_key_color":
                    break;
                default:
                    colorGroup = -1;
                    break;
            }
            switch (colorGroup) {
                case 0:
                    if (!defaultColorFromTheme) {
                        ResourceHolder<Integer> colorHolder = loadColor(id, key);
                        if (colorHolder != null) {
                            return colorHolder;
                        }
                    }
                    return new ResourceHolder<>(defaultColor);
                case 1:
                    if (!keyColorFromTheme) {
                        ResourceHolder<Integer> colorHolder = loadColor(id, key);
                        if (colorHolder != null) {
                            return colorHolder;
                        }
                    }
                    return new ResourceHolder<>(keyColor);
                case 2:
                    // Group 2 never reaches the superclass; keyShadowColor is returned as it
                    // stands, and it is 0 until assigned.
                    return new ResourceHolder<>(keyShadowColor);
                case 3:
                    if (previewColor != null) {
                        return new ResourceHolder<>(previewColor);
                    }
                    break;
                case 4:
                    if (gestureTrailColor != null) {
                        return new ResourceHolder<>(gestureTrailColor);
                    }
                    break;
            }
        } else if ("candidate".equals(id)) {
            switch (key) {
                // The divider color is always overridden, and it is 0 until setCandidateDividerColor is called.
                case "divider_color":
                    return new ResourceHolder<>(candidateDividerColor);
            }
        }
        return super.getColorOverride(id, key);
    }

    /**
     * Only function_key_color and space_key_color are handled here. When the theme has no list, or
     * keyColorFromTheme is true, both get a list built from keyColor alone.
     */
    @Override
    protected ResourceHolder<ColorStateList> getColorStateListOverride(String id, String key) {
        if ("keyboard".equals(id)) {
            switch (key) {
                case "function_key_color":
                case "space_key_color":
                    if (!keyColorFromTheme) {
                        ResourceHolder<ColorStateList> holder = loadColorStateList(id, key);
                        if (holder != null) {
                            return holder;
                        }
                    }
                    // StateSet.WILD_CARD matches every state, so pressed and normal keys draw in
                    // the same keyColor.
                    ColorStateList colorStateList = new ColorStateList(
                            new int[][]{StateSet.WILD_CARD},
                            new int[]{keyColor});
                    return new ResourceHolder<>(colorStateList);
            }
        }
        return super.getColorStateListOverride(id, key);
    }

    /**
     * The keyboard keys map to slots: the background is 0, both horizontal dividers share slot 1,
     * the vertical divider is 2 and the last line is 3. Any slot whose field is still null, and
     * any unknown key, falls through to super.getDrawableOverride.
     */
    @Override
    protected ResourceHolder<Drawable> getDrawableOverride(String id, String key) {
        int drawableSlot = -1;
        switch (id) {
            case "keyboard":
                switch (key) {
                    case "background":
                        drawableSlot = 0;
                        break;
                    case "divider_horizontal_1":
                    case "divider_horizontal_2":
                        drawableSlot = 1;
                        break;
                    case "divider_vertical":
                        drawableSlot = 2;
                        break;
                    case "last_line_background":
                        drawableSlot = 3;
                        break;
                }
                switch (drawableSlot) {
                    case 0:
                        if (keyboardBackground != null) {
                            return new ResourceHolder<>(keyboardBackground);
                        }
                        break;
                    case 1:
                        if (horizontalDivider != null) {
                            return new ResourceHolder<>(horizontalDivider);
                        }
                        break;
                    case 2:
                        if (verticalDivider != null) {
                            return new ResourceHolder<>(verticalDivider);
                        }
                        break;
                    case 3:
                        if (lastLineColor != null) {
                            // A new ColorDrawable is built on every call, so callers never share
                            // one instance for the last line.
                            return new ResourceHolder<>(new ColorDrawable(lastLineColor));
                        }
                        break;
                }
                break;
            case "candidate":
                switch (key) {
                    case "background":
                        if (candidateBackground != null) {
                            return new ResourceHolder<>(candidateBackground);
                        }
                        break;
                }
                break;
        }
        return super.getDrawableOverride(id, key);
    }

    /**
     * The keys are matched without looking at id, so these values answer for every id.
     * background_type is always 1.
     */
    @Override
    public int getDimension(String id, String key) {
        switch (key) {
            case "enable_bg_effect":
                return bgEffectEnabled ? 1 : 0;
            case "key_background_brightness":
                return keyBackgroundBrightness;
            case "key_background_opacity":
                return keyBackgroundOpacity;
            case "key_shadow_radius":
                return keyShadowRadius;
            case "background_type":
                return 1;
        }
        return super.getDimension(id, key);
    }

    @Override
    public String getStringValue(String id, String key) {
        switch (key) {
            case "bg_effect_path":
                return bgEffectPath;
        }
        return super.getStringValue(id, key);
    }

    /**
     * The background drawables are created here and not in the constructor. Until this runs,
     * keyboardBackground and candidateBackground are null, and getDrawableOverride falls back to
     * the superclass for both backgrounds.
     */
    @Override
    public void loadConfig() {
        Resources resources = context.getResources();
        candidateBackground = new RecyclableBitmapDrawable(resources, candidateBackgroundBitmap);
        keyboardBackground = new RecyclableBitmapDrawable(resources, keyboardBackgroundBitmap);
        super.loadConfig();
    }

    @Override
    public void setKeyColor(int value, boolean fromTheme) {
        keyColor = value;
        keyColorFromTheme = fromTheme;
    }

    @Override
    public void setDefaultColor(int value, boolean fromTheme) {
        defaultColor = value;
        defaultColorFromTheme = fromTheme;
    }

    @Override
    public void setPreviewColor(Integer value) {
        this.previewColor = value;
    }

    @Override
    public void setGestureTrailColor(Integer value) {
        this.gestureTrailColor = value;
    }

    @Override
    public void setHorizontalDivider(Drawable value) {
        this.horizontalDivider = value;
    }

    @Override
    public void setVerticalDivider(Drawable value) {
        this.verticalDivider = value;
    }

    @Override
    public void setKeyBackgroundDrawable(Drawable value) {

    }

    @Override
    public void setCandidateDividerColor(int value) {
        this.candidateDividerColor = value;
    }

    @Override
    public void setFlag(boolean value) {
        this.keyBorderEnabled = value;
    }

    @Override
    public void setLastLineColor(Integer value) {
        this.lastLineColor = value;
    }

    @Override
    public void setAltKeyBackgroundDrawable(Drawable value) {

    }

    @Override
    public void setTapEffectPath(String value) {
        this.tapEffectPath = value;
    }

    @Override
    public void setSkinPath(String value) {
        this.sourcePath = value;
    }

    /**
     * An empty path sends the player to its resource loader with 0 and null. For an assets path
     * such as "assets/themes/x", the prefix is stripped to give drawables at
     * "themes/x/res/drawable" and a config at "themes/x/res/raw/tap_effect.json", loaded with mode
     * 2. Any other path is used as is with mode 1.
     */
    @Override
    public void applyTapEffect(PreviewAnimationPlayer player) {
        if (TextUtils.isEmpty(tapEffectPath)) {
            player.loadFromResource(0, null);
        } else {
            String configFile;
            String drawablePath;
            if (tapEffectPath.startsWith("assets")) {
                drawablePath = tapEffectPath.replaceFirst("assets/", "");
                configFile = drawablePath + "/res/raw/tap_effect.json";
                drawablePath = drawablePath + "/res/drawable";
                // 2: load from assets
                player.loadConfig(drawablePath, configFile, 2);
            } else {
                configFile = tapEffectPath + "/res/raw/tap_effect.json";
                drawablePath = tapEffectPath + "/res/drawable";
                // 1: load from file
                player.loadConfig(drawablePath, configFile, 1);
            }
        }
    }

    @Override
    public boolean isCustomized() {
        return true;
    }

    /**
     * For a StateListDrawable, only the drawable of its current state gets the alpha when there is
     * one. An opacity of 0 or less leaves the drawable untouched rather than making it invisible.
     */
    @Override
    public Drawable getDrawableByName(String name) {
        Drawable drawable = super.getDrawableByName(name);
        if (drawable != null && keyBackgroundOpacity > 0) {
            if (drawable instanceof StateListDrawable) {
                if (drawable.getCurrent() != null) {
                    drawable.getCurrent().setAlpha(keyBackgroundOpacity);
                } else {
                    drawable.setAlpha(keyBackgroundOpacity);
                }
            } else {
                drawable.setAlpha(keyBackgroundOpacity);
            }
        }
        return drawable;
    }

    /**
     * The colorMatrix and saturation fields are shared by every call and overwritten each time.
     */
    @Override
    public Drawable getDrawable(String id, String name) {
        Drawable drawable = super.getDrawable(id, name);
        if (drawable != null) {
            if ("background".equals(name)) {
                // The candidate bar damps brightness above 128 to a tenth of the excess. For
                // example, 178 becomes 128 + 50 / 10 = 133, giving a scale of about 1.04, while
                // the keyboard gets 178 / 128, about 1.39. Values of 128 or less are not damped.
                int brightness = getDimension("keyboard", "key_background_brightness");
                if ("candidate".equals(id)) {
                    if (brightness > 128) {
                        int diff = brightness - 128;
                        brightness = 128 + diff / 10;
                    }
                    // For an id other than keyboard or candidate, saturation is not recomputed, so
                    // the scale left by the last call or by onThemeChanged is applied.
                    saturation = (float) brightness / 128.0f;
                } else if ("keyboard".equals(id)) {
                    saturation = (float) brightness / 128.0f;
                }
                colorMatrix.reset();
                // setScale multiplies the red, green and blue channels by the same factor and
                // leaves alpha at 1, so this brightens or darkens the background without changing
                // its opacity.
                colorMatrix.setScale(saturation, saturation, saturation, 1);
                drawable.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            } else if (name != null && name.contains("key_background")) {
                keyBackgroundOpacity = getDimension("keyboard", "key_background_opacity");
                if (drawable instanceof StateListDrawable) {
                    StateListDrawable stateListDrawable = (StateListDrawable) drawable;
                    ColorStateUtils.setDrawableAlpha(stateListDrawable, keyBackgroundOpacity);
                } else {
                    drawable.setAlpha(keyBackgroundOpacity);
                }
            }
        }

        return drawable;
    }

    /**
     * The result is picked in order of precedence. The merged array is used if it got any items;
     * otherwise the array read from sourcePath is used if it is non-null; otherwise the superclass
     * array is returned.
     */
    @Override
    public JSONArray getArray(String fileName) {
        JSONArray baseArray = super.getArray(fileName);
        JSONArray newArray = new JSONArray();
        JSONArray result = null;
        try {
            if (!TextUtils.isEmpty(sourcePath)) {
                if (sourcePath.startsWith("assets")) {
                    String themePath = sourcePath.replaceFirst("assets/", "");
                    // fileName is reassigned, so from here on it holds the full path and not the
                    // name the caller passed.
                    fileName = themePath + "/res/raw/" + fileName + ".json";
                    result = JsonArrayUtils.readJsonArrayFromAssets(context, fileName);
                } else {
                    fileName = sourcePath + "/res/raw/" + fileName + ".json";
                    result = JsonArrayUtils.readJsonArrayFromFile(fileName);
                }

                if (result != null && baseArray != null && result.length() > 0 && baseArray.length() > 0) {
                    // The merge walks the base array's length and pairs items by index, merging
                    // each pair's "sound" field via mergeJsonField. If the sourcePath array is
                    // shorter, getJSONArray throws JSONException, and only the items merged before
                    // that point are kept.
                    for (int i = 0; i < baseArray.length(); i++) {
                        JSONArray itemArray = baseArray.getJSONArray(i);
                        JSONArray resultItemArray = result.getJSONArray(i);
                        JSONArray finalItem = JsonArrayUtils.mergeJsonField(resultItemArray, itemArray, "sound");
                        newArray.put(finalItem);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (newArray.length() == 0) {
            if (result != null) {
                baseArray = result;
            }
        } else {
            baseArray = newArray;
        }
        return baseArray;
    }
}
