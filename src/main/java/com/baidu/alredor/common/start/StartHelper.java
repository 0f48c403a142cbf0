/*
 * Central activity launcher. It adds NEW_TASK when the context is not an Activity, lets a global
 * interceptor claim the start, runs an optional callback, then starts the activity. Any exception
 * becomes a false result. When DebugLog.DEBUG is set, each attempt is logged with the source
 * class, the target component and the outcome.
 */
package com.baidu.alredor.common.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baidu.alredor.util.DebugLog;

public final class StartHelper {

    /**
     * Shared static hook checked on every start; null means no interception.
     */
    public static StartInterceptor interceptor;

    public static boolean start(Context context, Intent target, Runnable callback) {
        boolean success = false;
        try {
            // Starting an activity from a non-Activity context requires NEW_TASK.
            if (!(context instanceof Activity)) {
                target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            if (interceptor != null) {
                InterceptResult result = new InterceptResult();
                boolean intercepted = interceptor.intercept(context, result);
                if (intercepted) {
                    // When the interceptor claims the start, neither the callback nor
                    // startActivity runs.
                    success = result.success;
                    return success;
                }
            }

            // The callback runs before startActivity, so it has already run when the start then
            // throws.
            if (callback != null) {
                callback.run();
            }
            context.startActivity(target);
            success = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (DebugLog.DEBUG) {
                final String format = "%s start activity:%s %s";
                final String sourceClass = context.getClass().getName();
                // A target with no component is logged as null, through String.valueOf.
                final String targetClass = String.valueOf(target.getComponent());
                final String result = success ? "success" : "failed!";
                final String message = String.format(format, sourceClass, targetClass, result);
                DebugLog.d("StartHelper", message);
            }
        }
    }

    public interface StartInterceptor {
        boolean intercept(Context context, StartHelper.InterceptResult result);
    }

    /**
     * success defaults to false, so an interceptor that claims a start without setting it
     * makes start() return false.
     */
    public static final class InterceptResult {
        boolean success;
    }
}
