/*
 * Fetches suggestions with a blocking GET: fetch delegates to request, which calls
 * NetworkUtils.get with url.
 */
package com.zalbetia.plutus.business.data.sug;

import com.baidu.simeji.common.data.core.DataFetcher;
import com.baidu.simeji.common.network.NetworkUtils;

public final class SugFetcher implements DataFetcher {

    public String query;
    public String url;

    public SugFetcher(String query) {
        this.query = query;
        // url starts as the query itself and may be reassigned before fetching.
        this.url = query;
    }

    @Override
    public Object fetch() {
        return request();
    }

    public String request() {
        return NetworkUtils.get(url);
    }
}
