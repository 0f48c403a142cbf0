/*
 * Filter scene whose visible emojis and categories come from a JSON array of arrays loaded once
 * into static fields. The constructor relies on the parent having set sdkVersion and styleType,
 * picks one of two asset paths by SDK level, and fills the full emoji set plus, on newer SDKs, a
 * set of last-category emojis that also appear in the shared removed list. isEmojiRemoved hides
 * anything outside the asset, anything in those sets or without a font glyph, and anything the
 * current style cannot draw. The category methods turn each inner array into a tab with resource
 * titles, types and icons.
 */
package com.baidu.alredor.inputview.convenient.emoji.filter;

import android.content.Context;
import android.content.res.TypedArray;

import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.inputview.convenient.ConvenientItem;
import com.baidu.alredor.inputview.convenient.ConvenientPage2;
import com.baidu.alredor.inputview.convenient.emoji.EmojiCategoryView;
import com.baidu.alredor.inputview.convenient.emoji.glyph.EmojiGlyphCache;
import com.baidu.alredor.inputview.convenient.emoji.source.EmojiStyle;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.zalbetia.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class MessengerFilterScene extends AbstractFilterScene {

    /**
     * Stays null when the asset cannot be opened or parsed, so the next constructor tries again;
     * once parsed it is never reloaded.
     */
    private static JSONArray emojiData;
    private static String assetPath = "emoji/MessengerDefault.json";
    /**
     * Every string from every category; isEmojiRemoved hides anything not in here.
     */
    private static Set<String> allEmojis = new HashSet<>();
    /**
     * Last-category emojis also in the shared removed list, gathered only above SDK 22 when
     * styleType is not 2; isEmojiRemoved hides each of them.
     */
    private static Set<String> supportedEmojis = new HashSet<>();

    public MessengerFilterScene(Context context) {
        super(context);
        // The static path is rewritten on each construction but only read while emojiData is still
        // null.
        if (sdkVersion > 22) {
            assetPath = "emoji/messager_emoji_resources.json";
        }
        if (emojiData == null) {
            synchronized (MessengerFilterScene.class) {
                // Checked again under the class lock so racing constructors parse the asset once.
                if (emojiData == null) {
                    InputStream stream = null;
                    try {
                        stream = context.getAssets().open(assetPath);
                        String json = FileUtils.readFileContent(new InputStreamReader(stream));
                        emojiData = new JSONArray(json);
                        for (int i = 0; i < emojiData.length(); i++) {
                            JSONArray subType = emojiData.getJSONArray(i);
                            for (int j = 0; j < subType.length(); j++) {
                                allEmojis.add(subType.optString(j));
                                // Only the last inner array is tested, e.g. i == 7 with 8
                                // categories; with styleType 2 the shared list is instead applied
                                // per call in isEmojiRemoved.
                                if (i == emojiData.length() - 1 && sdkVersion > 22 && styleType != 2) {
                                    if (super.isEmojiRemoved(subType.optString(j))) {
                                        supportedEmojis.add(subType.optString(j));
                                    }
                                }
                            }
                        }
                    } catch (IOException | JSONException e) {
                        // Unreadable asset: keep whatever was loaded so far
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        }
    }

    @Override
    public final boolean isEmojiRemoved(String emoji) {

        // Asset membership comes first, so an emoji absent from the asset is hidden whatever the
        // SDK or style; after a failed load the empty set hides every emoji.
        if (!allEmojis.contains(emoji)) {
            return true;
        }

        // Above SDK 22, styleType 2 applies the shared removed list to every emoji, not just the
        // last category; a supportedEmojis hit or a missing font glyph also hides it.
        if (sdkVersion > 22) {
            if (styleType == 2) {
                if (super.isEmojiRemoved(emoji)) {
                    return true;
                }
            }
            if (supportedEmojis.contains(emoji)) {
                return true;
            }

            if (!EmojiGlyphCache.isGlyphSupported(emoji)) {
                return true;
            }
        }

        // Any style other than 1 must have its own image for the emoji. For style 1 either source
        // suffices; e.g. no font glyph but hasEmoji true keeps it shown.
        EmojiStyle currentStyle = getCurrentStyle();
        if (currentStyle != null && currentStyle.getStyleId () != 1) {
            if (!currentStyle.hasEmoji(emoji)) {
                return true;
            }
        }

        if (currentStyle != null && currentStyle.getStyleId() == 1) {
            return !EmojiGlyphCache.isGlyphSupported(emoji) && !currentStyle.hasEmoji(emoji);
        }
        // Reached with a null style after the earlier checks pass, which keeps the emoji.
        return false;
    }

    @Override
    public final List<ConvenientPage2> getCategoryTabs() {
        if (emojiData == null) {
            return Collections.emptyList();
        }

        List<ConvenientPage2> list = new ArrayList<>();
        // Index i is read from both resource arrays for each category, so they pair with emojiData
        // by position.
        TypedArray titles = InputViewSwitcher.getInstance().ime.getResources().obtainTypedArray(R.array.normal_emoji_categories_title);
        TypedArray types = InputViewSwitcher.getInstance().ime.getResources().obtainTypedArray(R.array.normal_emoji_categories_type);
        for (int i = 0; i < emojiData.length(); i++) {
            try {
                JSONArray item = emojiData.getJSONArray(i);
                list.add(new EmojiCategoryView(this, item, titles.getString(i), types.getString(i)));
            } catch (JSONException e) {
                // Skip a category that is not a JSON array
            }
        }
        // Both typed arrays are recycled once reading is done, as TypedArray requires.
        titles.recycle();
        types.recycle();
        return list;
    }

    @Override
    public final List<ConvenientItem> getCategories(Context context) {
        if (emojiData == null) {
            return Collections.emptyList();
        }

        List<ConvenientItem> list = new ArrayList<>();
        TypedArray icons = context.getResources().obtainTypedArray(R.array.normal_emoji_categories);
        // The icon count caps the list; e.g. 9 categories and 8 icons give 8 items.
        int count = emojiData.length();
        if (count > icons.length()) {
            count = icons.length();
        }
        for (int i = 0; i < count; i++) {
            // A missing resource id yields 0.
            list.add(ConvenientItem.ofDrawable(icons.getResourceId(i, 0), null));
        }
        icons.recycle();
        return list;
    }
}
