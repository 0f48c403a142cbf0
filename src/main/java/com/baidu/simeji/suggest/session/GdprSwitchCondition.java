/*
 * Request guard that passes only when the queried GDPR switch is Boolean true, an application
 * context exists, and BusinessData does not mark the app restricted. A switch that is off or null
 * is logged when debug logging is on.
 */
package com.baidu.simeji.suggest.session;

import android.app.Application;

import com.zalbetia.plutus.business.BusinessGlobals;
import com.zalbetia.plutus.business.data.BusinessData;
import com.zalbetia.plutus.business.data.sug.filter.RequestGuard;
import com.zalbetia.plutus.debug.log.DebugLogger;
import com.zalbetia.plutus.debug.log.LogMessage;
import com.zalbetia.plutus.debug.log.LogTag;

public final class GdprSwitchCondition implements RequestGuard {
    @Override
    public final boolean accept(Object... args) {
        Object gdprSwitch = BusinessData.query(
                "plutus_order_get_gdpr_switch", new Object[0]);
        // gdpr开关为true才进行接下来的判断，否则就拦截
        if (gdprSwitch != null && (Boolean) gdprSwitch) {
            Application app = BusinessGlobals.application;
            if (app == null) {
                return false;
            }
            return !BusinessData.isRestricted(app);
        } else if (DebugLogger.isEnabled()) {
            DebugLogger.log(
                    LogTag.REQUEST, LogMessage.GDPR_SWITCH_OFF, new Object[0]);
        }
        return false;
    }
}
