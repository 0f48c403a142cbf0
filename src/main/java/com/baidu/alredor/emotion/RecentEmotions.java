/*
 * Keeps the list of recently used emoticons in a lazily created singleton. The list is loaded from
 * a preference string, with a fixed default list as the fallback, and is stored as a JSON object
 * keyed by position: "0", "1" and so on. moveToFront reorders entries in memory and marks the list
 * changed. save writes it back only when something changed, and getRecent returns a copy.
 */
package com.baidu.alredor.emotion;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.simeji.preferences.AlredorPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentEmotions {
    private static final String[] defaultEmotions = new String[]{
            "<3", ":)", ":(", ":D", ":O", ":P", "^_^", "(^-^)", "(T^T)",
            "❤", "♡", "♥", "★", "☆", "♪", "●", "○", "♀", "■", "□", "♂"
    };
    private static volatile RecentEmotions instance = null;
    private Context context;
    private List<String> recentEmotions;
    private boolean changed;

    /**
     * Uses double-checked locking on a volatile field. It keeps the application context rather
     * than the context passed in.
     */
    public static RecentEmotions getInstance(Context context) {
        if (instance == null) {
            synchronized (RecentEmotions.class) {
                if (instance == null) {
                    instance = new RecentEmotions(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private RecentEmotions(Context c) {
        this.context = c;
        loadRecent(c);
    }

    private void loadRecent(Context c) {
        String recent = AlredorPreference.getStringPreference(c, "key_recently_used_emotion", "");
        if (TextUtils.isEmpty(recent)) {
            recentEmotions = new ArrayList<>(Arrays.asList(defaultEmotions));
            return;
        }

        try {
            JSONObject json = new JSONObject(recent);
            recentEmotions = new ArrayList<>();
            // Reads exactly as many keys as the default list holds, which is 21. A missing key
            // throws, and then the whole list falls back to the defaults.
            for (int i = 0; i < defaultEmotions.length; i++) {
                recentEmotions.add(json.getString(String.valueOf(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            recentEmotions = new ArrayList<>(Arrays.asList(defaultEmotions));
        }
    }

    /**
     * Only an emoticon already in the list moves. Index 0 or an unknown emoticon (-1) leaves the
     * list unchanged, so its size stays fixed. Example: moving the item at index 3 shifts the
     * items at 0 to 2 down by one.
     */
    public final synchronized void moveToFront(String emotion) {
        int index = recentEmotions.indexOf(emotion);
        if (index > 0) {
            recentEmotions.remove(index);
            recentEmotions.add(0, emotion);
            changed = true;
        }
    }

    /**
     * changed is cleared only after a successful write, so after a JSON failure the changes are
     * still pending for the next save.
     */
    public final synchronized void save() {
        if (!changed) {
            return;
        }

        try {
            JSONObject json = new JSONObject();
            for (int i = 0; i < recentEmotions.size(); i++) {
                json.put(String.valueOf(i), recentEmotions.get(i));
            }
            AlredorPreference.saveStringPreference(context, "key_recently_used_emotion", json.toString());
            changed = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final List<String> getRecent() {
        return new ArrayList<>(recentEmotions);
    }

}
