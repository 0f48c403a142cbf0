package com.baidu.simeji.common.data.impl.fetchers;

import com.baidu.simeji.common.data.core.DataFetcher;
import com.baidu.simeji.common.network.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the body of a url: a GET, or with method 1 a form POST of params. null on failure.
 */
public class UrlFetcher implements DataFetcher<String> {

    public static final int METHOD_GET = 0;

    public static final int METHOD_POST = 1;

    public String url;

    public int method = METHOD_GET;

    /** Seconds; 0 uses the shared client's timeouts. Only POST requests take it. */
    public int timeout;

    public Map<String, String> params;

    public UrlFetcher(String url) {
        this.url = url;
    }

    @Override
    public String fetch() {
        if (method == METHOD_POST) {
            Map<String, String> body = params != null ? params : new HashMap<String, String>();
            return NetworkUtils.post(url, body, timeout);
        }
        return NetworkUtils.get(url);
    }
}
