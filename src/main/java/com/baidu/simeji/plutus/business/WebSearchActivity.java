/*
 * Shows search results in a WebView sized to fill the screen above the keyboard area. onCreate
 * reads the word, engine color and URL parts from saved state or from launch extras, then computes
 * heights and builds a WebSearchPresenter with this view. The presenter field is filled only
 * through attachPresenter, and page events reach it from SearchWebViewClient. onStart tints the
 * progress bar and retry button with the engine color. A global layout listener tracks the
 * keyboard so suggestions are shown only while it is up. Leaving by any path other than back or
 * the mask makes onStop finish the activity.
 */
package com.baidu.simeji.plutus.business;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.plutus.business.adapter.WordInputAdapter;
import com.baidu.simeji.plutus.business.suggestion.SearchSug;
import com.baidu.simeji.plutus.business.offset.ScreenOffsetHelper;
import com.zalbetia.R;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity show web page search result
 */
public class WebSearchActivity extends Activity implements View.OnClickListener, WebSearchContract.WebSearchView {

    /**
     * These five values come from saved state or the intent. onSaveInstanceState writes them back
     * under the same keys so they survive recreation.
     */
    private String searchWord;
    private String engineColor;
    private String urlPrefix;
    private String identityPrefix;
    private String queryPrefix;

    private View rootView;
    private View slideLabel;
    private View mask;

    private ProgressBar progressBar;
    private WebView webView;
    private LinearLayout refreshLayout;
    private TextView retryView;

    /**
     * Screen height minus navigation offset, mask height and the show height from the extras.
     */
    private int webViewHeight;

    private ViewGroup sugRoot;
    private RecyclerView sugRecyclerView;
    private WordInputAdapter sugAdapter;

    private boolean firstLayout = true;
    /**
     * Set by the back and mask paths. onStop finishes the activity when it is still false.
     */
    private boolean finishedByUser = false;
    private boolean wasShown = false;
    private int maxHeight;
    /**
     * Built lazily on first use and then reused for every load.
     */
    private Map<String, String> extraHeaders;
    /**
     * Null until attachPresenter runs. onDestroy checks for null, but onClick and
     * SearchWebViewClient call it directly, so it must be attached before a suggestion click or a
     * page event.
     */
    private WebSearchContract.WebSearchPresenter presenter;

    @Override
    public final void attachPresenter(WebSearchContract.WebSearchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If inflating the layout throws, the activity finishes and the rest of setup is skipped.
        try {
            setContentView(R.layout.activity_web_search);
        } catch (Throwable t) {
            finish();
            return;
        }

        // The window fills the screen; the transparent background lets the area outside the views
        // show through.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // transparent window background
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        rootView = findViewById(R.id.vg_search_root);
        slideLabel = findViewById(R.id.iv_website_up_slide_label);
        mask = findViewById(R.id.v_search_mask);
        // The mask, back, refresh and retry views all route to onClick.
        mask.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_refresh).setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        // Progress is kept in the 0 to 100 range that updateProgress receives.
        progressBar.setMax(100);
        progressBar.setProgress(0);

        webView = (WebView) findViewById(R.id.wv_website_show);
        webView.setWebViewClient(new SearchWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        refreshLayout = (LinearLayout) findViewById(R.id.ll_refresh);

        retryView = (TextView) findViewById(R.id.tv_retry);
        retryView.setOnClickListener(this);

        // Defaults to 0 when the extra is absent, which leaves the whole screen minus navigation
        // and mask for the WebView.
        int showHeight = getIntent().getIntExtra("com.alredor.keyboard.EXTRA_SEARCH_SHOW_HEIGHT", 0);
        int navigationHeight = ScreenOffsetHelper.getBottomOffset(this);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int screenHeight = outMetrics.heightPixels;
        int maskHeight = getResources().getDimensionPixelOffset(R.dimen.search_top_mask_height);

        slideLabel.setVisibility(View.GONE);
        mask.setBackgroundColor(Color.parseColor("#80000000"));
        mask.getLayoutParams().height = maskHeight;

        // For example, screen 1920, navigation 96, mask 300 and show height 800 give 1920 - 96 -
        // 300 - 800 = 724 pixels.
        webViewHeight = screenHeight - navigationHeight - maskHeight - showHeight;
        maxHeight = webViewHeight;

        // Saved state takes precedence over the intent, so a recreated activity keeps its own
        // values.
        if (savedInstanceState != null) {
            searchWord = savedInstanceState.getString("com.alredor.keyboard.EXTRA_SEARCH_WORD");
            engineColor = savedInstanceState.getString("com.alredor.keyboard.EXTRA_SEARCH_ENGINE_COLOR");
            urlPrefix = savedInstanceState.getString("com.alredor.keyboard.EXTRA_SEARCH_URL_PREFIX");
            identityPrefix = savedInstanceState.getString("com.alredor.keyboard.EXTRA_SEARCH_URL_IDENTITY_PREFIX");
            queryPrefix = savedInstanceState.getString("com.alredor.keyboard.EXTRA_SEARCH_QUERY_PREFIX");
        } else {
            searchWord = getIntent().getStringExtra("com.alredor.keyboard.EXTRA_SEARCH_WORD");
            engineColor = getIntent().getStringExtra("com.alredor.keyboard.EXTRA_SEARCH_ENGINE_COLOR");
            urlPrefix = getIntent().getStringExtra("com.alredor.keyboard.EXTRA_SEARCH_URL_PREFIX");
            identityPrefix = getIntent().getStringExtra("com.alredor.keyboard.EXTRA_SEARCH_URL_IDENTITY_PREFIX");
            queryPrefix = getIntent().getStringExtra("com.alredor.keyboard.EXTRA_SEARCH_QUERY_PREFIX");
        }

        // An empty prefix replaces both the URL prefix and the color, even if a color was passed
        // in.
        if (TextUtils.isEmpty(urlPrefix)) {
            urlPrefix = "http://m.ibrowser.io/search?search_term=%s&brand=bk&lat=40.714271545410156&lng=-74.00596618652344";
            engineColor = "#0D8484";
        }

        // The instance is not kept here; the presenter field is set only if the constructor calls
        // attachPresenter.
        new WebSearchPresenter(this, searchWord, urlPrefix, identityPrefix, queryPrefix);
        listenKeyboard();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // On Lollipop and later the status bar is drawn transparent instead of translucent.
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Written only by the layout listener. showSuggestions returns early while it is false.
     */
    private boolean keyboardVisible;

    // tracks whether the soft keyboard is shown
    private void listenKeyboard() {
        final View contentView = getWindow().findViewById(android.R.id.content);
        final View decorView = getWindow().getDecorView();
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

            private final int keyboardThreshold = DisplayUtils.dipToPx(WebSearchActivity.this, 60.0f);
            private final Rect visibleFrame = new Rect();

            @Override
            public final void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                int heightDiff = contentView.getRootView().getBottom() - visibleFrame.bottom;
                boolean visible = heightDiff > keyboardThreshold;
                // Only changes are stored; repeated layouts with the same state do nothing.
                if (visible == keyboardVisible) {
                    return;
                }
                keyboardVisible = visible;
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The input method is hidden each time the activity becomes visible.
        InputViewSwitcher.getInstance().hideIme();
        try {
            Drawable drawable = progressBar.getProgressDrawable();
            // This assumes the progress drawable is a LayerDrawable. A failed cast falls to the
            // catch, leaving the default tint.
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.parseColor(engineColor));
            layerDrawable.setDrawableByLayerId(android.R.id.progress, new ClipDrawable(gradientDrawable, Gravity.START, ClipDrawable.HORIZONTAL));

            StateListDrawable stateListDrawable = (StateListDrawable) retryView.getBackground();
            // Reflection reaches StateListDrawable's per-state lookups. Any missing method or
            // failed cast is logged and the retry button keeps its default colors.
            Method getStateCount = StateListDrawable.class.getDeclaredMethod("getStateCount");
            Method getStateSet = StateListDrawable.class.getDeclaredMethod("getStateSet", int.class);
            Method getStateDrawable = StateListDrawable.class.getDeclaredMethod("getStateDrawable", int.class);
            int count = (int) getStateCount.invoke(stateListDrawable);
            for (int i = 0; i < count; i++) {
                int[] stats = (int[]) getStateSet.invoke(stateListDrawable, i);
                // The entry with a null or empty state set is the default one, and only that entry
                // is recolored.
                if (stats == null || stats.length == 0) {
                    GradientDrawable defaultDrawable = (GradientDrawable) getStateDrawable.invoke(stateListDrawable, i);
                    if (defaultDrawable != null && !TextUtils.isEmpty(engineColor)) {
                        defaultDrawable.setColor(Color.parseColor(engineColor));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressBar.getProgressDrawable();

    }

    public static void start(Context context, Bundle extras) {
        Intent intent = new Intent(context, WebSearchActivity.class);
        // Extras are optional; without them onCreate falls back to the built-in URL prefix.
        if (extras != null) {
            intent.putExtras(extras);
        }

        // NEW_TASK lets the activity start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The back button first walks back in web history and finishes only when there is
                // none.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                    return;
                }
                StatisticLogger.logEventById(100656);
                finish();
                // finish does not call onStop synchronously, so setting the flag afterwards still
                // takes effect before onStop.
                finishedByUser = true;
                break;

            case R.id.iv_refresh:
                if (webView != null) {
                    webView.reload();
                }
                break;

            case R.id.tv_retry:
                if (webView != null) {
                    webView.reload();
                }
                break;

            case R.id.tv_word_input:
                Object tag = v.getTag();
                // Only rows tagged with a SearchSug are handled; other tags are ignored.
                if (tag == null || !(tag instanceof SearchSug)) {
                    break;
                }
                SearchSug sug = (SearchSug) tag;

                String word = sug.getDisplayWord();
                // The display word goes to the presenter before the click is reported with the
                // value 2.
                presenter.onSuggestionClick(word);

                sug.reportClick(2);
                break;

            // Tapping the dimmed mask closes the page directly, ignoring web history.
            case R.id.v_search_mask:
                StatisticUtil.recordId(100656);
                finish();
                finishedByUser = true;
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Guarded because the presenter may never have been attached.
            presenter.release();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key mirrors the back button: it goes back in web history first and marks a user
        // finish otherwise.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }

        finishedByUser = true;
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys match the ones onCreate reads, so a recreated activity restores the same
        // search.
        outState.putString("com.alredor.keyboard.EXTRA_SEARCH_WORD", searchWord);
        outState.putString("com.alredor.keyboard.EXTRA_SEARCH_ENGINE_COLOR", engineColor);
        outState.putString("com.alredor.keyboard.EXTRA_SEARCH_URL_PREFIX", urlPrefix);
        outState.putString("com.alredor.keyboard.EXTRA_SEARCH_URL_IDENTITY_PREFIX", identityPrefix);
        outState.putString("com.alredor.keyboard.EXTRA_SEARCH_QUERY_PREFIX", queryPrefix);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any stop not caused by back or the mask, such as the user switching away, ends the
        // activity.
        if (!finishedByUser) {
            finish();
        }
    }

    @Override
    public final void showSuggestions(List<Object> items) {
        // Suggestions are dropped while the keyboard is hidden.
        if (!keyboardVisible) {
            return;
        }

        if (sugAdapter == null) {
            sugAdapter = new WordInputAdapter(this, this);
        }

        // The ViewStub is inflated on the first call only. Later calls reuse sugRoot and
        // sugRecyclerView.
        if (sugRecyclerView == null) {
            ViewStub sugStub = (ViewStub) findViewById(R.id.vs_website_sug_show);
            if (sugStub != null) {
                View sparseArray = sugStub.inflate();
                sugRoot = (ViewGroup) sparseArray.findViewById(R.id.vg_search_sug_root);

                sugRecyclerView = (RecyclerView) sparseArray.findViewById(R.id.rcv_search_sug_show);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                sugRecyclerView.setLayoutManager(layoutManager);
                sugRecyclerView.setAdapter(sugAdapter);

                sparseArray.findViewById(R.id.v_search_sug_mask).setOnClickListener(this);
            }
        }

        // sugRoot stays null if the stub was not found, and then nothing is shown.
        if (sugRoot != null) {
            if (sugRoot.getVisibility() != View.VISIBLE) {
                sugRoot.setVisibility(View.VISIBLE);
            }

            int height = sugRecyclerView.getLayoutParams().height;
            // The list height is item count times item height, for example 4 × 48 = 192 pixels. An
            // empty list gives 0.
            int newHeight = items.size() * getResources().getDimensionPixelOffset(R.dimen.search_sug_item_height);
            if (height != newHeight) {
                sugRecyclerView.getLayoutParams().height = newHeight;
            }

            // The adapter's items are replaced by the given list and redrawn in full.
            sugAdapter.items = items;
            sugAdapter.notifyDataSetChanged();

            StatisticUtil.recordId(100704);
        }
    }

    @Override
    public final void updateProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    public final void loadUrl(String targetUrl, String refererUrl) {
        // Nothing loads unless both URLs are non-empty. Only the target is loaded, with the extra
        // headers.
        if (!TextUtils.isEmpty(targetUrl) && !TextUtils.isEmpty(refererUrl)) {
            webView.loadUrl(targetUrl, getExtraHeaders());
        }
    }

    @Override
    public final String getQuery() {
        // Always returns an empty string.
        return "";
    }

    @Override
    public final int getProgress() {
        // Returns 0 before the progress bar exists.
        if (progressBar == null) {
            return 0;
        }
        return progressBar.getProgress();
    }

    private Map<String, String> getExtraHeaders() {
        if (extraHeaders == null) {
            extraHeaders = new HashMap<>(1);
            // This single header is sent with every loadUrl call from this activity.
            extraHeaders.put("X-Requested-With", "Hello Android!");
        }
        return extraHeaders;
    }

    /**
     * Forwards page start and finish to the presenter and shows the refresh layout for a fixed set
     * of main-frame load errors.
     */
    final class SearchWebViewClient extends WebViewClient {

        private String lastUrl;
        private boolean errorShown;

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A link to the URL that last started loading is reloaded in this WebView and reported
            // as handled. Other URLs get the default handling.
            if (!(lastUrl == null) && lastUrl.equals(url)) {
                view.loadUrl(url);
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            presenter.onPageStarted(url);

            // Each page start records its URL and clears the error flag.
            lastUrl = url;
            errorShown = false;
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            presenter.onPageFinished(url);

            // The refresh layout is hidden only when no error arrived since the page started, so
            // an error stays visible after the page finishes.
            if (!errorShown) {
                refreshLayout.setVisibility(View.GONE);
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // This callback handles Android M and later, main-frame requests only. The older
            // overload returns early on M and later, so each error is handled once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !request.isForMainFrame()) {
                return;
            }

            // Only connection, SSL handshake, IO, timeout and proxy authentication errors show the
            // refresh layout; other codes are ignored.
            if (error.getErrorCode() == ERROR_CONNECT
                    || error.getErrorCode() == ERROR_FAILED_SSL_HANDSHAKE
                    || error.getErrorCode() == ERROR_IO
                    || error.getErrorCode() == ERROR_TIMEOUT
                    || error.getErrorCode() == ERROR_PROXY_AUTHENTICATION) {
                errorShown = true;
                refreshLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Returns here on M and later, where the request-based overload handles the error.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }

            if (errorCode == ERROR_CONNECT
                    || errorCode == ERROR_FAILED_SSL_HANDSHAKE
                    || errorCode == ERROR_IO
                    || errorCode == ERROR_TIMEOUT
                    || errorCode == ERROR_PROXY_AUTHENTICATION) {
                errorShown = true;
                refreshLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
