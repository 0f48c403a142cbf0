/*
 * Loads the skin ranking list from the server as a JSON array. The constructor builds the request
 * URL from device, app and preference values. It then chains a URL fetcher, a server JSON
 * converter and a converter that pulls out the "list" array, and the inherited loader drives that
 * chain. A static helper starts an async download of one skin's zip into the gallery folder.
 */
package com.baidu.simeji.skins.data;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.baidu.simeji.App;
import com.baidu.alredor.ServerConfig;
import com.baidu.simeji.common.data.core.AbstractFetcherConverter;
import com.baidu.simeji.common.data.core.DataFetcher;
import com.baidu.simeji.common.data.impl.AbstractDataLoader;
import com.baidu.simeji.common.data.impl.fetchers.ServerJsonConverter;
import com.baidu.simeji.common.data.impl.fetchers.UrlFetcher;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkinListLoader extends AbstractDataLoader<JSONArray> {
    public static final String TAG = "com.baidu.simeji.skins.data.i";

    @SuppressWarnings({"unchecked", "rawtypes"})
    public SkinListLoader() {
        // Turns on the inherited loader's cache; it is set before the fetcher is installed.
        useCache = true;
        final Context context = App.getInstance();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        long current = System.currentTimeMillis();
        // Defaults to 0 when never stored, so the interval is the whole current time and isNewFlag
        // stays 0.
        long lastUpdate = AlredorMultiProcessPreference.getLongPreference(context, "key_update_time", 0L);
        int isNewFlag = 0;
        long updateInterval = current - lastUpdate;
        if (updateInterval < 259200000) {
            // key_update_time lies less than 3 days back
            isNewFlag = 1;
        }
        // Query values are appended as they are; a 1080x2340 screen adds
        // "&width=1080&height=2340". The t value comes from key_skin_update_time, a different key
        // from the one that decides newuser.
        String url = ServerConfig.ApiUrls.hotRankUrl;
        url = url
                + "?app_version=449"
                + "&system_version=" + Build.VERSION.SDK_INT
                + "&channel=" + App.getInstance().channel
                + "&width=" + dm.widthPixels
                + "&height=" + dm.heightPixels
                + "&country=" + Locale.getDefault().getCountry()
                + "&t=" + AlredorMultiProcessPreference.getLongPreference(App.getInstance(), "key_skin_update_time", 0L)
                + "&newuser=" + isNewFlag;
        // The innermost fetcher runs first: raw text from the URL passes through the server
        // converter, then ListJsonConverter reduces it to the array.
        setFetcher(new ListJsonConverter(new ServerJsonConverter(new UrlFetcher(url))));
    }

    /**
     * optString turns a missing "id" or "skin_url" into an empty string, so a skin without an id
     * is saved as "gallery/.zip".
     */
    public static void downloadSkinPackage(JSONObject skin, NetworkUtils.DownloadCallback callback) {
        NetworkUtils.DownloadInfo info = new NetworkUtils.DownloadInfo(null, callback);
        info.data = skin.optString("id");
        info.link = skin.optString("skin_url");
        String path = ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "gallery") + "/" + skin.optString("id") + ".zip";
        info.path = path;
        NetworkUtils.asyncDownload(info);
    }

    static final class ListJsonConverter extends AbstractFetcherConverter {
        @Override
        public final Object convert(Object rawData) {
            return parseSkinList((String) rawData);
        }

        private ListJsonConverter(DataFetcher<String> dataFetcher) {
            super(dataFetcher);
        }

        /**
         * Returns null for null input, for malformed JSON, or when the "list" key is missing,
         * since getJSONArray throws JSONException for an absent key.
         */
        private static JSONArray parseSkinList(String json) {
            if (json != null) {
                try {
                    return new JSONObject(json).getJSONArray("list");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}
