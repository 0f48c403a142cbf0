/*
 * Contract for reading stored history entries and adding a word to them.
 */
package com.baidu.simeji.plutus.business.history;

import java.util.List;

public interface HistoryStore {
    List<Object> getHistory();

    void addHistory(String word);
}
