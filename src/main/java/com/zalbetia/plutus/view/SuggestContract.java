/*
 * Pairs a suggestion view, which shows or updates a list of suggestions, with a presenter that
 * handles queries from cursor text, selection, refresh and removal; the view gets its presenter
 * through setPresenter.
 */
package com.zalbetia.plutus.view;

import com.zalbetia.plutus.base.BaseView;
import com.zalbetia.plutus.business.data.sug.model.item.SugBase;

import java.util.List;

public interface SuggestContract {
    interface SuggestView extends BaseView {
        void setPresenter(SuggestPresenter presenter);

        boolean isVisible();

        void showSuggestions(List<SugBase> result);

        void updateSuggestions(List<SugBase> result, int type, int position);

    }

    interface SuggestPresenter extends BaseView {
        void query(String cursorText);

        void select(SugBase sugBase);

        void refresh();

        void remove(SugBase item);
    }
}
