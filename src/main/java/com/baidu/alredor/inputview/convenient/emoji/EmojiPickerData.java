/*
 * Holds lookup data for emoji picking: a JSON object from keys to emoji arrays, an alias map read
 * from shared preferences, and a set of emojis hidden in one chat scene. The single instance loads
 * the aliases and the filter set the first time getInstance is called. data is public and nothing
 * in this class assigns it; while it is null, every lookup reports no match. Static helpers decide
 * whether skin tones apply, based on the current filter style, device tone support and the active
 * scene.
 */
package com.baidu.alredor.inputview.convenient.emoji;

import android.content.Context;

import com.baidu.simeji.App;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.StreamCloser;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.emoji.EmojiToneChecker;
import com.baidu.simeji.inputview.convenient.emoji.EmojiManager;
import com.baidu.alredor.inputview.convenient.emoji.filter.FilterScene;
import com.baidu.alredor.util.DebugLog;
import com.baidu.alredor.util.SceneMonitor;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiPickerData {
    private static final String TAG = "EmojiPicker";
    private static EmojiPickerData instance;
    public JSONObject data;
    /**
     * Maps a key to its alias; getAlias returns the key itself when there is no entry.
     */
    public Map<String, String> emojiAliases = new HashMap<>();
    /**
     * Emojis that hasEmoji reports as absent while SceneMonitor.isMessengerScene() is true.
     */
    private Set<String> filteredEmojis = new HashSet<>();

    private EmojiPickerData() {
        loadAliases();
        loadFilteredEmojis();
    }

    public static EmojiPickerData getInstance() {
        if (instance == null) {
            synchronized (EmojiPickerData.class) {
                if (instance == null) {
                    instance = new EmojiPickerData();
                }
            }
        }
        return instance;
    }

    /**
     * Returns an immutable empty list when data is null, and a new mutable list otherwise. That
     * list is empty for an unknown key; on a JSONException it holds the entries read before the
     * error.
     */
    public final List<String> getEmojisForKey(String key) {
        if (data == null) return Collections.emptyList();
        List<String> ret = new ArrayList<>();
        if (data.has(key)) {
            try {
                JSONArray array = data.getJSONArray(key);
                for (int i = 0; i < array.length(); i++) {
                    ret.add(array.getString(i));
                }
            } catch (JSONException e) {
                DebugLog.e(TAG, e.toString());
            }
        }
        return ret;
    }

    public final boolean hasEmoji(String emoji) {
        if (data == null) return false;
        // In that scene, filtered emojis count as absent even when data contains them.
        if (SceneMonitor.isMessengerScene() && filteredEmojis.contains(emoji))
            return false;
        return data.has(emoji);
    }

    public final String getAlias(String key) {
        if (emojiAliases.containsKey(key))
            return emojiAliases.get(key);
        return key;
    }

    public static boolean isEnabled() {
        FilterScene filterScene = EmojiManager.getInstance().filterScene;
        if (filterScene != null && filterScene.getCurrentStyle().isSkinToneEnabled()) {
            // All three conditions must hold: a filter style with skin tone enabled, tone support
            // on the device or the matching scene, and the translate view hidden.
            if ((EmojiToneChecker.getInstance().hasEmojiTone(App.getInstance()) || SceneMonitor.isWhatsAppScene()) && !InputViewSwitcher.getInstance().isTranslateVisible())
                return true;
        }
        return false;
    }

    /**
     * Whether skin tone modifiers can be shown at all; without it they are stripped from text.
     */
    public static boolean isSkinToneSupported() {
        return EmojiToneChecker.getInstance().hasEmojiTone(App.getInstance());
    }

    public static String getFilePath(String fileName) {
        // Builds a path under the app's private files directory without checking that the file
        // exists.
        return App.getInstance().getFilesDir().toString() + "/" + fileName;
    }

    /**
     * A missing asset or malformed JSON is only logged, leaving the set empty or partly filled.
     */
    private void loadFilteredEmojis() {
        InputStream is = null;
        try {
            is = App.getInstance().getAssets().open("emoji/MessengerSkinFilterEmoji.json");
            String jsonContent = FileUtils.readFileContent(new InputStreamReader(is));
            JSONArray array = new JSONArray(jsonContent);
            for (int i = 0; i < array.length(); i++) {
                filteredEmojis.add(array.optString(i));
            }
        } catch (JSONException e) {
            DebugLog.e(TAG, e.toString());
        } catch (IOException e) {
            DebugLog.e(TAG, e.toString());
        } finally {
            StreamCloser.close(is);
        }
    }

    private void loadAliases() {
        String jsonString = App.getInstance().getSharedPreferences("emoji_picker", Context.MODE_PRIVATE).getString("data", "");
        // If the stored text is not a JSON object, the constructor throws and the alias map stays
        // empty.
        try {
            JSONObject json = new JSONObject(jsonString);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                emojiAliases.put(key, json.optString(key));
            }
        } catch (JSONException e) {
            DebugLog.e(TAG, e.toString());
        }
    }
}
