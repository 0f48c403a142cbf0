/*
 * Keeps a short, most-recent-first list of search words in one string preference, joined by a
 * separator. addHistory reads the stored string, puts the new word first, appends up to three
 * older entries that differ from it, and writes the result back. getHistory splits the same string
 * and wraps each piece in a HistoryItem.
 */
package com.baidu.simeji.plutus.business.history;

import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.simeji.preferences.AlredorPreference;

import java.util.ArrayList;
import java.util.List;

public final class SharedPrefHistoryStore implements HistoryStore {
    /**
     * String.split treats this as a regex, but it holds no regex metacharacters, so it matches
     * literally.
     */
    private static String SEPARATOR = "//&//";

    public final class HistoryItem {
        public String word;
    }

    @Override
    public final void addHistory(String word) {
        if (!TextUtils.isEmpty(word)) {
            StringBuilder sb = new StringBuilder(word);
            String web_his = AlredorPreference.getStringPreference(App.getInstance(), "key_candidate_web_search_history_record", "");
            if (!TextUtils.isEmpty(web_his)) {
                String[] web_hisList = web_his.split(SEPARATOR);
                int len = web_hisList.length;
                int historyNum = 0;
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        int maxRecordSum = 3;
                        // Caps the result at four entries and drops an earlier copy of the new
                        // word. For example, stored a, b, c, d plus "b" saves b, a, c, d.
                        if (historyNum < maxRecordSum && !word.equals(web_hisList[i])) {
                            sb.append(SEPARATOR).append(web_hisList[i]);
                            historyNum++;
                        }
                    }
                }
            }
            AlredorPreference.saveStringPreference(
                    App.getInstance(),
                    "key_candidate_web_search_history_record", sb.toString());
        }
    }

    @Override
    public final List<Object> getHistory() {
        String web_his = AlredorPreference.getStringPreference(App.getInstance(), "key_candidate_web_search_history_record", "");
        // Stays null, not an empty list, when nothing is stored.
        List<Object> list = null;
        if (!TextUtils.isEmpty(web_his)) {
            String[] web_hisList = web_his.split(SEPARATOR);
            int len = web_hisList.length;
            list = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                HistoryItem historyItem = new HistoryItem();
                historyItem.word = web_hisList[i];
                list.add(historyItem);
            }
        }
        return list;
    }
}
