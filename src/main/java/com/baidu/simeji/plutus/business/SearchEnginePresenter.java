/*
 * Drives the keyboard's search panel. Typed text goes to one of two suggestion loaders, chosen by
 * sugSourceIndex. Their results come back through onResult and are cut to at most four items for
 * the view. A submitted word either opens WebSearchActivity with engine-specific extras or goes to
 * the translate view. The constructor attaches itself to the view, wires both loaders' listeners
 * and calls loadEngineConfig, which reads the engine list and the last engine from multi-process
 * preferences. release sends the session report on a worker thread, then resets the session and
 * both loaders' keyword and timestamp.
 */
package com.baidu.simeji.plutus.business;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.simeji.AlredorIME;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.alredor.inputview.CandidateViewManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.simeji.plutus.business.history.HistoryStore;
import com.baidu.simeji.plutus.business.history.SharedPrefHistoryStore;
import com.baidu.simeji.plutus.business.popup.SearchSuggestionPopup;
import com.baidu.simeji.plutus.business.prefetch.GoogleSuggestLoader;
import com.baidu.simeji.plutus.business.prefetch.SearchSuggestLoader;
import com.baidu.simeji.plutus.business.report.SearchReport;
import com.baidu.simeji.plutus.business.report.core.ReportSender;
import com.baidu.simeji.plutus.business.report.core.SearchSession;
import com.baidu.simeji.plutus.business.suggestion.SearchSugResponse;
import com.baidu.simeji.plutus.business.offset.ScreenOffsetHelper;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.preferences.AlredorPreference;
import com.baidu.simeji.searchengine.SearchEngineConfig;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * presenter for search input and suggestions
 */
public final class SearchEnginePresenter implements SearchSuggestLoader.SuggestListener,
        GoogleSuggestLoader.SearchResultListener,
        SearchSugContract.SearchSugPresenter {

    /**
     * Used when sugSourceIndex is 0; its results reach onResult.
     */
    private GoogleSuggestLoader sugModel;
    /**
     * Used when sugSourceIndex is 1.
     */
    private SearchSuggestLoader webSugModel;
    /**
     * Read only in onResult, for an empty raw word, and written in submitSearch after a web search
     * is launched.
     */
    private HistoryStore historyModel;

    /**
     * Holds only 0 or 1, because setSugIndex collapses every nonzero index to 1. It starts at 0
     * and is not restored from the saved preference here.
     */
    private int sugSourceIndex = 0;
    /**
     * Set by loadEngineConfig, which falls back to the default config, so after construction it
     * holds a config with at least one engine.
     */
    public SearchEngineConfig engineConfig;
    /**
     * Position in engineConfig used for every engine lookup in submitSearch; it is fixed by
     * loadEngineConfig.
     */
    public int engineIndex;

    public SearchSugContract.SearchSugView view;

    public SearchEnginePresenter(SearchSugContract.SearchSugView view) {
        this.view = view;
        view.attachPresenter(this);
        sugModel = new GoogleSuggestLoader(true);
        sugModel.listener = this;
        webSugModel = new SearchSuggestLoader();
        webSugModel.listener = this;
        historyModel = new SharedPrefHistoryStore();
        // This runs last because it calls view.showEngine and view.setSugVisible, so the view
        // field must already be set.
        loadEngineConfig();
    }

    @Override
    public final void clearInput() {
        // Both loaders get the empty word, whichever source is active.
        sugModel.load("");
        webSugModel.load("");
        // ime may be null; clearing the editor's text is then skipped and only the loaders are
        // reset.
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        if (ime != null) {
            ime.controller.clearInput();
        }
    }

    @Override
    public final void onSearchInput(String word) {
        // Only the active source receives the word, so only that loader's listener path fires.
        if (isSugEnabled()) {
            sugModel.load(word);
        } else {
            webSugModel.load(word);
        }
    }

    private boolean isSugEnabled() {
        return sugSourceIndex == 0;
    }

    @Override
    public final void submitSearch(String word) {
        if (TextUtils.isEmpty(word)) {
            return;
        }

        if (isSugEnabled()) {
            // Filtering can reduce a non-empty word to nothing, so emptiness is checked a second
            // time.
            word = ScreenOffsetHelper.filterKeyword(word);
            if (TextUtils.isEmpty(word)) {
                return;
            }
            StatisticLogger.logEvent(202548, word);
            // The query is stored on the shared session, whose report data release sends later.
            SearchSession.getInstance().query = word;

            // These keys must match the ones WebSearchActivity.onCreate and onSaveInstanceState
            // read and write.
            Bundle extras = new Bundle();
            extras.putString("com.alredor.keyboard.EXTRA_SEARCH_WORD", word);
            extras.putInt("com.alredor.keyboard.EXTRA_SEARCH_ENTRY_TYPE", 1);
            // Sum of the keyboard height with padding and the search panel height. The activity
            // subtracts it from the screen height to size its WebView.
            extras.putInt("com.alredor.keyboard.EXTRA_SEARCH_SHOW_HEIGHT",
                    KeyboardHeightManager.getKeyboardHeightWithPadding(view.getContext())
                            + view.getContext().getResources().getDimensionPixelOffset(R.dimen.search_input_panel_height));

            // All four engine values come from the same engineIndex, so color, URL and prefixes
            // belong to one engine.
            extras.putString("com.alredor.keyboard.EXTRA_SEARCH_ENGINE_COLOR", engineConfig.getEngine(engineIndex).colorHex);
            extras.putString("com.alredor.keyboard.EXTRA_SEARCH_URL_PREFIX", engineConfig.getSearchUrl(engineIndex));
            extras.putString("com.alredor.keyboard.EXTRA_SEARCH_URL_IDENTITY_PREFIX", engineConfig.getIdentityPrefix(engineIndex));
            extras.putString("com.alredor.keyboard.EXTRA_SEARCH_QUERY_PREFIX", engineConfig.getQueryPrefix(engineIndex));

            WebSearchActivity.start(view.getContext(), extras);
            // History is added only on the web-search path, after the activity start is requested.
            historyModel.addHistory(word);
        } else {
            InputViewSwitcher.getInstance().showTranslateView(word);

            CandidateViewManager candidateController = InputViewSwitcher.getInstance().candidateController;
            if (candidateController != null) {
                SearchSuggestionPopup popup = candidateController.plutusHelper;
                // pendingShow is set before dismiss, so the popup is marked while still showing.
                if (popup != null && popup.isShowing()) {
                    popup.pendingShow = true;
                    popup.dismiss();
                }
            }
        }
    }

    @Override
    public final void setSugIndex(int index) {
        // The field is collapsed to 0 or 1, but the raw index is what gets saved. For example, 2
        // gives a field of 1 and a stored 2.
        sugSourceIndex = index == 0 ? 0 : 1;
        AlredorPreference.saveIntPreference(App.getInstance(),
                "key_google_sug_config_plutus_search_last_index", index);
        // The statistic id is chosen from the updated field.
        StatisticUtil.recordId(isSugEnabled() ? 100747 : 100746);
    }

    @Override
    public final int getSugIndex() {
        return sugSourceIndex;
    }

    @Override
    public final void onResult(SearchSugResponse response, String rawWord) {
        // A null response or item list is dropped, and the view keeps its previous suggestions.
        if (response == null || response.items == null) {
            return;
        }
        StatisticUtil.recordId(TextUtils.isEmpty(rawWord) ? 100699 : 100701);

        List<Object> items = null;
        // With an empty raw word, the response items are appended to the list that getHistory
        // returned, so history entries come first. History [a, b] plus response [c, d, e] shows
        // [a, b, c, d].
        if (TextUtils.isEmpty(rawWord) && historyModel != null) {
            List<Object> history = historyModel.getHistory();
            if (history != null) {
                history.addAll(response.items);
                items = history;
            }
        }
        if (items == null) {
            items = response.items;
        }

        if (items != null) {
            // The cap is 4. Shorter lists are shown whole, and an empty list still reaches
            // showSuggestions.
            int maxSize = 4;
            maxSize = Math.min(items.size(), maxSize);
            List<Object> sizedList = new ArrayList<>(maxSize);
            for (int i = 0; i < maxSize; i++) {
                sizedList.add(items.get(i));
            }
            view.showSuggestions(sizedList);
        }
    }

    @Override
    public final void release() {
        // The session reference is taken on this thread before SearchSession.reset runs below. The
        // report itself is built and sent on a worker thread.
        final SearchSession session = SearchSession.getInstance();
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public final void run() {
                SearchReport.Builder builder = new SearchReport.Builder<>();
                builder.report.session = session;
                builder.report.sender = new ReportSender();
                SearchReport report = builder.report;
                // Sending happens only if both the session and the sender are set on the builder's
                // report.
                if (report.session != null && report.sender != null) {
                    report.sender.send(report.session.getReportData());
                }
            }
        });

        SearchSession.getInstance();
        // Reset runs right after the report task is queued, not after it finishes.
        SearchSession.reset();
        if (sugModel != null) {
            // Clearing keyword and timestamp on both loaders leaves neither holding the last
            // query.
            sugModel.keyword = null;
            sugModel.timestamp = 0L;
        }
        if (webSugModel != null) {
            webSugModel.keyword = null;
            webSugModel.timestamp = 0L;
        }
    }

    @Override
    public final void restoreInput() {
        // Skipped when the switcher holds no ime.
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        if (ime != null) {
            ime.controller.restoreInput();
        }
    }

    @Override
    public final SearchEngineConfig getEngineConfig() {
        return engineConfig;
    }

    public final void loadEngineConfig() {
        String textConfig = AlredorMultiProcessPreference.getStringPreference(App.getInstance(),
                "key_web_search_engine", "");
        String lastEngineName = AlredorMultiProcessPreference.getStringPreference(App.getInstance(),
                "key_web_search_engine_last_name", "");
        // The default config is used when the stored text is empty, when JSON parsing throws, or
        // when parsing yields no engines.
        if (TextUtils.isEmpty(textConfig)) {
            engineConfig = SearchEngineConfig.createDefault();
        } else {
            try {
                engineConfig = new SearchEngineConfig().parseEngines(new JSONObject(textConfig));
                if (engineConfig == null || engineConfig.engines == null || engineConfig.engines.size() == 0) {
                    engineConfig = SearchEngineConfig.createDefault();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                engineConfig = SearchEngineConfig.createDefault();
            }
        }

        // When the stored last name is not found, the default engine's name is both used and saved
        // as the new last name.
        engineIndex = engineConfig.indexOfEngine(lastEngineName);
        if (engineIndex == -1) {
            engineIndex = engineConfig.indexOfEngine(engineConfig.defaultEngineName);
            AlredorMultiProcessPreference.saveStringPreference(App.getInstance(),
                    "key_web_search_engine_last_name", engineConfig.defaultEngineName);
        }
        // The chosen engine is flagged selectable before it is passed to the view.
        engineConfig.getEngine(engineIndex).selectable = true;
        view.showEngine(engineConfig.getEngine(engineIndex));

        // With exactly one engine the view is told to hide suggestions; any other count shows
        // them.
        if (engineConfig.engines.size() == 1) {
            view.setSugVisible(false);
            return;
        }
        view.setSugVisible(true);
    }
}
