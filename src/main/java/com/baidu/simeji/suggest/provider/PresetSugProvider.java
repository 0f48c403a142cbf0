/*
 * Suggestion provider for the preset endpoint, built from UrlConfig.PRESET_SUG. It is the type
 * 1001 provider and supplies a cache to SugProvider.refresh.
 */
package com.baidu.simeji.suggest.provider;

import com.baidu.alredor.sugcache.SugCacheManager;
import com.zalbetia.plutus.business.UrlConfig;
import com.zalbetia.plutus.business.data.sug.model.SugItem;
import com.zalbetia.plutus.debug.log.DebugLogger;
import com.zalbetia.plutus.debug.log.LogMessage;
import com.zalbetia.plutus.debug.log.LogTag;

import java.util.List;

public final class PresetSugProvider extends NetworkSugProvider {

    /**
     * Static, so all instances share one cache. Because getCache returns it, refresh tries a
     * cached list first and saves fetched results.
     */
    private static SugCacheManager cache = new SugCacheManager();

    public static void init() {
    }

    @Override
    public final void dispatchData(List<SugItem> list) {
        super.dispatchData(list);
        if (DebugLogger.isEnabled()) {
            if (list == null || list.size() == 0) {
                DebugLogger.log(
                        LogTag.SUG, LogMessage.EMPTY_RESULT, "预置");
            }
        }
    }

    @Override
    protected final int getType() {
        return 1001;
    }

    @Override
    public final SugCacheManager getCache() {
        return cache;
    }

    @Override
    protected final String getBaseUrl() {
        return UrlConfig.getUrl(UrlConfig.PRESET_SUG);
    }
}
