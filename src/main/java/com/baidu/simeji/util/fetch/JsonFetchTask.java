/*
 * Fetches JSON from a URL through a UrlFetcher wrapped in a ServerJsonConverter, then hands the
 * result to a FetchCallback. The blocking fetch runs on whatever thread executes run, while the
 * callback is always posted to the main looper.
 */
package com.baidu.simeji.util.fetch;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.simeji.common.data.impl.fetchers.ServerJsonConverter;
import com.baidu.simeji.common.data.impl.fetchers.UrlFetcher;
import com.baidu.simeji.widget.BaseRunnable;

public final class JsonFetchTask extends BaseRunnable {

    /**
     * Shared by every task and bound to the main looper, so posted callbacks run there whichever
     * worker thread ran the fetch.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public String url;

    private FetchCallback callback;

    public JsonFetchTask(String url, FetchCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public final void run() {
        UrlFetcher fetcher = new UrlFetcher(url);
        ServerJsonConverter converter = new ServerJsonConverter(fetcher);
        final String json = converter.fetch();

        // callback返回UI线程
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Null and empty strings both count as failure, and onFailure is passed null.
                if (TextUtils.isEmpty(json)) {
                    callback.onFailure(null);
                } else {
                    callback.onSuccess(json);
                }
            }
        });
    }
}
