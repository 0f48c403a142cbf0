package com.zalbetia.plutus.websupport;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.zalbetia.plutus.business.BusinessGlobals;

import org.json.JSONObject;

/**
 * The web view of the page shown in the keyboard. The page's requests reach the handlers as JSON,
 * and their replies go back to the page's bridge function.
 */
public class PandoraWebView extends WebView {

    private static final String BRIDGE_CALLBACK = "javascript:window.PandoraBridge && window.PandoraBridge.onMessage(%s)";

    public PandoraWebView(Context context) {
        super(context);
    }

    public PandoraWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replies may come from worker threads; the page is called on the main thread.
     */
    public void sendMessage(JSONObject message) {
        final String script = String.format(BRIDGE_CALLBACK, message.toString());
        BusinessGlobals.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadUrl(script);
            }
        });
    }
}
