/*
 * Fetches and downloads the emoji skin zip in the background until one download succeeds.
 * checkAndDownloadZip returns early in three cases: the preference says the zip is already
 * present, the network type is not 1, or a fetch is already running. Otherwise a worker thread
 * asks the server for the zip link and its MD5, then downloads the zip into the emojiSkin path
 * with MD5 checking. DownloadSuccessCallback later reads startTimeMillis and downloadCount, sets
 * the preference and resets the count.
 */
package com.baidu.simeji.inputview.convenient.emoji;

import com.baidu.simeji.App;
import com.baidu.alredor.ServerConfig;
import com.baidu.simeji.common.data.impl.fetchers.ServerJsonConverter;
import com.baidu.simeji.common.data.impl.fetchers.UrlFetcher;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.DebugLog;
import com.baidu.alredor.inputview.convenient.emoji.EmojiPickerData;

import org.json.JSONException;
import org.json.JSONObject;

public final class EmojiResourceUpdater {
    static long startTimeMillis;
    static int downloadCount;
    /**
     * The flag is set before the worker is queued and cleared in the worker's finally block. Calls
     * that overlap return early while a fetch is in flight.
     */
    private static volatile boolean downloading = false;

    public static void init() {
    }

    public static void checkAndDownloadZip() {
        boolean hasDownloaded = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_has_download_one_color_zip", false);
        if (hasDownloaded) {
            return;
        }
        // only download on network type 1
        if (NetworkUtils.getNetworkType(App.getInstance()) != 1) {
            return;
        }
        if (downloading) {
            return;
        }
        downloading = true;
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the first attempt stamps the start time. The duration reported on
                    // success therefore covers every retry since then.
                    if (startTimeMillis == 0) {
                        startTimeMillis = System.currentTimeMillis();
                    }
                    String channelStr = App.getInstance().channel;
                    UrlFetcher urlFetcher = new UrlFetcher(ServerConfig.ApiUrls.emojiZipUrl +
                            "?app_version=449&channel=" + channelStr);
                    ServerJsonConverter converter = new ServerJsonConverter(urlFetcher);
                    String json = converter.fetch();
                    if (json == null) {
                        return;
                    }
                    String url = null;
                    String md5 = null;
                    try {
                        JSONObject jo = new JSONObject(json);
                        url = jo.optString("zip");
                        md5 = jo.optString("zip_md5");
                    } catch (JSONException e) {
                        DebugLog.e("EmojiResourceUpdateManager", e.toString());
                    }
                    // optString gives an empty string rather than null for a missing key. This
                    // return only happens when parsing threw before both fields were assigned.
                    if (url == null || md5 == null) {
                        return;
                    }
                    // Counts the attempts that reach the download step. The success callback
                    // reports this count and zeroes it.
                    downloadCount++;
                    DownloadSuccessCallback downloadCallback = new DownloadSuccessCallback();
                    NetworkUtils.DownloadInfo downloadInfo = new NetworkUtils.DownloadInfo(null, downloadCallback);
                    downloadInfo.checkMd5 = true;
                    downloadInfo.md5 = md5;
                    downloadInfo.path = EmojiPickerData.getFilePath("emojiSkin");
                    downloadInfo.link = url;
                    downloadInfo.local = url;
                    // Runs on the worker thread. Once it returns or throws, the finally block
                    // clears downloading, so a later call can try again.
                    NetworkUtils.syncDownload(downloadInfo);
                } finally {
                    downloading = false;
                }
            }
        });
    }
}
