/*
 * Static helpers that keep ranking data in multi-process SharedPreferences, with every write going
 * through apply. Local word lists are a JSON array under local_words in a preferences file named
 * by the caller. Liked ids are one pipe-separated string under key_emoji_list in
 * dic_ranking_shard_file. savePreferenceString writes any string key into the
 * ranking_emoji_local_word_newver_pref file.
 */
package com.baidu.simeji.ranking.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.alredor.util.DebugLog;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores local words in preferences keyed as "local_words".
 */
public final class RankingStorage {
    /**
     * Return a list of the local words from the named preferences. Return null on failure.
     */
    public static LinkedList<DicRankingData> loadLocalWords(Context context, String keyName) {
        SharedPreferences preferences = context.getSharedPreferences(keyName, Context.MODE_MULTI_PROCESS);
        String stored = preferences.getString("local_words", "");
        // No stored words gives null, not an empty list, so callers must check for null.
        if (null == stored || stored.equals("")) {
            return null;
        }

        try {
            JSONArray array = new JSONArray(stored);
            int len = array.length();
            LinkedList<DicRankingData> symbols = new LinkedList<>();
            Gson gson = new Gson();
            for (int i = 0; i < len; i++) {
                JSONObject item = (JSONObject) array.get(i);
                String json = item.toString();
                symbols.add(gson.fromJson(json, DicRankingData.class));
            }
            return symbols;
        } catch (Throwable e) {
            // Any parse failure, including a non-object element, also yields null, which callers
            // cannot tell apart from no data.
            return null;
        }
    }

    /**
     * Save all the local words, under persistent storage with specified key.
     * 
     * @param localWords the local words to save
     */
    public static void saveLocalWords(final Context context, List<DicRankingData> localWords, String keyName) {
        SharedPreferences preferences = context.getSharedPreferences(keyName, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();

        JSONArray array = new JSONArray();
        if (localWords != null) {
            Gson gson = new Gson();
            for (DicRankingData candidate : localWords) {
                try {
                    String candidateJson = gson.toJson(candidate);
                    array.put(new JSONObject(candidateJson));
                } catch (Exception e) {
                    DebugLog.e(e.toString());
                }
            }
        }

        // An empty or null list is written as an empty string, which loadLocalWords turns back
        // into null.
        String json = (array.length() == 0) ? "" : array.toString();
        editor.putString("local_words", json).apply();
    }

    /**
     * Return the set of liked symbols.
     */
    public static Set<String> loadLikedIds(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("dic_ranking_shard_file",
                Context.MODE_MULTI_PROCESS);
        String stored = preferences.getString("key_emoji_list", "");
        Set<String> set = null;
        if (stored.length() > 0) {
            // Splitting "a|b|" gives a and b, since String.split drops trailing empty strings; an
            // empty segment, such as the middle of "a||b", is skipped below.
            String[] list = stored.split("\\|");
            set = new HashSet<>();
            for (String sortStr : list) {
                if (sortStr.length() > 0) {
                    set.add(sortStr);
                }
            }
        }
        // Null when the stored string is empty, while a string of only separators such as "||"
        // gives an empty set instead.
        return set;
    }

    /**
     * Save the liked symbols set into preferences.
     */
    public static void saveLikedIds(Context context, Set<String> ids) {
        SharedPreferences preferences = context.getSharedPreferences("dic_ranking_shard_file",
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        String joined = "";
        if (null != ids && !ids.isEmpty()) {
            Object[] list = ids.toArray();
            for (Object listStr : list) {
                // Each id is followed by a pipe, so {x, y} becomes "x|y|" in the set's iteration
                // order; a null or empty set stores an empty string.
                joined += (listStr.toString() + "|");
            }
        }

        editor.putString("key_emoji_list", joined).apply();
    }

    /**
     * The file is always ranking_emoji_local_word_newver_pref; only the key varies.
     */
    public static void savePreferenceString(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("ranking_emoji_local_word_newver_pref",
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value).apply();
    }
}
