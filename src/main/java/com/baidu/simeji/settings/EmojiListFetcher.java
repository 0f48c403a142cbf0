/*
 * Fetches the emoji list JSON from the server URL, with a fixed app_version query appended, and
 * stores its "list" array on the activity's emojiList field.
 */
package com.baidu.simeji.settings;

import android.text.TextUtils;

import com.baidu.alredor.ServerConfig;
import com.baidu.simeji.common.data.impl.fetchers.ServerJsonConverter;
import com.baidu.simeji.common.data.impl.fetchers.UrlFetcher;
import com.baidu.alredor.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

final class EmojiListFetcher implements Runnable {
    final EmojiStyleSettingActivity activity;

    EmojiListFetcher(EmojiStyleSettingActivity emojiStyleSettingActivity) {
    this.activity = emojiStyleSettingActivity;
}

    public final void run() {
        String json = new ServerJsonConverter(new UrlFetcher(ServerConfig.ApiUrls.emojiListUrl + "app_version=449")).fetch();
        // An empty response leaves emojiList untouched. A missing "list" key sets it to null
        // through optJSONArray, and a parse error is only logged.
        if (!TextUtils.isEmpty(json)) {
            try {
                this.activity.emojiList = new JSONObject(json).optJSONArray("list");
            } catch (JSONException e) {
                DebugLog.d("EmojiStyleSettingActivity", e.toString());
            }
        }
    }

}
