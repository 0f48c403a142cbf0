/*
 * Pairs the search panel view with its presenter. The view supplies a Context and displays the
 * chosen engine, a suggestion list and the suggestion-switch visibility. The presenter receives
 * typed and submitted words, the suggestion-source index and restore requests, and exposes the
 * engine configuration.
 */
package com.baidu.simeji.plutus.business;

import android.content.Context;

import com.baidu.simeji.searchengine.SearchEngine;
import com.baidu.simeji.searchengine.SearchEngineConfig;

import java.util.List;

/**
 * contract between the search input view and its presenter
 */
public interface SearchSugContract {


    interface SearchSugView extends MvpView<SearchSugPresenter> {

        /**
         * @return current context
         */
        Context getContext();

        /**
         * show the selected search engine
         */
        void showEngine(SearchEngine engine);

        void showSuggestions(List<Object> items);

        void setSugVisible(boolean showSug);
    }

    interface SearchSugPresenter extends MvpPresenter {

        void onSearchInput(String word);

        void setSugIndex(int indexOf);

        int getSugIndex();

        void submitSearch(String word);

        void restoreInput();

        SearchEngineConfig getEngineConfig();
    }
}
