/*
 * Appends page, app-version, SDK-level and device query parameters to a base URL and runs a JSON
 * fetch for it on the shared worker pool.
 */
package com.baidu.simeji.ranking.model.api;

import android.os.Build;

import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.util.fetch.FetchCallback;
import com.baidu.simeji.util.fetch.JsonFetchTask;

/**
 * Util class to build specific http url
 */
public final class PageLoader {

    public static void loadPage(int pageIndex, String url, FetchCallback fetchCallback) {
        StringBuffer sb = new StringBuffer();
        // No separator is added, so the URL must already end in "?" or "&", as the list URLs in
        // RankingUrls do.
        sb.append(url)
                .append("page=").append(pageIndex)
                .append("&app_version=").append(449)
                .append("&system_version=").append(Build.VERSION.SDK_INT)
                .append("&device=android");

        WorkerThreadPool.getInstance().execute(new JsonFetchTask(sb.toString(), fetchCallback));
    }
}
