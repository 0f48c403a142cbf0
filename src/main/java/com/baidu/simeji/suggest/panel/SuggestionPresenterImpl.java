/*
 * Drives the suggestion panel for typed queries and for an extra fetched page. Each query change
 * starts an InputSugProvider search whose results arrive in queryObserver, and onMoreRequested
 * starts a PresetSugProvider search that fetchObserver answers. Both observers push lists into a
 * lazily created GpSugPanel. The cleared, stopped and disabled flags, together with slideState,
 * decide which results are accepted, and a per-query sequence number keeps older responses from
 * replacing newer ones. A delayed timeoutRunnable calls reset, which flushes show tracking and
 * dismisses the view.
 */
package com.baidu.simeji.suggest.panel;

import android.text.TextUtils;

import com.baidu.simeji.suggest.provider.InputSugProvider;
import com.baidu.simeji.suggest.provider.NetworkSugProvider;
import com.baidu.simeji.suggest.provider.PresetSugProvider;
import com.baidu.simeji.testing.runner.PoolValue;
import com.baidu.simeji.testing.runner.TestArgs;
import com.baidu.simeji.common.data.core.DataObserver;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.preferences.AlredorPreference;
import com.facemoji.router.latin.LatinConnection;
import com.zalbetia.plutus.business.BusinessGlobals;
import com.zalbetia.plutus.business.data.BusinessData;
import com.zalbetia.plutus.business.data.sug.InputConnectionHelper;
import com.zalbetia.plutus.business.data.sug.model.SugFlags;
import com.zalbetia.plutus.business.data.sug.model.SugItem;
import com.zalbetia.plutus.business.data.sug.status.SugStatus;
import com.zalbetia.plutus.business.data.sug.track.SugClientTracker;
import com.zalbetia.plutus.business.data.sug.track.SugEventTracker;
import com.zalbetia.plutus.business.data.sug.track.SugTracker;
import com.zalbetia.plutus.business.data.sug.widget.SlideView;
import com.zalbetia.plutus.util.AppConfig;
import com.zalbetia.plutus.util.ClipboardUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @title: 贴词展示的业务逻辑处理
 */
public final class SuggestionPresenterImpl implements
        NetworkSugProvider.ItemInstallListener, SuggestionContract.SuggestionPresenter,
        SlideView.SlideListener {

    private String query = "";
    /**
     * Set by onSlideClose and by any slide state other than 2, and cleared only by slide state 2;
     * while it is set, query changes and more requests are ignored.
     */
    private boolean disabled;
    /**
     * True after onClear and false after a real query; queryObserver drops results while it is
     * true, and fetchObserver accepts results only while it is true.
     */
    boolean cleared;
    /**
     * Set by reset and cleared only by onClear; while it is set, both observers drop every result.
     */
    boolean stopped;
    /**
     * Starts true and is overwritten by the constructor's worker-thread read, so clicks before
     * that read finishes see the default; volatile makes the write visible to other threads.
     */
    volatile boolean trackingEnabled = true;
    SuggestionContract.SuggestionView view;
    /**
     * 记录每个query的请求序号<br>
     * 保证贴词展示的先后次序
     */
    Map<String, Integer> queryCounts;
    /**
     * Highest sequence number already shown; results whose query number is not above it are
     * dropped.
     */
    int lastCount;
    /**
     * Last value from onSlideStateChanged; 1 blocks new queries, and 2 re-enables them.
     */
    private int slideState;
    /**
     * Grows by one for each query that reaches the counting step and supplies the values in
     * queryCounts.
     */
    private int queryId;
    private SugTracker tracker;
    /**
     * Id of the latest clicked item; it is passed to show tracking and cleared when reset flushes
     * an existing tracker.
     */
    private String lastClickedId;

    /**
     * Posted with the showTimeout delay, so the panel is reset unless a result cancels it first.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            reset();
        }
    };

    /**
     * lazy
     */
    final SuggestionContract.SuggestionView getOrCreateView() {
        // The panel is built on the application context and bound once, and later calls return the
        // same instance.
        if (view == null) {
            view = new GpSugPanel(BusinessGlobals.application);
            view.bindPresenter(this);
        }
        return view;
    }

    public SuggestionPresenterImpl() {
        // The tracking switch is read off the calling thread, and only the exact value "on" (also
        // the default) keeps tracking enabled.
        WorkerThreadPool.getInstance().executeImmediate(new Runnable() {
            @Override
            public void run() {
                String data = AlredorMultiProcessPreference.getStringPreference(BusinessGlobals.application, "key_do_gp_tracking", "on");
                trackingEnabled = "on".equals(data);
            }
        });
    }

    /**
     * 清空query
     */
    @Override
    @TestArgs
    public final void onClear() {
        query = "";
        // The empty list is posted to the main handler only when a view exists and is attached,
        // but the flags below change immediately either way.
        if (view != null && view.isAttached()) {
            BusinessGlobals.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    view.showSuggestions(null);
                }
            });
        }
        cleared = true;
        stopped = false;
    }

    /**
     * 请求贴词事件
     */
    @Override
    @TestArgs(values = {"", "baidu", "123"})
    public final void onQueryChanged(String query) {
        // The query is stored before the early return, so getQuery reflects the latest text even
        // when no search starts.
        this.query = query;
        // 如果已关闭或query为空，回收
        if (disabled || slideState == 1 || TextUtils.isEmpty(query)) {
            return;
        }

        final SuggestionContract.SuggestionView currentView = getOrCreateView();
        // showQuery is posted to the main handler, so it may run after the search below has
        // started.
        BusinessGlobals.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                currentView.showQuery(query);
            }
        });

        InputSugProvider inputSugProvider = new InputSugProvider();
        inputSugProvider.setUiType("0");
        // Each query gets a fresh provider wired to the shared queryObserver and to this presenter
        // for install callbacks.
        DataObserver dataObserver = this.queryObserver;
        inputSugProvider.registerDataObserver(dataObserver);
        inputSugProvider.setItemListener(this);
        inputSugProvider.search(query, BusinessData.getLanguage(BusinessGlobals.application));
        BusinessData.logEvent(120096, null);

        // 跟踪查询词，和count计数
        if (!TextUtils.isEmpty(query)) {
            // Keys are trimmed and upper-cased. For example, typing "ba" then "bai" stores BA→1
            // and BAI→2, so a late response for "ba" is dropped once the BAI results have set
            // lastCount to 2.
            String trimmed = query.trim();
            if (this.queryCounts == null) {
                this.queryCounts = new HashMap<>();
            }
            this.queryCounts.put(trimmed.toUpperCase(), ++queryId);
        }

        // The timeout restarts only while the panel is showing, and arriving query results cancel
        // it.
        if (this.view != null && this.view.isAttached() && this.view.isShowing()) {
            BusinessGlobals.mainHandler.removeCallbacks(this.timeoutRunnable);
            BusinessGlobals.mainHandler.postDelayed(timeoutRunnable, showTimeout);
        }
        cleared = false;
    }

    /**
     * 请求更多事件
     */
    @Override
    @TestArgs
    public final void onMoreRequested() {
        // Needs network and an enabled panel, and the preset search runs with a null query.
        if (!NetworkUtils.isNetworkAvailable() || disabled) {
            return;
        }

        PresetSugProvider presetSugProvider = new PresetSugProvider();
        presetSugProvider.setUiType("0");
        presetSugProvider.registerDataObserver(fetchObserver);
        presetSugProvider.setItemListener(this);
        presetSugProvider.search(null, BusinessData.getLanguage(BusinessGlobals.application));

        BusinessData.logEvent(120095, null);

        // Unlike a query change, this arms the timeout only while the view is not showing, and
        // fetchObserver cancels it under the same condition.
        if (this.view != null && this.view.isAttached() && !this.view.isShowing()) {
            BusinessGlobals.mainHandler.removeCallbacks(this.timeoutRunnable);
            BusinessGlobals.mainHandler.postDelayed(timeoutRunnable, showTimeout);
        }
    }

    @Override
    @TestArgs
    public final void onSlideOpen() {
        // Marks a client click and sends the key-code command; this also runs after a suggestion's
        // text has been committed.
        SugFlags.clientClicked = true;
        BusinessData.invoke("plutus_order_send_key_code", 10, -1, -1, false);
    }

    @Override
    @TestArgs
    public final void onSlideClose() {
        // Only slide state 2 clears this flag again.
        disabled = true;
    }

    @Override
    public final SuggestionContract.SuggestionView getView() {
        return this.view;
    }

    @Override
    @TestArgs(values = {"-1", "0", "2"})
    public final void onSuggestionClick(int position, @PoolValue SugItem item) {
        if (item == null) {
            return;
        }

        // Any text already typed is wiped from the field before the item is acted on.
        String delete = InputConnectionHelper.getTypedText();
        // 清理输入框
        LatinConnection connection = BusinessData.getLatinConnection();
        if (!TextUtils.isEmpty(delete) && connection != null) {
            connection.cleanEditText();
        }

        final SugItem sugItem = item;
        // App items open their deeplink when the item is flagged as one and has a URL, and
        // otherwise open the store page for packageName.
        if (sugItem.isApp()) {
            if (sugItem.deeplink && !TextUtils.isEmpty(sugItem.url)) {
                InputConnectionHelper.openDeeplink(BusinessGlobals.application, sugItem, this.trackingEnabled);
            } else {
                String url = "market://details?id=" + item.packageName;
                InputConnectionHelper.openUrl(BusinessGlobals.application, url);
            }
        } else {
            if (sugItem.deeplink && !TextUtils.isEmpty(sugItem.url)) {
                String.format("click %s", sugItem.text);
                AppConfig.printDebug();
                // The client tracker fires when the package is not installed, or when it is
                // installed and tracking is on.
                if (!BusinessData.isAppInstalled(BusinessGlobals.application, item.packageName)
                        || BusinessData.isAppInstalled(BusinessGlobals.application, item.packageName)
                        && this.trackingEnabled) {
                    new SugEventTracker();
                    SugClientTracker clientTracker = new SugClientTracker(BusinessGlobals.application, sugItem, true);
                    clientTracker.send();
                }
            }
            if (!TextUtils.isEmpty(sugItem.text)) {
                // The text is copied first and committed 50 ms later on the main handler, after
                // which onSlideOpen runs.
                ClipboardUtil.copyText(sugItem.text);
                BusinessGlobals.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputConnectionHelper.commitText(sugItem.text);
                        onSlideOpen();
                    }
                }, 50);
            }
        }

        // Non-deeplink items are reported only when the client-tracking switch, default "off", is
        // exactly "on" and tracking is available.
        if (!item.deeplink && "on".equals(AlredorMultiProcessPreference.getStringPreference(BusinessGlobals.application,
                "key_cfg_sug_client_tracking_switch", "off")) && InputConnectionHelper.isTrackingAvailable()) {
            item.setClickInfo(item.keyword, item.text, 0);
            new SugEventTracker();
            SugClientTracker clientTracker = new SugClientTracker(BusinessGlobals.application, item, true);
            clientTracker.send();
        }
        this.lastClickedId = item.id;

        // 点击统计
        int clickId = getOrCreateView().isShowing() ? 220066 : 220064;
        // Content is position|deeplink|has-tag, so position 2 of a deeplink item with a tag gives
        // "2|1|1". The event id depends on whether the panel is showing.
        String content = position + "|" + (item.deeplink ? 1 : 0) + "|" + (TextUtils.isEmpty(item.tag) ? 0 : 1);
        BusinessData.logEvent(clickId, content);
    }

    @Override
    public String getQuery() {
        return this.query;
    }

    private DataObserver<List<SugItem>> queryObserver = new DataObserver<List<SugItem>>() {

        @Override
        public void onDataChanged(List<SugItem> data) {
            // Results are dropped after a reset or clear, when the list is empty, or when the
            // first item has no keyword, because that keyword is the lookup key.
            if (stopped || cleared || data == null || data.size() <= 0 || data.get(0).keyword == null) {
                return;
            }
            if (view != null && view.isAttached() && view.isShowing()) {
                BusinessGlobals.mainHandler.removeCallbacks(SuggestionPresenterImpl.this.timeoutRunnable);
            }
            String keyword = data.get(0).keyword.toUpperCase();
            int count = 0;
            if (queryCounts != null) {
                count = queryCounts.get(keyword) == null ? 0 : queryCounts.get(keyword);
            }
            // Only a response newer than the last one shown replaces the list, and unknown
            // keywords count as 0 and never show. The timeout may already have been cancelled
            // above even when nothing is shown.
            if (count > lastCount) {
                InputConnectionHelper.setItemType(data, 3);
                trackShown();
                getOrCreateView().showSuggestions(data);
                lastCount = count;
            }
        }
    };

    final void trackShown() {
        // This reads the list currently in the view, so the observers, which call it before
        // updating the view, record the previous results.
        List<SugItem> suggestions = getOrCreateView().getSuggestions();
        if (suggestions != null && suggestions.size() > 0) {
            if (this.tracker == null) {
                // The tracker is created lazily with null arguments and then kept for later calls.
                this.tracker = new SugTracker(null, null);
            }
            this.tracker.recordShow(getOrCreateView().isShowing(), suggestions, this.lastClickedId, new SugStatus(1004));
        }
    }

    private DataObserver<List<SugItem>> fetchObserver = new DataObserver<List<SugItem>>() {

        @Override
        public void onDataChanged(List<SugItem> data) {
            // Fetched pages are accepted only after onClear and before reset, and they are
            // appended to the list rather than replacing it.
            if (stopped || !cleared || data == null || data.size() <= 0) {
                return;
            }
            if (view != null && view.isAttached() && !view.isShowing()) {
                BusinessGlobals.mainHandler.removeCallbacks(SuggestionPresenterImpl.this.timeoutRunnable);
            }
            InputConnectionHelper.setItemType(data, 4);
            trackShown();
            getOrCreateView().appendSuggestions(data);

        }
    };

    @Override
    @TestArgs
    public final void reset() {
        // Shows are recorded before the flush so the final list is included, and lastClickedId is
        // cleared only when a tracker exists.
        this.trackShown();
        if (tracker != null) {
            this.tracker.flush();
            this.lastClickedId = null;
        }
        if (view != null) {
            view.dismiss();
        }
        if (this.queryCounts != null) {
            this.queryCounts.clear();
        }

        // This stays set until onClear, so query results arriving after a reset are dropped even
        // if new queries are made.
        this.stopped = true;
    }

    @Override
    public final void onSlideStateChanged(SlideView view, int slideState) {
        this.slideState = slideState;
        // Any state other than 2 resets and disables the panel and logs whether it was showing.
        // State 2 re-enables the panel and re-queries the typed text when the network is
        // available.
        if (slideState != 2) {
            if (getOrCreateView().isShowing()) {
                BusinessData.logEvent(120088, null);
            } else {
                getOrCreateView().onStart();
                BusinessData.logEvent(120084, null);
            }
            // reset runs before disabled is set, and a hidden view gets onStart before that.
            reset();
            disabled = true;
        } else {
            disabled = false;
            if (NetworkUtils.isNetworkAvailable()) {
                onQueryChanged(InputConnectionHelper.getTypedText());
            }
            if (getOrCreateView().isShowing()) {
                BusinessData.logEvent(120089, null);
            } else {
                // onStop is called only when the view is hidden and the editor text is empty.
                if (TextUtils.isEmpty(InputConnectionHelper.getEditorText(true))) {
                    getOrCreateView().onStop();
                }
                BusinessData.logEvent(120085, null);
            }
        }
    }

    /**
     * Read once at construction, default 1500; postDelayed treats it as milliseconds for
     * timeoutRunnable.
     */
    private final int showTimeout = AlredorPreference.getIntPreference(BusinessGlobals.application, "key_gp_sug_show_timeout", 1500);

    @Override
    public final void onItemInstalled(SugItem item) {
        // Installs are recorded only once trackShown has created the tracker.
        if (this.tracker != null) {
            this.tracker.recordInstall(item);
        }
    }
}
