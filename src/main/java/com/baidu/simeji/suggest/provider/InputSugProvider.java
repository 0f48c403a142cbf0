/*
 * Suggestion provider for typed input. Its URLs start from UrlConfig.INPUT_SUG, and getType 1002
 * makes SugProvider's request reports pass false for their 1001 check.
 */
package com.baidu.simeji.suggest.provider;

import com.zalbetia.plutus.business.UrlConfig;
import com.zalbetia.plutus.business.data.sug.model.SugItem;
import com.zalbetia.plutus.debug.log.DebugLogger;
import com.zalbetia.plutus.debug.log.LogMessage;
import com.zalbetia.plutus.debug.log.LogTag;

import java.util.List;

public final class InputSugProvider extends NetworkSugProvider {

    @Override
    protected final String getBaseUrl() {
        return UrlConfig.getUrl(UrlConfig.INPUT_SUG);
    }

    @Override
    public final void dispatchData(List<SugItem> list) {
        super.dispatchData(list);
        if (DebugLogger.isEnabled()) {
            // Tests the list from before filtering, so the log fires only for a null or empty
            // response, not for items the parent dropped.
            if (list == null || list.size() == 0) {
                DebugLogger.log(
                        LogTag.SUG, LogMessage.EMPTY_RESULT, "输入");
            }
        }
    }

    @Override
    protected final int getType() {
        return 1002;
    }
}
