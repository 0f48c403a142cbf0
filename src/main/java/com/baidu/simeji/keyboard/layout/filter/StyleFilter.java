/*
 * Decides whether parsing should skip a row or a key. While enabled, the first added entry that
 * matches ends the search with true. While disabled, the answer is false without looking at the
 * entries. The enabled flag starts false, so added entries take effect only once a caller sets it.
 */
package com.baidu.simeji.keyboard.layout.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter entries of one parser; nothing is filtered while it is disabled.
 */
public final class StyleFilter {
    public final FilterHost host;
    public boolean enabled;
    public final List<FilterEntry> entries = new ArrayList<>();

    public StyleFilter(FilterHost host) {
        this.host = host;
    }

    public void addEntry(FilterEntry entry) {
        entries.add(entry);
    }

    public boolean isFilteredRow(int row) {
        if (!enabled) {
            return false;
        }
        for (FilterEntry entry : entries) {
            if (entry.matchesRow(row)) {
                return true;
            }
        }
        return false;
    }

    public boolean isFilteredKey(String keySpec) {
        if (!enabled) {
            return false;
        }
        for (FilterEntry entry : entries) {
            if (entry.matchesKey(keySpec)) {
                return true;
            }
        }
        return false;
    }
}
