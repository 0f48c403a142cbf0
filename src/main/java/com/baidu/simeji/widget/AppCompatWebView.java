/*
 * WebView subclass whose constructors all apply the same settings. File access is off. Cross
 * access from file URLs is off on Jelly Bean and later. Three built-in JavaScript interfaces are
 * removed on KitKat Watch and earlier. Password saving is off, and mixed content is set to never
 * allowed.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Method;

public class AppCompatWebView extends WebView {
    public static final int MIXED_CONTENT_ALWAYS_ALLOW = 0;

    public AppCompatWebView(final Context context) {
        super(context);
        init();
    }

    public AppCompatWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppCompatWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // One try block covers every step, so the first exception skips all later settings and is
        // only printed.
        try {
            getSettings().setAllowFileAccess(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getSettings().setAllowUniversalAccessFromFileURLs(false);
                getSettings().setAllowFileAccessFromFileURLs(false);
            }
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) { // 野蛮的补丁
                removeJavascriptInterface("searchBoxJavaBridge_");
                removeJavascriptInterface("accessibility");
                removeJavascriptInterface("accessibilityTraversal");
            }
            getSettings().setSavePassword(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//Android L
                getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            } else {
                // Below Lollipop the method is looked up by reflection. Where it doesn't exist,
                // getMethod throws NoSuchMethodException and the catch below takes it.
                Method setMixedContentModeMethod = WebSettings.class.getMethod("setMixedContentMode", int.class);
                if (setMixedContentModeMethod != null) {
                    setMixedContentModeMethod.invoke(getSettings(), WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
