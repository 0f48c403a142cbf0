/*
 * Shows the privacy policy in a WebView and picks the page from the area country returned by
 * AreaUtils. For the US area it loads a remote page whose query carries the user id, AES-encrypted
 * and then Base64-encoded, together with app, device and locale details. Every other area gets a
 * page from the app's assets, chosen by region folder and device language. Remote pages load with
 * JavaScript on and file access off, and asset pages get the reverse.
 */
package com.baidu.alredor.settings;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.simeji.App;
import com.baidu.simeji.base.BaseActivity;
import com.baidu.alredor.common.util.AssetHelper;
import com.baidu.alredor.common.util.EncryptUtils;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.util.AreaUtils;
import com.baidu.alredor.util.DebugLog;
import com.zalbetia.R;

import java.io.File;
import java.util.Locale;

public class PrivacyActivity extends BaseActivity {
    private final String logTag = "PrivacyActivityTAG";
    private WebView webView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PrivacyActivity.class));
    }

    /**
     * NEW_TASK lets this start from a non-activity context, and CLEAR_TOP clears any activities
     * that sit above an existing instance.
     */
    public static void startClearTop(Context context) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_privacy);
        this.webView = (WebView) findViewById(R.id.privacy_webview);
        this.webView.setWebViewClient(new WebViewClient() {
            public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling the handler stops the load on any certificate error instead of
                // proceeding.
                sslErrorHandler.cancel();
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            public final boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsAlert(webView, url, message, jsResult);
            }
        });
        // Turns off the WebView's offer to store passwords entered in forms.
        this.webView.getSettings().setSavePassword(false);
        // On API 20 and below the platform WebView registers these script interfaces on its own,
        // so they are removed before any page loads.
        if (Build.VERSION.SDK_INT <= 20) {
            this.webView.removeJavascriptInterface("searchBoxJavaBridge");
            this.webView.removeJavascriptInterface("accessibility");
            this.webView.removeJavascriptInterface("accessibilityTraversal");
        }
        String userId = AlredorMultiProcessPreference.getUserId(App.getInstance());
        if (DebugLog.DEBUG) {
            DebugLog.e("PrivacyActivityTAG", "origin uuid: " + userId);
        }
        // The user id is AES-encrypted and then Base64-encoded before it goes into the query
        // string.
        byte[] encodedUserId = EncryptUtils.base64Encode(EncryptUtils.encryptAes(userId));
        String url = "uuid=" + new String(encodedUserId) + "&a_appver=" + 449 + "&a_pkg=" + App.getInstance().getPackageName() + "&a_device=" + "android" + "&channel=" + App.getInstance().channel + "&a_channel=" + App.getInstance().channel + "&a_sysver=" + Build.VERSION.SDK_INT + "&a_country=" + Locale.getDefault().getCountry() + "&a_newuser=" + (App.getInstance().installInfo.newUser ? 1 : 0);
        url = "https://www.app.example/page/privacy/vendor/privacy.html?" + url;
        if (DebugLog.DEBUG) {
            DebugLog.e("PrivacyActivityTAG", "privacy url: " + url);
        }
        String areaCountry = AreaUtils.getAreaCountry();
        // Only the US area loads the remote page; every other area falls through to
        // loadRegionPage.
        if (TextUtils.equals("US", areaCountry)) {
            if (!(this.webView == null || TextUtils.isEmpty(url))) {
                // The URL built above begins with the https prefix, so this load takes the
                // JavaScript-on, file-access-off branch.
                if (url.startsWith("file://")) {
                    this.webView.getSettings().setAllowFileAccess(true);
                    this.webView.getSettings().setJavaScriptEnabled(false);
                } else {
                    this.webView.getSettings().setAllowFileAccess(false);
                    this.webView.getSettings().setJavaScriptEnabled(true);
                }
                this.webView.loadUrl(url);
                return;
            }
            return;
        }
        loadRegionPage(areaCountry);
    }

    /**
     * Resolves an asset page for the region and the device language, then loads it with file
     * access on and JavaScript off.
     */
    private void loadRegionPage(String region) {
        String language = Locale.getDefault().getLanguage();
        String regionPath = "html/" + region;
        String pageUrl = "";
        if (DebugLog.DEBUG) {
            DebugLog.d("PrivacyActivityTAG", "region:" + region);
            DebugLog.d("PrivacyActivityTAG", "regionPath:" + regionPath);
        }
        // Prefer a language-specific page inside the region folder, then the region page
        if (AssetHelper.isFile(this, regionPath)) {
            pageUrl = regionPath + File.separator + language;
            if (DebugLog.DEBUG) {
                DebugLog.d("PrivacyActivityTAG", "languagePath:" + pageUrl);
            }
            if (AssetHelper.isFile(this, pageUrl)) {
                // Example: region DE with language de gives html/DE/de/privacy when that folder is
                // reported, and otherwise html/DE/privacy.
                pageUrl = "file:///android_asset/" + pageUrl + "/privacy";
            } else {
                pageUrl = "file:///android_asset/" + regionPath + "/privacy";
            }
        }
        // pageUrl is still empty when the region folder is not reported, so the generic
        // html/privacy asset is used.
        if (TextUtils.isEmpty(pageUrl)) {
            pageUrl = "file:///android_asset/html/privacy";
        }
        if (DebugLog.DEBUG) {
            DebugLog.d("PrivacyActivityTAG", "loadUrl:" + pageUrl);
        }
        if (!(this.webView == null || TextUtils.isEmpty(pageUrl))) {
            if (pageUrl.startsWith("file://")) {
                this.webView.getSettings().setAllowFileAccess(true);
                this.webView.getSettings().setJavaScriptEnabled(false);
            } else {
                this.webView.getSettings().setAllowFileAccess(false);
                this.webView.getSettings().setJavaScriptEnabled(true);
            }
            this.webView.loadUrl(pageUrl);
        }
    }

    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String areaCountry = AreaUtils.getAreaCountry();
        if (TextUtils.equals("US", areaCountry)) {
            loadRegionPage(areaCountry);
        }
    }
}
