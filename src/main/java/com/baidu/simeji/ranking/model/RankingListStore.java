/*
 * Keeps a list of ranking entries as a JSON array in the alredor_symbol_list preferences, under a
 * key chosen by each subclass. Every public call reloads mItems from preferences first, and each
 * change writes the whole list back, so edits made by another process since the last call are
 * picked up rather than overwritten by stale memory. New entries go to the front, and the list is
 * trimmed to 200 entries, with the dropped entry announced by a broadcast.
 */
package com.baidu.simeji.ranking.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.baidu.simeji.App;
import com.baidu.alredor.util.DebugLog;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provides list storage functionality for Ranking lists.
 */
public class RankingListStore {

    protected ArrayList<DicRankingData> mItems = null;
    protected String mKey = null;

    public RankingListStore(String key) {
        mKey = key;
    }

    /**
     * Returns the live mItems list, which the next load from preferences replaces.
     */
    public final ArrayList<DicRankingData> getItems(Context context) {
        // load from persistent store every time to ensure we pick up changes immediately
        loadFromPrefs(context);

        return mItems;
    }

    public final void addOrUpdate(Context context, DicRankingData item) {
        // reload from storage

        loadFromPrefs(context);
        // Matching uses DicRankingData.equals, so an entry with the same guid or id is replaced in
        // place and keeps its position; a new entry becomes the first item.
        if (mItems.contains(item)) {
            mItems.set(mItems.indexOf(item), item);
        } else {
            mItems.add(0, item);
        }
        // Only an add can push the list past 200. With 200 stored, adding a new entry gives 201,
        // and index 200, the oldest, is dropped. An update keeps the size, so nothing is trimmed.
        if (mItems.size() > 200) {
            DicRankingData removeItem = mItems.remove(200);
            String id = removeItem.mId;
            String candidate = removeItem.mCandidate;
            Intent remoteIntent = new Intent();
            remoteIntent.setAction("alredor.action.delete.word");
            Bundle data = new Bundle();
            // The delete broadcast is sent only when both id and candidate are non-empty;
            // otherwise the entry is dropped without notice.
            if (id != null && !id.equals("") && candidate != null && !candidate.equals("")) {
                data.putString("mId", id);
                data.putString("candidate", candidate);
                remoteIntent.putExtras(data);
                App.getInstance().sendBroadcast(remoteIntent);
            }
        }

        // generate string, stash to prefs
        saveToPrefs(context);
    }

    public final void removeItem(Context context, DicRankingData item) {
        // reload from storage
        loadFromPrefs(context);

        mItems.remove(item);

        // generate string, stash to prefs
        saveToPrefs(context);
    }

    /**
     * Save all the items back into the "alredor_symbol_list" preferences under the store's key.
     */
    private void saveToPrefs(Context context) {
        if (null == mItems) {
            return;
        }
        JSONArray array = new JSONArray();
        int size = mItems.size();
        Gson gson = new Gson();
        for (int i = 0; i < size; i++) {
            DicRankingData candidate = mItems.get(i);
            try {
                String candidateJson = gson.toJson(candidate);
                array.put(new JSONObject(candidateJson));
            } catch (Exception e) {
                DebugLog.e(e.toString());
            }
        }

        SharedPreferences preferences = context.getSharedPreferences("alredor_symbol_list",
                Context.MODE_MULTI_PROCESS);
        // An empty list removes the key. The next load then parses an empty string, throws, and
        // falls back to an empty list.
        if (array.length() > 0) {
            String json = array.toString();
            preferences.edit().putString(mKey, json).apply();
        } else {
            preferences.edit().remove(mKey).apply();
        }
    }

    /**
     * Load the item list from the store, generating a new empty list if necessary.
     */
    private void loadFromPrefs(Context context) {

        SharedPreferences preferences = context.getSharedPreferences("alredor_symbol_list",
                Context.MODE_MULTI_PROCESS);
        String stored = preferences.getString(mKey, "");

        try {
            JSONArray array = new JSONArray(stored);
            int len = array.length();
            ArrayList<DicRankingData> symbols = new ArrayList<>(len);
            Gson gson = new Gson();
            for (int i = 0; i < len; i++) {
                JSONObject item = (JSONObject) array.get(i);
                String json = item.toString();
                symbols.add(gson.fromJson(json, DicRankingData.class));
            }
            mItems = symbols;
        } catch (Throwable e) {
            mItems = new ArrayList<>(); // Best bet, reset to empty if anything goes wrong.
        }
    }
}
