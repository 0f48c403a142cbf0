/*
 * Builds GIF list URLs from server config and hands each to the shared worker pool as a
 * JsonFetchTask. Neither method returns data; results come only through the callback passed to the
 * task.
 */
package com.baidu.simeji.inputview.convenient.gif.data;

import com.android.inputmethod.latin.utils.LocaleLayoutUtils;
import com.baidu.simeji.App;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.alredor.ServerConfig;
import com.baidu.simeji.util.fetch.FetchCallback;
import com.baidu.simeji.util.fetch.JsonFetchTask;

/**
 * gif相关的网络请求
 * 不缓存
 */
public final class GifRequester {

    /**
     * 获取热门gif
     */
    public static void fetchGifs(String pageToken, FetchCallback callback) {
        // The page token is appended as the offset parameter, so the configured URL must already
        // contain a query string.
        String url = ServerConfig.ApiUrls.trendingGifUrl + "&offset=" + pageToken;
        WorkerThreadPool.getInstance().execute(new JsonFetchTask(url, callback));
    }

    /**
     * 搜索gif
     */
    public static void searchGifs(String keyword, String pageToken, FetchCallback callback) {
        WorkerThreadPool pool = WorkerThreadPool.getInstance();
        App.getInstance();
        // The keyword is inserted as given, right after searchGifUrl, followed by offset and the
        // dictionary language as lang.
        pool.execute(new JsonFetchTask(ServerConfig.ApiUrls.searchGifUrl
                + keyword + "&offset=" + pageToken + "&lang=" + LocaleLayoutUtils.getDictionaryLanguage(), callback));
    }
}
