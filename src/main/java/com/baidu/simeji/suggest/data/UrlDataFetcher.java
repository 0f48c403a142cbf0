package com.baidu.simeji.suggest.data;

import com.baidu.simeji.common.data.core.DataFetcher;
import com.baidu.simeji.common.network.NetworkUtils;

public final class UrlDataFetcher implements DataFetcher {
    public String url;

    public UrlDataFetcher(String url) {
        this.url = url;
    }

    /**
     * Issues the request on every call. Nothing is cached here.
     */
    @Override
    public final Object fetch() {
        return NetworkUtils.get(this.url);
    }
}
