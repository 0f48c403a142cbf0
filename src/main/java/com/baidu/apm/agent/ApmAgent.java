/*
 * Keeps process-wide static state: the application context, a callback, and sampling and reporting
 * flags; init stores these and resets both flags to false.
 */
package com.baidu.apm.agent;

import android.content.Context;

import java.util.HashSet;

public final class ApmAgent {

    private static Callback listener;
    private static HashSet<String> sentKeys = new HashSet<>();

    public static boolean isEnabled;
    public static Context appContext;
    public static boolean isSampling;
    public static boolean isReporting;

    public static void init(Context appContext, Callback listener) {
        // Holding the application context keeps a short-lived context such as an Activity from
        // being pinned by this static field.
        ApmAgent.appContext = appContext.getApplicationContext();
        ApmAgent.isSampling = false;
        ApmAgent.isReporting = false;
        ApmAgent.listener = listener;
    }

    public interface Callback {}
}
