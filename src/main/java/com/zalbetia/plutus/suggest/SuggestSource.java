/*
 * Supplies suggestion items for the text being typed.
 */
package com.zalbetia.plutus.suggest;

import com.zalbetia.plutus.business.data.sug.model.item.SugBase;

import java.util.List;

public interface SuggestSource {
    List<SugBase> findSuggestions(String query);
}
