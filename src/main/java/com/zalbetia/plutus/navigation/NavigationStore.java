/*
 * Contract for a persisted list of navigation items that can be reordered, flagged as removed, and
 * read back as a whole.
 */
package com.zalbetia.plutus.navigation;

import java.util.List;

public interface NavigationStore {
    void add(NavigationItem item);

    void remove(List<NavigationItem> list);

    List<NavigationItem> getAll();
}
