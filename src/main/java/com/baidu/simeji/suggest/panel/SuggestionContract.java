/*
 * Defines the view–presenter pair for the suggestion panel. The presenter receives query, click,
 * paging and slide events and pushes result lists to the view. It reaches the view through getView
 * once bindPresenter has tied the two together.
 */
package com.baidu.simeji.suggest.panel;

import com.zalbetia.plutus.base.BaseView;
import com.zalbetia.plutus.business.data.sug.model.SugItem;

import java.util.List;

public interface SuggestionContract {

    interface SuggestionView extends SuggestionLifecycle, BaseView {
        void bindPresenter(SuggestionPresenter presenter);

        void showQuery(String query);

        void showSuggestions(List<SugItem> suggestions);

        /**
         * Adds items to the list already shown instead of replacing it.
         */
        void appendSuggestions(List<SugItem> suggestions);

        boolean isShowing();

        List<SugItem> getSuggestions();

        boolean isAttached();

        /**
         * Hides the panel and drops its windows.
         */
        void dismiss();
    }

    interface SuggestionPresenter extends BaseView {
        void onClear();

        void onQueryChanged(String query);

        void onSuggestionClick(int position, SugItem item);

        void onMoreRequested();

        void onSlideOpen();

        void onSlideClose();

        SuggestionView getView();

        String getQuery();

        /**
         * Ends the current query: its tracking is flushed and the view dismissed.
         */
        void reset();
    }

    /**
     * Start and stop hooks that the view inherits; the presenter calls them when the slide state
     * changes.
     */
    interface SuggestionLifecycle {

        void onStart();

        void onStop();
    }
}
