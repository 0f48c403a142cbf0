/*
 * Holds fixed emoji-to-codepoint tables and builds the list of emoji styles offered for selection.
 * Each style gets a display name, a provider and sometimes a label. The static block fills the
 * tables and two parallel arrays before any method runs. buildEmojiStyles walks those arrays. The
 * bundled styles use EmojiSourceProvider, which resolves each emoji to a drawable named from its
 * style and codepoint.
 */
package com.baidu.simeji.popupwindow.update;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.baidu.simeji.App;
import com.baidu.simeji.inputview.convenient.emoji.EmojiItem;
import com.baidu.alredor.inputview.convenient.emoji.filter.EmojiSceneFactory;
import com.baidu.alredor.inputview.convenient.emoji.source.EmojiStyle;
import com.baidu.simeji.settings.EmojiStyleSettingActivity;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EmojiStyleRegistry {
    /**
     * emojiNames and defaultEmojiNames list the keys of their maps in insertion order, because the
     * maps are LinkedHashMaps.
     */
    public static final List<String> emojiNames = new ArrayList<>();
    private static final Map<String, String> emojiCodeMap = new LinkedHashMap<>();
    public static final List<String> defaultEmojiNames;
    private static final Map<String, String> defaultEmojiCodeMap;
    /**
     * styleNameResIds and styleOrder are parallel. Index i pairs a display string with a style id,
     * so both arrays must keep the same length.
     */
    private static final int[] styleNameResIds;
    // Style id for each entry of styleNameResIds
    private static final int[] styleOrder;

    static {
        emojiCodeMap.put("\uD83D\uDE03", "1f603");
        emojiCodeMap.put("\uD83D\uDE01", "1f601");
        emojiCodeMap.put("\uD83D\uDE02", "1f602");
        emojiCodeMap.put("\uD83D\uDE05", "1f605");
        emojiCodeMap.put("\uD83D\uDE09", "1f609");
        emojiCodeMap.put("\uD83D\uDE0B", "1f60b");
        emojiCodeMap.put("\uD83D\uDE0C", "1f60c");
        emojiCodeMap.put("\uD83D\uDE0D", "1f60d");
        emojiCodeMap.put("\uD83D\uDE1E", "1f61e");
        emojiCodeMap.put("\uD83D\uDE12", "1f612");
        emojiCodeMap.put("\uD83D\uDE13", "1f613");
        emojiCodeMap.put("\uD83D\uDE14", "1f614");
        for (String emoji : EmojiStyleRegistry.emojiCodeMap.keySet()) {
            emojiNames.add(emoji);
        }
        defaultEmojiNames = new ArrayList<>();
        defaultEmojiCodeMap = new LinkedHashMap<>();
        defaultEmojiCodeMap.put("\uD83D\uDC6B", "1f46b");
        defaultEmojiCodeMap.put("\uD83C\uDF55", "1f355");
        defaultEmojiCodeMap.put("\uD83D\uDE48", "1f648");
        defaultEmojiCodeMap.put("\uD83D\uDC9E", "1f49e");
        defaultEmojiCodeMap.put("\uD83D\uDC81", "1f481");
        defaultEmojiCodeMap.put("\uD83D\uDE31", "1f631");
        defaultEmojiCodeMap.put("\uD83D\uDE0D", "1f60d");
        defaultEmojiCodeMap.put("\uD83D\uDE02", "1f602");
        defaultEmojiCodeMap.put("\uD83D\uDE1C", "1f61c");
        defaultEmojiCodeMap.put("\uD83D\uDE33", "1f633");
        defaultEmojiCodeMap.put("\uD83D\uDE18", "1f618");
        for (String emoji : defaultEmojiCodeMap.keySet()) {
            defaultEmojiNames.add(emoji);
        }
        styleNameResIds = new int[] { R.string.emoji_default, R.string.title_system, R.string.emoji_one, R.string.emoji_twemoji, R.string.emoji_android };
        // For example, index 0 (emoji_default) maps to style 3 and index 1 (title_system) maps to
        // style 1.
        styleOrder = new int[] { 3, 1, 0, 2, 4 };
    }

    /**
     * When showZero is false, index 0 is skipped. The result is then four items with style ids 1,
     * 0, 2, 4, in that order. When showZero is true, style 3 comes first and there are five items.
     */
    public static List<EmojiItem> buildEmojiStyles(Context context, boolean showZero) {
        List<EmojiItem> list = new ArrayList<>();
        for (int i = showZero ? 0 : 1; i < styleNameResIds.length; i++) {
            EmojiItem emojiItem = new EmojiItem();
            emojiItem.emoji = context.getString(styleNameResIds[i]);
            // Styles 0 and 1 get scene providers from EmojiSceneFactory. Styles 2, 3 and 4 get an
            // emoji pack source whose current style is a bundled EmojiSourceProvider over
            // defaultEmojiCodeMap. Only styles 0, 2 and 4 receive a label.
            switch (styleOrder[i]) {
            case 0:
                emojiItem.provider = EmojiSceneFactory.createSceneForStyle(context, 0);
                emojiItem.label = context.getString(R.string.emojione_provide);
                break;
            case 1:
                emojiItem.provider = EmojiSceneFactory.createSceneForStyle(context, 1);
                break;
            case 2:
                emojiItem.provider = new EmojiStyleSettingActivity.EmojiPackSource("com.adamrocker.android.input.alredor.global.emoji.facemoji.twemoji");
                emojiItem.provider.setCurrentStyle(new EmojiSourceProvider(2, "twemoji", defaultEmojiCodeMap));
                emojiItem.label = context.getString(R.string.twemoji_provide);
                break;
            case 3:
                emojiItem.provider = new EmojiStyleSettingActivity.EmojiPackSource("com.adamrocker.android.input.alredor.global.emoji.facemoji.ios");
                emojiItem.provider.setCurrentStyle(new EmojiSourceProvider(3, "default", defaultEmojiCodeMap));
                break;
            case 4:
                emojiItem.provider = new EmojiStyleSettingActivity.EmojiPackSource("com.adamrocker.android.input.alredor.global.emoji.facemoji.android");
                emojiItem.provider.setCurrentStyle(new EmojiSourceProvider(4, "android", defaultEmojiCodeMap));
                emojiItem.label = context.getString(R.string.android_provide);
                break;
            // Catches any style id outside 0–4 and hands it straight to EmojiSceneFactory.
            default:
                emojiItem.provider = EmojiSceneFactory.createSceneForStyle(context, styleOrder[i]);
                break;
            }
            list.add(emojiItem);
        }
        return list;
    }

    /**
     * Bundled style backed by a map from emoji string to codepoint. Every instance built here
     * shares defaultEmojiCodeMap.
     */
    public static final class EmojiSourceProvider implements EmojiStyle {
        int styleType;
        private String styleName;
        private Map<String, String> emojiCodeMap;

        public EmojiSourceProvider(int styleType, String styleName, Map<String, String> emojiCodeMap) {
            this.styleType = styleType;
            this.styleName = styleName;
            this.emojiCodeMap = emojiCodeMap;
        }

        @Override
        public final int getStyleId() {
            return this.styleType;
        }

        @Override
        public final Drawable getEmojiDrawable(String emoji) {
            Resources resources = App.getInstance().getResources();
            // Drawables are named "<style>_<codepoint>"
            int identifier = resources.getIdentifier(this.styleName + "_" + emojiCodeMap.get(emoji), "drawable", App.getInstance().getPackageName());
            if (identifier > 0) {
                return resources.getDrawable(identifier);
            }
            return null;
        }

        @Override
        public final boolean hasEmoji(String emoji) {
            // Only emoji present in this provider's map count.
            if (emojiCodeMap.containsKey(emoji)) {
                return true;
            }
            return false;
        }

        @Override
        public final boolean isReady() {
            // Always reports not ready.
            return false;
        }
    }
}
