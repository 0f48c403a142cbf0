/*
 * Builds the resource folder of a custom keyboard skin. mergeRawResources and copyAssetResources
 * fill <resPath>/res/raw from a template, which is either a directory on disk or a path under the
 * app's assets. Raw JSON files found on both sides are merged entry by entry on their "sound"
 * field through mergeSoundEntry, and template-only files are copied. A missing or empty
 * destination folder is filled by copying the whole template instead. writeSkinConfig reads
 * res/xml/config.xml through parseThemeConfig, sets keyboard, candidate and convenient items from
 * the public fields and from colors taken from the background bitmap, writes color selector files
 * with writeColorSelector, and saves the result as res/xml/skin_<skinName>_config.xml, so the
 * public fields must be set before it runs.
 */
package com.baidu.alredor.skins.customskin;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.graphics.Palette;
import android.support.v7.graphics.Target;
import android.text.TextUtils;
import android.util.Xml;

import com.baidu.simeji.common.util.ColorUtils;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.ImageUtil;
import com.baidu.alredor.theme.ThemeConfig;
import com.baidu.simeji.util.JsonArrayUtils;
import com.baidu.alredor.util.StringArrayUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds one custom skin's settings in public fields that writeSkinConfig turns into theme items.
 * No method here assigns these fields, so values stay as the caller set them across calls.
 */
public final class CustomSkinConfig {

    public String resourcePath;
    public String previewPath;
    public String skinName;
    public String skinAuthor;
    public String skinDescription;
    public String skinTitle;
    public Bitmap bitmap;
    public Bitmap thumbnail;
    /**
     * Brightness and opacity are written unchanged as int items in both branches of
     * writeSkinConfig.
     */
    public int keyBackgroundBrightness;
    public int keyBackgroundOpacity;
    /**
     * Written as the string "true" or "false", and only when a palette swatch was found.
     */
    public boolean keyPreview;
    /**
     * A value of 0 counts as unset: writeSkinConfig then writes ColorUtils.toString(-1), so a
     * color int of exactly 0 can't be stored; functionKeyColor and hintKeyColor follow the same
     * rule.
     */
    public int keyColor;
    public boolean moreKeyBackgroundEnabled;
    /**
     * Only emptiness is checked; any non-empty value writes the fixed item "tap_effect:0:0", and
     * the string's content is not used.
     */
    public String tapEffectEnabled;
    public int dividerColor;
    public boolean enableCandidateBackground;
    /**
     * Divider colors are passed through as strings without ColorUtils conversion, and are skipped
     * when null or empty.
     */
    public String dividerVerticalColor;
    public String dividerHorizontalColor;
    public int functionKeyColor;
    public int hintKeyColor;
    /**
     * Must be non-null before writeSkinConfig runs, because it is read with contains("borderless")
     * in both branches.
     */
    public String buttonType;
    /**
     * When null, no last_line_background item is written.
     */
    public Integer lastLineBackground;
    public Integer lastLineBackgroundAlpha;
    public boolean spaceBarUseKeyColor;
    public boolean enableBgEffect;
    public String bgEffectPath;
    public Integer dividerAlpha;
    private String iconColor;

    /**
     * Merges template raw files from userResourcePath/res/raw into resPath/res/raw. Both listings
     * come from File.list(), which returns null for a missing folder, so a null or empty
     * destination listing sends control to the whole-tree copy. IOException and JSONException are
     * only printed, so a failure part way leaves the files already written in place and skips the
     * rest.
     */
    public final void mergeRawResources(String userResourcePath, String resPath) {
        String assetPath = userResourcePath + "/res/raw/";
        File assets = new File(assetPath);
        File user = new File(resPath + "/res/raw");
        String userPath = user.getPath();
        String[] userRawFiles = user.list();
        try {
            String[] assetRawFiles = assets.list();
            if(userRawFiles != null && userRawFiles.length > 0) {
                // 针对存在的raw文件进行合并
                String[] intersection = StringArrayUtils.intersection(assetRawFiles, userRawFiles);
                if (intersection != null && intersection.length > 0) {
                    for (String raw : intersection) {
                        JSONArray assetJsonArray = JsonArrayUtils.readJsonArrayFromFile(assetPath + File.separator + raw);
                        JSONArray userJsonArray = JsonArrayUtils.readJsonArrayFromFile(userPath + File.separator + raw);
                        JSONArray mergedJsonArray = new JSONArray();
                        // A template or destination file that does not parse to an array (null),
                        // or an empty destination array, leaves the merged array empty.
                        if (userJsonArray != null && assetJsonArray != null) {
                            if (userJsonArray.length() > 0) {
                                int arrayLength = assetJsonArray.length();
                                if (arrayLength > 0) {
                                    // The loop runs over the template length, so destination
                                    // entries past it are dropped. Example: template of 3 entries,
                                    // destination of 5 gives a merged file of 3, with entries 0 to
                                    // 2 merged.
                                    for (int i = 0; i < arrayLength; i++) {
                                        // If the destination array has fewer entries than the
                                        // source, the extra source entries are taken as they are.
                                        mergedJsonArray.put(mergeSoundEntry(assetJsonArray, userJsonArray, i));
                                    }
                                }
                            }
                        }
                        // An empty result is never saved, so the destination file keeps its old
                        // content when nothing could be merged.
                        if (mergedJsonArray.length() > 0) {
                            FileUtils.saveTextToStorage(userPath + File.separator + raw, mergedJsonArray.toString());
                        }
                    }
                }
                // 剩余的文件使用默认的raw资源替换
                String[] assetOnlyFiles = StringArrayUtils.difference(assetRawFiles, userRawFiles);
                if (assetOnlyFiles != null && assetOnlyFiles.length > 0) {
                    for (String afile : assetOnlyFiles) {
                        FileUtils.copyFile(assetPath + File.separator + afile, userPath + File.separator + afile);
                    }
                }
            }else {
                // 文件夹不存在,直接复制路径
                FileUtils.copyDir(userResourcePath, resPath.toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // 加载自定义资源时提取的assets文件夹下的资源copy到自定义资源文件夹下
    public final void copyAssetResources(Context context, String assetResourcePath, String resPath) {
        AssetManager assetManager = context.getAssets();
        // 需要以assets为包目录识别,所以需要删除路径中的assets关键字
        String assetPath = assetResourcePath.replace("assets/", "") + "/res/raw";
        File user = new File(resPath + "/res/raw");
        String userPath = user.getPath();
        String[] userRawFiles = user.list();
        try {
            // AssetManager.list takes a path relative to the assets root, which is why the
            // "assets/" prefix was removed above.
            String[] assetRawFiles = assetManager.list(assetPath);
            if (userRawFiles != null && userRawFiles.length > 0) {
                // 针对存在的raw文件进行合并
                // 针对重复映射的进行保留
                String[] intersection = StringArrayUtils.intersection(assetRawFiles, userRawFiles);
                for (String raw : intersection) {
                    JSONArray assetJsonArray = JsonArrayUtils.readJsonArrayFromAssets(context, assetPath + File.separator + raw);
                    JSONArray userJsonArray = JsonArrayUtils.readJsonArrayFromFile(userPath + File.separator + raw);
                    if (userJsonArray != null) {
                        JSONArray mergedJsonArray = new JSONArray();
                        // Entries are paired by index as above. Source entries past the end of a
                        // shorter destination array are taken as they are.
                        for (int i = 0; i < assetJsonArray.length(); i++) {
                            mergedJsonArray.put(mergeSoundEntry(assetJsonArray, userJsonArray, i));
                        }
                        if (mergedJsonArray.length() > 0) {
                            FileUtils.saveTextToStorage(userPath + File.separator + raw, mergedJsonArray.toString());
                        }
                    }
                }
                // 剩余的文件使用默认的raw资源替换
                String[] assetOnlyFiles = StringArrayUtils.difference(assetRawFiles, userRawFiles);
                // Template-only files are streamed out of the APK assets into the destination
                // folder on disk.
                for (String afile : assetOnlyFiles) {
                    FileUtils.copyFileFromAsset(context, assetPath + File.separator + afile, userPath + File.separator + afile);
                }
            } else {// 文件夹不存在,直接复制路径
                // This copies from the assetResourcePath argument.
                FileUtils.copyAssetPath(context, assetResourcePath.replace("assets/", ""), resPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Palette extraction chooses between two branches. When a dominant swatch exists, colors
     * derived from it fill extra items; otherwise fixed colors are used. Both branches start from
     * parseThemeConfig on res/xml/config.xml and save to a separate skin_<skinName>_config.xml.
     */
    public final void writeSkinConfig(Context context, File resPath, @NonNull Bitmap bitmap) {
        // Scaling to width 50 keeps Palette generation cheap. The scaled copy is recycled right
        // after generate(), because only the swatches are read from here on.
        Bitmap scaledbitmap = ImageUtil.scaleBitmapToWidth(bitmap, 50);
        Palette palette = Palette.from(scaledbitmap).generate();
        scaledbitmap.recycle();



        // Four targets are checked in this fixed order, which also settles ties in the loop below.
        Palette.Swatch[] swatches = new Palette.Swatch[4];
        swatches[0] = palette.getSwatchForTarget(Target.VIBRANT);
        swatches[1] = palette.getSwatchForTarget(Target.DARK_VIBRANT);
        swatches[2] = palette.getSwatchForTarget(Target.MUTED);
        swatches[3] = palette.getSwatchForTarget(Target.DARK_MUTED);
        // Find the swatch with the highest population. i.e. the most dominant.
        int max = -1;
        int maxPopulation = -1;
        // Strict > keeps the earlier target on equal populations. Example: populations null, 120,
        // 120, 80 give max = 1 (DARK_VIBRANT). If all four are null, max stays -1.
        for (int index = 0; index < swatches.length; index++) {
            if (swatches[index] != null) {
                if (swatches[index].getPopulation() > maxPopulation) {
                    maxPopulation = swatches[index].getPopulation();
                    max = index;
                }
            }
        }


        // Fallback hint key color, used in both branches when the hintKeyColor field is 0.
        int highLightColor = -1275068417;

        // False only when every swatch lookup returned null; then the fixed-color branch below
        // runs.
        if (max >= 0) {

            int background = swatches[max].getRgb();
            // Three colors are derived from the dominant rgb with ColorUtils.getInterceptColor
            // against -1 at ratios 0.2, 0.6 and 0.8. The next line's local hintKeyColor shadows
            // the field of the same name, which is read below as this.hintKeyColor.
            int popHighLightColor = ColorUtils.getInterceptColor(background, -1, 0.2f);
            int hintKeyColor = ColorUtils.getInterceptColor(background, -1, 0.6f);

            final int likeColor = ColorUtils.getInterceptColor(background, -1, 0.8f);

            File resColor = new File(resPath + File.separator + "res" + File.separator + "color");

            try {
                // Arguments go folder, file, selected, pressed, default. The more-key selector
                // uses the dominant color when pressed or selected and black otherwise. An
                // IOException stops the remaining selector writes, but the config is still
                // written.
                writeColorSelector(resColor, "skin_custom_keyboard_more_key_background.xml", ColorUtils.toString(background), ColorUtils.toString(background), "#000000");
                writeColorSelector(resColor, "skin_custom_convenient_ranking_like_color.xml", "#f0737f", "#f0737f", ColorUtils.toString(likeColor));
                writeColorSelector(resColor, "skin_custom_candidate_suggestion_text_color.xml", "#feea65", "#feea65", ColorUtils.toString(-1));
            } catch (IOException e) {
                e.printStackTrace();
            }


            File config = new File(resPath + File.separator + "res" + File.separator + "xml" + File.separator + "config.xml");
            // parseThemeConfig returns an empty ThemeConfig when config.xml can't be read, so the
            // items below then form the whole saved config.
            final ThemeConfig mThemeConfig = parseThemeConfig(context, config.toString());

            mThemeConfig.setItem("keyboard", "background",
                    new ThemeConfig.ThemeConfigItem("drawable", "skin_keyboard_background"));
            mThemeConfig.setItem("keyboard", "key_background_brightness",
                    new ThemeConfig.ThemeConfigItem("int", String.valueOf(keyBackgroundBrightness)));
            mThemeConfig.setItem("keyboard", "background_type",
                    new ThemeConfig.ThemeConfigItem("int", "1"));
            mThemeConfig.setItem("keyboard", "key_background_opacity",
                    new ThemeConfig.ThemeConfigItem("int", String.valueOf(keyBackgroundOpacity)));


            if (keyColor != 0) {
                mThemeConfig.setItem("keyboard", "key_color",
                        new ThemeConfig.ThemeConfigItem("color", ColorUtils.toString(keyColor)));
            } else {
                mThemeConfig.setItem("keyboard", "key_color",
                        new ThemeConfig.ThemeConfigItem("color", ColorUtils.toString(-1)));
            }

            if (functionKeyColor != 0) {
                mThemeConfig.setItem("keyboard", "function_key_color",
                        new ThemeConfig.ThemeConfigItem("color", ColorUtils.toString(functionKeyColor)));
            } else {
                // 功能键为默认色
                mThemeConfig.setItem("keyboard", "function_key_color",
                        new ThemeConfig.ThemeConfigItem("color", ColorUtils.toString(-1)));
            }

            // 弹出键默认颜色
            mThemeConfig.setItem("keyboard", "more_pressed_key_color",
                    new ThemeConfig.ThemeConfigItem("color", ColorUtils.toString(-1)));


            // Both horizontal divider items carry the same string but are separate objects, each
            // marked isResource.
            if (!TextUtils.isEmpty(dividerHorizontalColor)) {
                ThemeConfig.ThemeConfigItem dividerHorizontalItem1 = new ThemeConfig.ThemeConfigItem("color", dividerHorizontalColor);
                ThemeConfig.ThemeConfigItem dividerHorizontalItem2 = new ThemeConfig.ThemeConfigItem("color", dividerHorizontalColor);
                dividerHorizontalItem1.isResource = true;
                dividerHorizontalItem2.isResource = true;
                mThemeConfig.setItem("keyboard", "divider_horizontal_1", dividerHorizontalItem1);
                mThemeConfig.setItem("keyboard", "divider_horizontal_2", dividerHorizontalItem2);
            }
            if (!TextUtils.isEmpty(dividerVerticalColor)) {
                ThemeConfig.ThemeConfigItem dividerVerticalItem = new ThemeConfig.ThemeConfigItem("color", dividerVerticalColor);
                dividerVerticalItem.isResource = true;
                mThemeConfig.setItem("keyboard", "divider_vertical", dividerVerticalItem);
            }
            if (!TextUtils.isEmpty(tapEffectEnabled)) {
                mThemeConfig.setItem("keyboard", "tap_effect",
                        new ThemeConfig.ThemeConfigItem("string", "tap_effect:0:0"));
            }
            mThemeConfig.setItem("keyboard", "key_preview",
                    new ThemeConfig.ThemeConfigItem("string", String.valueOf(keyPreview)));
            mThemeConfig.setItem("keyboard", "enable_candidate_background",
                    new ThemeConfig.ThemeConfigItem("string", String.valueOf(enableCandidateBackground)));

            // The value names the selector file written above,
            // skin_custom_keyboard_more_key_background.xml, rather than a color literal.
            if (moreKeyBackgroundEnabled) {
                mThemeConfig.setItem("keyboard", "more_key_background", new ThemeConfig.ThemeConfigItem("color", "skin_custom_keyboard_more_key_background"));
            }

            if (lastLineBackground != null) {
                mThemeConfig.setItem("keyboard", "last_line_background",
                        new ThemeConfig.ThemeConfigItem("color",
                                ColorUtils.toString(lastLineBackground)));
            }
            // The field, not the local derived color: 0 falls back to highLightColor.
            if (this.hintKeyColor != 0) {
                mThemeConfig.setItem("keyboard", "hint_key_color",
                        new ThemeConfig.ThemeConfigItem("color",
                                ColorUtils.toString(this.hintKeyColor)));
            }else {
                mThemeConfig.setItem("keyboard", "hint_key_color",
                        new ThemeConfig.ThemeConfigItem("color",
                                ColorUtils.toString(highLightColor)));
            }
            mThemeConfig.setItem("keyboard", "enable_bg_effect",
                    new ThemeConfig.ThemeConfigItem("int",
                            enableBgEffect ? "1" : "0"));
            // Null or empty paths become "", so the item always has a string value.
            mThemeConfig.setItem("keyboard", "bg_effect_path",
                    new ThemeConfig.ThemeConfigItem("string",
                            TextUtils.isEmpty(bgEffectPath) ? "" : bgEffectPath));

            // Example: a buttonType of "flat_borderless" gives 4; any value without "borderless"
            // gives 3.
            mThemeConfig.setItem("keyboard", "keyboard_button_type",
                    new ThemeConfig.ThemeConfigItem("int", String.valueOf(buttonType.contains("borderless") ? 4 : 3)));
            mThemeConfig.setItem("keyboard", "space_bar_use_key_color",
                    new ThemeConfig.ThemeConfigItem("int", spaceBarUseKeyColor ? "1" : "0"));

            mThemeConfig.setItem("candidate", "background",
                    new ThemeConfig.ThemeConfigItem("drawable", "skin_candidate_background"));


            // Refers by name to the candidate suggestion selector file written above.
            mThemeConfig.setItem("candidate", "suggestion_text_color",
                    new ThemeConfig.ThemeConfigItem("color",
                            "skin_custom_candidate_suggestion_text_color"));

            mThemeConfig.setItem("candidate", "search_text_color",
                    new ThemeConfig.ThemeConfigItem("color",
                            "#ffffff"));

            mThemeConfig.setItem("candidate", "highlight_color", new ThemeConfig.ThemeConfigItem("color", "#fef234"));

            String dividerColorText = ColorUtils.toString(dividerColor);
            mThemeConfig.setItem("candidate", "divider_color",
                    new ThemeConfig.ThemeConfigItem("color",
                            dividerColorText));

            // This hintKeyColor is the local derived at ratio 0.6, not the field.
            mThemeConfig.setItem("candidate", "more_suggestion_text_color",
                    new ThemeConfig.ThemeConfigItem("color",
                            ColorUtils.toString(hintKeyColor)));
            // Written only when iconColor is non-null, and marked isResource like the divider
            // items.
            if (iconColor != null) {
                ThemeConfig.ThemeConfigItem themeConfigItem = new ThemeConfig.ThemeConfigItem("color", iconColor);
                themeConfigItem.isResource = true;
                mThemeConfig.setItem("candidate", "icon_color", themeConfigItem);
            }
            mThemeConfig.setItem("convenient", "background",
                    new ThemeConfig.ThemeConfigItem("drawable", "skin_convenient_background"));

            mThemeConfig.setItem("convenient", "delete_color",
                    new ThemeConfig.ThemeConfigItem("color",
                            ColorUtils.toString(-1)));


            mThemeConfig.setItem("convenient", "convenient_btn_press_text_color",
                    new ThemeConfig.ThemeConfigItem("color",
                            "#000000"));

            // This item has no type or value, only a section@name reference to
            // emoji_ranking_more_color in the convenient section.
            ThemeConfig.ThemeConfigItem themeConfigItem = new ThemeConfig.ThemeConfigItem();
            themeConfigItem.reference = "convenient@emoji_ranking_more_color";
            mThemeConfig.setItem("convenient", "memes_guide_btn_color", themeConfigItem);
            mThemeConfig.setItem("convenient", "emoji_tab_back_color",
                    new ThemeConfig.ThemeConfigItem("color",
                            ColorUtils.toString(popHighLightColor)));
            mThemeConfig.setItem("convenient", "ranking_like_color",
                    new ThemeConfig.ThemeConfigItem("color",
                            "skin_custom_convenient_ranking_like_color"));
            mThemeConfig.setItem("convenient", "emoji_ranking_more_color",
                    new ThemeConfig.ThemeConfigItem("color",
                            ColorUtils.toString(-1)));


            // String concatenation turns a null skinName into "skin_null_config.xml".
            String configPath = resPath + File.separator + "res" + File.separator + "xml"
                    + File.separator + "skin_" + skinName + "_config.xml";

            // Named after the skin, as its files are (skin_<skinName>_box ...), not the key style.
            mThemeConfig.themeName = skinName;
            mThemeConfig.save(configPath);
        } else {
            // 无法提色时使用固定配色

            File resColor = new File(resPath + File.separator + "res" + File.separator + "color");
            // Fixed-color branch. Unlike the palette branch, it writes no more-key selector,
            // divider, key_preview, last_line_background or bg_effect_path items, no candidate
            // highlight, divider, more-suggestion or icon colors, and no emoji_tab_back_color. It
            // adds convenient ranking_text_color, and the ranking-like selector's default is -1
            // instead of a derived color.
            try {
                writeColorSelector(resColor, "skin_custom_candidate_suggestion_text_color.xml", "#feea65", "#feea65", ColorUtils.toString(-1));
                writeColorSelector(resColor, "skin_custom_convenient_ranking_like_color.xml", "#f0737f", "#f0737f", ColorUtils.toString(-1));
            } catch (IOException e) {
                e.printStackTrace();
            }

            File config = new File(resPath + File.separator + "res" + File.separator + "xml" + File.separator + "config.xml");
            final ThemeConfig mThemeConfig = parseThemeConfig(context, config.toString());
            mThemeConfig.setItem("keyboard", "background",
                    new ThemeConfig.ThemeConfigItem("drawable", "skin_keyboard_background"));
            mThemeConfig.setItem("keyboard", "key_background_brightness",
                    new ThemeConfig.ThemeConfigItem("int", String.valueOf(keyBackgroundBrightness)));
            mThemeConfig.setItem("keyboard", "background_type",
                    new ThemeConfig.ThemeConfigItem("int", "1"));
            mThemeConfig.setItem("keyboard", "key_background_opacity",
                    new ThemeConfig.ThemeConfigItem("int", String.valueOf(keyBackgroundOpacity)));

            if (keyColor != 0) {
                mThemeConfig.setItem("keyboard", "key_color",
                        new ThemeConfig.ThemeConfigItem("color", ColorUtils.toString(keyColor)));
            } else {
                mThemeConfig.setItem("keyboard", "key_color",
                        new ThemeConfig.ThemeConfigItem("color", ColorUtils.toString(-1)));
            }

            if (functionKeyColor != 0) {
                mThemeConfig.setItem("keyboard", "function_key_color",
                        new ThemeConfig.ThemeConfigItem("color", ColorUtils.toString(functionKeyColor)));
            } else {
                // 功能键为默认色
                mThemeConfig.setItem("keyboard", "function_key_color",
                        new ThemeConfig.ThemeConfigItem("color", ColorUtils.toString(-1)));
            }

            mThemeConfig.setItem("keyboard", "enable_candidate_background",
                    new ThemeConfig.ThemeConfigItem("string", String.valueOf(enableCandidateBackground)));
            // 弹出键默认颜色
            mThemeConfig.setItem("keyboard", "more_pressed_key_color",
                    new ThemeConfig.ThemeConfigItem("color", ColorUtils.toString(-1)));
            if (!TextUtils.isEmpty(tapEffectEnabled)) {
                mThemeConfig.setItem("keyboard", "tap_effect",
                        new ThemeConfig.ThemeConfigItem("string", "tap_effect:0:0"));
            }

            if (moreKeyBackgroundEnabled) {
                // This branch writes no skin_custom_keyboard_more_key_background selector, so a
                // literal color is set here instead.
                mThemeConfig.setItem("keyboard", "more_key_background", new ThemeConfig.ThemeConfigItem("color", "#f8be20"));
            }
            if (this.hintKeyColor != 0) {
                mThemeConfig.setItem("keyboard", "hint_key_color",
                        new ThemeConfig.ThemeConfigItem("color",
                                ColorUtils.toString(this.hintKeyColor)));
            }else {
                mThemeConfig.setItem("keyboard", "hint_key_color",
                        new ThemeConfig.ThemeConfigItem("color",
                                ColorUtils.toString(highLightColor)));
            }
            mThemeConfig.setItem("keyboard", "enable_bg_effect",
                    new ThemeConfig.ThemeConfigItem("int",
                            enableBgEffect ? "1" : "0"));
            mThemeConfig.setItem("keyboard", "keyboard_button_type",
                    new ThemeConfig.ThemeConfigItem("int", String.valueOf(buttonType.contains("borderless") ? 4 : 3)));
            mThemeConfig.setItem("keyboard", "space_bar_use_key_color",
                    new ThemeConfig.ThemeConfigItem("int", spaceBarUseKeyColor ? "1" : "0"));

            mThemeConfig.setItem("candidate", "background",
                    new ThemeConfig.ThemeConfigItem("drawable", "skin_candidate_background"));

            mThemeConfig.setItem("candidate", "suggestion_text_color",
                    new ThemeConfig.ThemeConfigItem("color",
                            "skin_custom_candidate_suggestion_text_color"));
            mThemeConfig.setItem("candidate", "search_text_color",
                    new ThemeConfig.ThemeConfigItem("color",
                            "#ffffff"));

            mThemeConfig.setItem("convenient", "background",
                    new ThemeConfig.ThemeConfigItem("drawable", "skin_convenient_background"));

            mThemeConfig.setItem("convenient", "convenient_btn_press_text_color",
                    new ThemeConfig.ThemeConfigItem("color",
                            "#000000"));

            ThemeConfig.ThemeConfigItem themeConfigItem = new ThemeConfig.ThemeConfigItem();
            themeConfigItem.reference = "convenient@emoji_ranking_more_color";
            mThemeConfig.setItem("convenient", "memes_guide_btn_color", themeConfigItem);
            mThemeConfig.setItem("convenient", "ranking_like_color",
                    new ThemeConfig.ThemeConfigItem("color",
                            "skin_custom_convenient_ranking_like_color"));
            mThemeConfig.setItem("convenient", "delete_color",
                    new ThemeConfig.ThemeConfigItem("color",
                            ColorUtils.toString(-1)));
            mThemeConfig.setItem("convenient", "ranking_text_color",
                    new ThemeConfig.ThemeConfigItem("color",
                            ColorUtils.toString(-1)));
            mThemeConfig.setItem("convenient", "emoji_ranking_more_color",
                    new ThemeConfig.ThemeConfigItem("color",
                            ColorUtils.toString(-1)));


            // Same target path as the palette branch, so either branch produces the same file name
            // for a given skinName.
            String configPath = resPath + File.separator + "res" + File.separator + "xml" + File.separator + "skin_" + skinName + "_config.xml";


            mThemeConfig.themeName = skinName;
            mThemeConfig.save(configPath);
        }


    }




    /**
     * Entry index of the source merged with entry index of the destination on the "sound" field;
     * past the end of a shorter destination array, the source entry as it is.
     */
    private static JSONArray mergeSoundEntry(JSONArray assetJsonArray, JSONArray userJsonArray, int index) throws JSONException {
        // Entries of both arrays must themselves be JSONArrays; otherwise getJSONArray throws
        // JSONException, which ends the caller's whole merge at its catch.
        if (index < userJsonArray.length()) {
            return JsonArrayUtils.mergeJsonField(assetJsonArray.getJSONArray(index), userJsonArray.getJSONArray(index), "sound");
        }
        return assetJsonArray.getJSONArray(index);
    }

    /**
     * Reads a theme XML file from disk with an XmlPullParser and hands it to ThemeConfig.parse. It
     * never returns null: any parse or IO failure is printed and an empty ThemeConfig is returned.
     */
    private static ThemeConfig parseThemeConfig(Context context, String themePath) {
        InputStream inputStream = null;
        try {
            // A missing config.xml throws FileNotFoundException here and leads to the empty-config
            // return.
            inputStream = new FileInputStream(new File(themePath));
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(inputStream, "UTF-8");
            return ThemeConfig.parse(parser, context);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after a successful return too, so the stream is closed on every path.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return new ThemeConfig();
    }

    /**
     * Writes an Android color state list: the pressed item first, then selected, then a stateless
     * default. Android applies the first item whose states match, so the default has to stay last
     * or it would match every state.
     */
    private static void writeColorSelector(File folder, String fileName, String selectedColor, String pressedColor, String notSelectedColor) throws IOException {
        final File file = new File(folder, fileName);
        // Called before the stream opens; new FileOutputStream then truncates any existing file,
        // so each call fully replaces the selector.
        FileUtils.ensureFileExist(file.getAbsolutePath());
        final FileOutputStream fos = new FileOutputStream(file);
        final XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(fos, "UTF-8");
        serializer.startDocument("UTF-8", null);
        serializer.startTag(null, "selector");
        // The namespace is written as a plain attribute because every tag and attribute here is
        // serialized with a null namespace and literal "android:" prefixes.
        serializer.attribute(null, "xmlns:android", "http://schemas.android.com/apk/res/android");
        serializer.startTag(null, "item");
        serializer.attribute(null, "android:color", pressedColor);
        serializer.attribute(null, "android:state_pressed", "true");
        serializer.endTag(null, "item");

        serializer.startTag(null, "item");
        serializer.attribute(null, "android:color", selectedColor);
        serializer.attribute(null, "android:state_selected", "true");
        serializer.endTag(null, "item");

        serializer.startTag(null, "item");
        serializer.attribute(null, "android:color", notSelectedColor);
        serializer.endTag(null, "item");

        serializer.endTag(null, "selector");
        serializer.endDocument();
        // Flushing before close pushes the serializer's buffered output into the file.
        serializer.flush();
        fos.close();
    }




}
