/*
 * Loads entries by id, or as a whole list delivered to a listener.
 */
package com.zalbetia.plutus.business.data.store.loader;

import java.util.List;

public interface ListLoader<T> {
    void loadById(String id);

    void loadList(LoadListener<List<T>> callback);
}
