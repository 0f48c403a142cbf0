/*
 * Blocks a start and reports failure when both MonkeyBarrier.isContainerBarrier() and
 * ProcessUtils.isCurrentProcess(context, null) return true; otherwise it returns false and
 * StartHelper goes on with the start.
 */
package com.baidu.alredor.common.start;

import android.content.Context;

import com.baidu.alredor.common.util.ProcessUtils;
import com.baidu.alredor.debug.MonkeyBarrier;

public final class StartInterceptorImpl implements StartHelper.StartInterceptor {

    @Override
    public boolean intercept(Context context, StartHelper.InterceptResult result) {
        if (MonkeyBarrier.isContainerBarrier()) {
            if (ProcessUtils.isCurrentProcess(context, null)) {
                result.success = false;
                return true;
            }

        }
        return false;
    }
}
