/*
 * Emoji style backed by bundled assets and, for style 0, by a downloaded skin zip. For style 0 the
 * constructor reads the asset map synchronously, then a background task opens the skin zip, loads
 * its colour map into EmojiPickerData and reads the zip's own name-to-entry map. Drawable lookups
 * try the asset map, then the zip, then the base style's loadEmojiDrawable, and hasEmoji checks
 * the same sources in order. isReady becomes true once the background task has opened the zip.
 */
package com.baidu.alredor.inputview.convenient.emoji.source;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import bolts.Task;

import com.baidu.simeji.App;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.StreamCloser;
import com.baidu.alredor.inputview.convenient.emoji.EmojiPickerData;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public final class InnerStyleProvider extends BaseEmojiStyle {
    /**
     * Both fields are assigned by the background task and stay null until it runs; lookups check
     * them for null first.
     */
    JSONObject zipEmojiMap;
    ZipFile skinZip;

    public InnerStyleProvider(int styleId) {
        super(styleId, "com.facemoji.lite.zte");
        // Any other style id skips all loading here, so no asset map or zip is read.
        if (styleId == 0) {
            try {
                InputStream mapStream = App.getInstance().getAssets().open("emoji/emoji_map.json");
                String content = FileUtils.readFileContent(new InputStreamReader(mapStream));
                mapStream.close();
                this.emojiMap = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            loadSkinZipInBackground();
        }
    }

    @Override
    public final Drawable getEmojiDrawable(String name) {
        Drawable drawable = null;
        // An empty mapped value counts as missing. Example: a map entry naming "a.png" loads
        // "emojipng/a.png"; a name mapped to "" skips the asset path.
        String assetName = (this.emojiMap == null || TextUtils.isEmpty(this.emojiMap.optString(name))) ? null : this.emojiMap.optString(name);
        if (assetName != null) {
            drawable = loadAssetDrawable("emojipng/" + assetName);
        }
        if (drawable != null) {
            return drawable;
        }
        // The zip is used only when both the file and its map have loaded and the map names this
        // emoji.
        if (skinZip != null && zipEmojiMap != null && zipEmojiMap.has(name)) {
            Drawable zipDrawable = loadZipDrawable(this.skinZip, this.zipEmojiMap.optString(name));
            if (zipDrawable != null) {
                return zipDrawable;
            }
        }
        // Last fallback: the base style's own loader.
        return loadEmojiDrawable(name);
    }

    @Override
    public final boolean hasEmoji(String name) {
        // Order: an asset map hit gives true, then a zip map hit gives true; otherwise style 1
        // uses containsAllowedEmoji and any other style containsEmoji.
        return (this.emojiMap != null && this.emojiMap.has(name)) ? true : (skinZip == null || zipEmojiMap == null || !zipEmojiMap.has(name)) ? this.styleId == 1 ? containsAllowedEmoji(name) : containsEmoji(name) : true;
    }

    @Override
    public final boolean isReady() {
        // Example: style 0 gives false before the zip opens and true after; every other style
        // gives false.
        return this.styleId == 0 ? skinZip != null : false;
    }

    /**
     * Style 0 reads its skin-colour map from the skin zip.
     */
    @Override
    public final boolean isSkinToneEnabled() {
        return this.styleId == 0;
    }

    public final void loadSkinZipInBackground() {
        Task.callInBackground(new Callable<Object>() {
            @Override
            public final Object call() {
                // Does nothing unless the preference records that the one-colour zip was
                // downloaded; the file path comes from EmojiPickerData.getFilePath.
                if (AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_has_download_one_color_zip", false)) {
                    InputStream inputStream = null;
                    try {
                        // skinZip is set before its entries are read, so isReady can be true while
                        // the maps are still loading or after they fail.
                        InnerStyleProvider.this.skinZip = new ZipFile(EmojiPickerData.getFilePath("emojiSkin"));
                        ZipEntry entry = InnerStyleProvider.this.skinZip.getEntry("emoji_color_map.json");
                        if (entry != null) {
                            inputStream = InnerStyleProvider.this.skinZip.getInputStream(entry);
                            String content = FileUtils.readFileContent(new InputStreamReader(inputStream));
                            // Replaces EmojiPickerData's shared data, which the other style
                            // providers also set; the last writer wins.
                            EmojiPickerData.getInstance().data = new JSONObject(content);
                        }
                        // The first stream is closed before the variable is reused; the finally
                        // block closes the second.
                        StreamCloser.closeQuietly(inputStream);
                        entry = InnerStyleProvider.this.skinZip.getEntry("emoji_map.json");
                        if (entry != null) {
                            inputStream = InnerStyleProvider.this.skinZip.getInputStream(entry);
                            String content = FileUtils.readFileContent(new InputStreamReader(inputStream));
                            InnerStyleProvider.this.zipEmojiMap = new JSONObject(content);
                        }
                    } catch (JSONException e) {
                        // Failures are only logged; the task returns null in every case.
                        DebugLog.e("InnerStyle", e.toString());
                    } catch (IOException e) {
                        DebugLog.e("InnerStyle", e.toString());
                    } finally {
                        StreamCloser.closeQuietly(inputStream);
                    }
                }
                return null;
            }
        });
    }
}
