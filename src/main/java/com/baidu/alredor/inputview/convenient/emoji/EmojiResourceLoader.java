/*
 * Reads the bundled asset as a JSON array of emoji arrays and calls
 * EmojiGlyphCache.isGlyphSupported on each emoji, discarding the result. The groups are visited
 * from last to first and the emojis within a group in order. A read or parse failure ends the pass
 * at that point, and the stream is closed in the finally block.
 */
package com.baidu.alredor.inputview.convenient.emoji;

import android.content.Context;

import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.inputview.convenient.emoji.glyph.EmojiGlyphCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Runs every emoji listed in the bundled emoji resources through the glyph cache.
 */
public final class EmojiResourceLoader {
    /**
     * The loader keeps no state; loadEmojiResources is static and needs no instance.
     */
    public static EmojiResourceLoader INSTANCE = new EmojiResourceLoader();

    public static EmojiResourceLoader getInstance() {
        return INSTANCE;
    }

    public static void loadEmojiResources(Context context) {
        InputStream is = null;
        try {
            is = context.getAssets().open("emoji/emoji_resources.json");
            JSONArray mEmojiResourceArray = new JSONArray(FileUtils.readFileContent(new InputStreamReader(is)));
            // A group that is not an array throws here, ending the pass for all earlier-indexed
            // groups.
            for (int i = mEmojiResourceArray.length() - 1; i >= 0; i--) {
                JSONArray mEmojisArray = mEmojiResourceArray.getJSONArray(i);
                for (int j = 0; j < mEmojisArray.length(); j++) {
                    String emoji = mEmojisArray.optString(j);
                    EmojiGlyphCache.isGlyphSupported(emoji);
                }
            }
        } catch (IOException exception) {
            new StringBuilder("fail to read json:").append(exception.toString());
        } catch (JSONException exception) {
            new StringBuilder("fail to parse json:").append(exception.toString());
        } finally {
            if (is != null) {
                try {
                    // A failure to close is only printed, so the method never throws.
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
