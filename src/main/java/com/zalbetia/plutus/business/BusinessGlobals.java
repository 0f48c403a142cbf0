/*
 * Process-wide mutable state for the business module: version values, the host application, the
 * views in use and a tracker. Other classes read application directly, so it must be assigned
 * before they run.
 */
package com.zalbetia.plutus.business;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zalbetia.plutus.business.data.sug.track.SugTracker;
import com.zalbetia.plutus.websupport.PandoraWebView;

public final class BusinessGlobals {

    public static String sdkVersionName = "0.3.2.2";
    public static int protocolVersion = 6;

    public static boolean enabled = false;

    public static View anchorView = null;
    public static PandoraWebView webView = null;

    public static Application application = null;
    public static String sourceName = null;
    public static String extraInfo = "";

    /**
     * Posts work to the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static long lastTime = 0;

    public static SugTracker tracker = null;
}
