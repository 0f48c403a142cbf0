/*
 * Style loaded from a zip in the app files directory, named by its package name. The constructor
 * opens the zip and, only if it holds emoji_map.json, reads that map, then an optional config.txt
 * version and an optional colour map that replaces EmojiPickerData's shared data. Drawables come
 * from the zip entry named in the map, otherwise from the base loader. isReady needs a config
 * version above 1.
 */
package com.baidu.alredor.inputview.convenient.emoji.source;

import android.graphics.drawable.Drawable;

import com.baidu.simeji.App;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.inputview.convenient.emoji.EmojiPickerData;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public final class ZipStyleProvider extends BaseEmojiStyle {
    /**
     * Cached app files path shared by all instances, set lazily by the constructor or getZipPath.
     */
    private static String baseDir;
    /**
     * Stays 1 when config.txt is missing or unreadable, which keeps isReady false.
     */
    private int version = 1;
    private ZipFile styleZip;

    public ZipStyleProvider(int styleId, String packageName) {
        super(styleId, packageName);
        if (baseDir == null) {
            baseDir = App.getInstance().getFilesDir().toString();
        }
        try {
            InputStream inputStream;
            String content;
            this.styleZip = new ZipFile(getZipPath(packageName));
            ZipEntry entry = this.styleZip.getEntry("emoji_map.json");
            // Without emoji_map.json neither the config nor the colour map is read, leaving
            // version 1 and no map.
            if (entry != null) {
                inputStream = this.styleZip.getInputStream(entry);
                content = FileUtils.readFileContent(new InputStreamReader(inputStream));
                inputStream.close();
                this.emojiMap = new JSONObject(content);
                entry = this.styleZip.getEntry("config.txt");
                if (entry != null) {
                    inputStream = this.styleZip.getInputStream(entry);
                    content = FileUtils.readFileContent(new InputStreamReader(inputStream));
                    inputStream.close();
                    // config.txt must be a JSON object with an integer "version"; otherwise getInt
                    // throws, the catch below runs and the colour map is never read.
                    this.version = new JSONObject(content).getInt("version");
                }
                entry = this.styleZip.getEntry("emoji_color_map.json");
                if (entry != null) {
                    inputStream = this.styleZip.getInputStream(entry);
                    content = FileUtils.readFileContent(new InputStreamReader(inputStream));
                    inputStream.close();
                    EmojiPickerData.getInstance().data = new JSONObject(content);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final Drawable getEmojiDrawable(String name) {
        Drawable drawable = null;
        if (this.styleZip != null && this.emojiMap != null && this.emojiMap.has(name)) {
            drawable = loadZipDrawable(this.styleZip, this.emojiMap.optString(name));
        }
        // Falls back to the base loader when there is no zip, no map entry, or the zip entry
        // yields no drawable.
        return drawable != null ? drawable : loadEmojiDrawable(name);
    }

    @Override
    public final boolean hasEmoji(String name) {
        // A map hit gives true; otherwise the base containsEmoji decides.
        return (this.emojiMap == null || !this.emojiMap.has(name)) ? containsEmoji(name) : true;
    }

    public static String getZipPath(String packageName) {
        if (baseDir == null) {
            baseDir = App.getInstance().getFilesDir().toString();
        }
        // For example, baseDir "/x/files" and packageName "pack.zip" give "/x/files/pack.zip".
        return baseDir + "/" + packageName;
    }

    @Override
    public final boolean isReady() {
        // Example: a config version of 2 makes the style ready; the default 1 does not.
        return this.version > 1;
    }
}
