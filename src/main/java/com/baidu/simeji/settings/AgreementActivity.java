/*
 * Shows a bundled agreement page in a WebView. onCreate configures the view once and loads the
 * page through loadPage, and onNewIntent calls loadPage again so a reused instance reloads the
 * same page. The WebView client cancels any load that hits an SSL error instead of proceeding.
 */
package com.baidu.simeji.settings;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.simeji.base.BaseActivity;
import com.zalbetia.R;

public class AgreementActivity extends BaseActivity {

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        webView = (WebView) findViewById(R.id.agreement_webview);
        // Cancelling the handler stops the page load on every certificate error rather than
        // continuing past it.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        webView.getSettings().setSavePassword(false);
        // Only on API level 20 or lower are these three named interfaces removed from the WebView.
        if (Build.VERSION.SDK_INT <= 20) {
            webView.removeJavascriptInterface("searchBoxJavaBridge");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        loadPage("file:///android_asset/html/agreement");
    }

    private void loadPage(String url) {
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("file://")) {
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setJavaScriptEnabled(false);
        } else {
            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setJavaScriptEnabled(true);
        }
        webView.loadUrl(url);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadPage("file:///android_asset/html/agreement");
    }
}
