/*
 * Keeps a device-wide set of emojis to hide, read once from a JSON asset on the first construction
 * of any scene. The constructor also sets the shared sdkVersion and styleType from the build's
 * manufacturer, model and SDK level before that load runs, so subclasses reading those statics
 * after super() see them filled. Only the chosen style is per instance; the removed set and device
 * values are shared by every scene.
 */
package com.baidu.alredor.inputview.convenient.emoji.filter;

import android.content.Context;
import android.os.Build;

import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.inputview.convenient.emoji.source.EmojiStyle;
import com.baidu.alredor.util.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class AbstractFilterScene implements FilterScene {

    /**
     * Holds Build.VERSION.SDK_INT once the first constructor has run; 0 before then.
     */
    protected static int sdkVersion;

    /**
     * Device style code picked in the constructor; stays 1 when no manufacturer branch matches.
     */
    protected static int styleType = 1;

    /**
     * Null until the first load, then a set that stays non-null even if reading fails, so later
     * constructors skip both detection and loading.
     */
    protected static Set<String> removedEmojis;

    protected EmojiStyle currentStyle;

    public AbstractFilterScene(Context context) {
        // Device detection sits under the same null test, so it runs only while the set is unset;
        // loadRemovedEmojis rechecks under a class lock if two constructors race here.
        if (removedEmojis == null) {
            sdkVersion = Build.VERSION.SDK_INT;
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            String model = Build.MODEL.toLowerCase();
            if (DebugLog.DEBUG) {
                DebugLog.d("AbstractFilterScene", manufacturer + ":" + model);
            }
            // Manufacturer and model were lower-cased, so these substring tests ignore case. In
            // this first branch, SDK 22 or lower, or a model without the tested word, gives 2;
            // e.g. SDK 23 with that word in the model gives 1.
            if (manufacturer.contains("huawei")) {
                if (sdkVersion <= 22 || !model.contains("nexus")) {
                    styleType = 2;
                } else {
                    styleType = 1;
                }
            } else if (manufacturer.contains("samsung")) {
                styleType = 3;
            } else if (manufacturer.contains("lg")) {
                // For this manufacturer SDK above 22 gives 1 and 22 or lower gives 4; any other
                // manufacturer leaves the prior value.
                if (sdkVersion > 22) {
                    styleType = 1;
                } else {
                    styleType = 4;
                }
            }
            loadRemovedEmojis(context);
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isEmojiRemoved(String emoji) {
        // False while the set is still null, so nothing is hidden before the asset has been read.
        return removedEmojis != null && removedEmojis.contains(emoji);
    }

    /**
     * The set is created before the asset is opened, so a failed open or parse leaves it empty
     * rather than null and no later call retries.
     */
    private static void loadRemovedEmojis(Context context) {
        synchronized (AbstractFilterScene.class) {
            if (removedEmojis == null) {
                removedEmojis = new HashSet<>();
                InputStream stream = null;
                try {
                    stream = context.getAssets().open("emoji/RemoveEmojis.json");
                    String json = FileUtils.readFileContent(new InputStreamReader(stream));
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        removedEmojis.add(array.optString(i));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Closes the stream whether reading succeeded or not.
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

    @Override
    public final EmojiStyle getCurrentStyle() {
        return currentStyle;
    }

    @Override
    public final void setCurrentStyle(EmojiStyle currentStyle) {
        this.currentStyle = currentStyle;
    }
}
