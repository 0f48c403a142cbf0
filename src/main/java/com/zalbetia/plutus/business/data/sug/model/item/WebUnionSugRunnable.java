/*
 * Task that reports one of two event codes, depending on whether a proxy is active. It then sends
 * the wrapped suggestion's SugItem through SugClientTracker, except in the proxy case when a
 * multi-process preference switch blocks the send.
 */
package com.zalbetia.plutus.business.data.sug.model.item;

import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.zalbetia.plutus.business.BusinessGlobals;
import com.zalbetia.plutus.business.data.BusinessData;
import com.zalbetia.plutus.business.data.sug.InputConnectionHelper;
import com.zalbetia.plutus.business.data.sug.track.SugTrackSession;
import com.zalbetia.plutus.business.data.sug.track.SugClientTracker;

public final class WebUnionSugRunnable implements Runnable {

    final WebUnionSug sug;

    public WebUnionSugRunnable(WebUnionSug sug) {
        this.sug = sug;
    }

    @Override
    public final void run() {
        if (InputConnectionHelper.isProxyActive()) {
            BusinessData.reportEvent(120036, null);
            // The preference defaults to 0, so the send is skipped only when the stored value is
            // exactly 1.
            int enableSwitch = AlredorMultiProcessPreference.getIntPreference(BusinessGlobals.application,
                    "sug_cfg_proxy_intercept_switch", 0);
            if (enableSwitch == 1) {
                return;
            }
        } else {
            BusinessData.reportEvent(120037, null);
        }
        // The object is built and dropped at once; any effect comes from its constructor alone.
        new SugTrackSession();
        // sug.info stays null if the suggestion was never parsed.
        new SugClientTracker(BusinessGlobals.application, sug.info, false).send();
    }
}
