package com.baidu.simeji.plutus.business;

import java.util.List;

/**
 * contract between the web search page and its presenter
 */
public interface WebSearchContract {

    interface WebSearchView extends MvpView<WebSearchPresenter> {

        /**
         * Progress from 0 to 100. It is 0 before the bar exists.
         */
        int getProgress();

        void showSuggestions(List<Object> items);

        /**
         * Implementations may ignore the call when either URL is empty.
         */
        void loadUrl(String targetUrl, String refererUrl);

        void updateProgress(int progress);

        String getQuery();
    }

    interface WebSearchPresenter extends MvpPresenter {

        void onPageStarted(String url);

        void onPageFinished(String url);

        /**
         * The page failed to load.
         */
        void onPageError(String url);

        void onSuggestionClick(String word);
    }
}
