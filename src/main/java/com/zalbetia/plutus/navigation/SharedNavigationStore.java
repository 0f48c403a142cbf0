/*
 * Persists navigation items as one JSON array string under a single key in a multi-process cache,
 * moving older data out of a multi-process preference on first read. Each operation loads the
 * whole list through getAll, which parses it and sorts it by position, changes the items in
 * memory, and writes the whole array back through saveJson. add moves a stored item to the first
 * slot after the pinned ones, remove flags matches through their status field instead of deleting
 * them, and merge reconciles the stored list with a newly supplied one. add and remove write only
 * when they changed something.
 */
package com.zalbetia.plutus.navigation;

import android.text.TextUtils;

import com.baidu.simeji.common.cache.AlredorMultiCache;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.zalbetia.plutus.business.BusinessGlobals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SharedNavigationStore implements NavigationStore {
    /**
     * Only reorders items already stored; when no stored item matches, nothing is written and the
     * given item is not inserted. Example: stored P0 (pinned), A1, B2, C3; adding C counts one
     * pinned item, bumps A to 2 and B to 3 on the way, then sets C to 1 and saves P0, C1, A2, B3.
     */
    @Override
    public void add(NavigationItem item) {
        List<NavigationItem> items = getAll();
        int moved = 0;
        int pinnedCount = 0;
        if (items != null && items.size() > 0) {
            // Pinned items are counted first because the target slot for the moved item is the
            // count of pinned items.
            for (NavigationItem existedItem : items) {
                if (isPinned(existedItem)) {
                    pinnedCount++;
                }
            }
        }

        if (items != null && items.size() > 0) {
            int i = 0;
            int itemCount = items.size();
            while (i < itemCount) {
                NavigationItem existedItem = items.get(i);
                if (existedItem.sameItemAs(item)) {
                    // An index equal to pinnedCount means the item already sits right after the
                    // pinned ones, so nothing is written even though earlier positions were bumped
                    // in memory.
                    if (i != pinnedCount) {
                        existedItem.position = pinnedCount;
                        moved = 1;
                    }
                    break;
                }

                // Each unpinned item in front of the match shifts one place down to free the slot
                // the match moves into.
                if (!isPinned(existedItem)) {
                    existedItem.position++;
                }
                i++;
            }
        }

        if (moved != 0) {
            saveJson(toJson(items));
        }
    }

    // An item whose content carries tag 6 keeps its position
    private static boolean isPinned(NavigationItem item) {
        if (item == null) {
            return false;
        }

        JSONObject content = null;
        try {
            // Content that fails to parse counts as unpinned, and a content object with no tag
            // reads as 0.
            content = new JSONObject(item.content);
            return 6 == content.optInt("tag", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void remove(List<NavigationItem> items) {
        if (items.size() <= 0) {
            return;
        }

        List<NavigationItem> existedItems = getAll();
        boolean changed = false;
        if (existedItems != null && existedItems.size() > 0) {
            for (int i = 0, size = existedItems.size(); i < size; i++) {
                NavigationItem existedItem = existedItems.get(i);
                for (Iterator<NavigationItem> iterator = items.iterator(); iterator.hasNext(); ) {
                    NavigationItem item = iterator.next();
                    if (existedItem.sameItemAs(item)) {
                        existedItem.status = 1;
                        iterator.remove();
                        changed = true;
                    }
                }
            }
        }

        if (changed) {
            saveJson(toJson(existedItems));
        }
    }

    /**
     * Writes each item's four fields into a JSON array. An empty list gives null, which saveJson
     * ignores, so an empty list never clears what is stored.
     */
    private static String toJson(List<NavigationItem> items) {
        JSONArray jsonArray;
        int size = items.size();
        if (size > 0) {
            jsonArray = new JSONArray();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = new JSONObject();
                NavigationItem item = items.get(i);
                try {
                    jsonObject.put("id", item.itemId);
                    jsonObject.put("position", item.position);
                    jsonObject.put("status", item.status);
                    jsonObject.put("content", item.content);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (jsonArray.length() > 0) {
                return jsonArray.toString();
            }
        }

        return null;
    }

    /**
     * Replaces the stored set with the supplied one: stored items missing from it are dropped,
     * matched ones keep their status and take the new content, and unmatched supplied items are
     * added. Matched entries are removed from the caller's list, so it must be mutable. Example:
     * stored A0, B1, D2 and supplied B at 5, C at 0 drop D, keep A and B, and save C0, A1, B2.
     */
    public void merge(List<NavigationItem> items) {
        String savedJson = loadJson();
        // Nothing stored yet, so the supplied list is saved as is, with its own positions.
        if (TextUtils.isEmpty(savedJson)) {
            savedJson = toJson(items);
            saveJson(savedJson);
            return;
        }


        List<NavigationItem> existedItems = getAll();

        List<NavigationItem> mergedItems = null;

        if (existedItems != null && existedItems.size() > 0) {
            mergedItems = existedItems;
            if (items != null && items.size() > 0) {
                // Each stored item is looked up among the supplied ones by id; getAll order, which
                // is ascending position, is kept for the later renumbering.
                for (Iterator<NavigationItem> existedIterator = existedItems.iterator(); existedIterator.hasNext(); ) {
                    NavigationItem existedItem = existedIterator.next();
                    boolean contained = false;
                    for (Iterator<NavigationItem> iterator = items.iterator(); iterator.hasNext(); ) {
                        NavigationItem item = iterator.next();
                        if (existedItem.sameItemAs(item)) {
                            contained = true;
                            // Only content is copied from the supplied item; its position and
                            // status are not taken over for kept items.
                            if (existedItem.content != null) {
                                contained = existedItem.content.equals(item.content);
                            } else {
                                contained = item.content == null;
                            }
                            if (!contained) {
                                existedItem.content = item.content;
                            }

                            // Removing the match means each supplied item matches at most one
                            // stored item, so a later stored item with the same id finds no
                            // partner and is dropped.
                            iterator.remove();
                            // Reset to true so a stored item whose content changed is still kept
                            // below.
                            contained = true;
                            break;
                        }
                    }
                    if (!contained) {
                        existedIterator.remove();
                    }
                }

                // After the loop, items holds only the new entries and existedItems only the kept
                // ones.
                mergedItems = items;
                int existedItemCount = existedItems.size();
                int itemCount = items.size();

                if (existedItemCount == 0 && itemCount > 0) {
                    mergedItems = items;
                }

                // Every supplied item matched a stored one, so the kept list is saved with its
                // stored positions.
                if (existedItemCount > 0 && itemCount == 0) {
                    mergedItems = existedItems;
                }

                // New items take their own positions. Kept items fill the gaps in stored order and
                // are renumbered. New items with out-of-range or taken positions go last. Kept A(0), B(1)
                // and new C at 0 give C0, A1, B2.
                if (itemCount > 0 && existedItemCount > 0) {
                    // One cell per item in total, so every item gets exactly one slot and no null
                    // cell remains in the saved list.
                    NavigationItem[] slots = new NavigationItem[existedItemCount + itemCount];
                    List<NavigationItem> unplacedItems = new ArrayList<>();
                    for (int i = 0; i < itemCount; i++) {
                        NavigationItem item = items.get(i);
                        // A new item at 7 with only three slots, or at a position already taken by
                        // an earlier new item, is set aside and placed last.
                        if (item.position >= 0 && item.position < slots.length && slots[item.position] == null) {
                            slots[item.position] = item;
                        } else {
                            unplacedItems.add(item);
                        }
                    }

                    int emptyPosition = 0;
                    for (int i = 0; i < existedItemCount; i++) {
                        // This scan cannot run past the end because the number of free cells
                        // equals the number of items still to be placed.
                        while (slots[emptyPosition] != null) {
                            emptyPosition++;
                        }

                        NavigationItem item = existedItems.get(i);
                        item.position = emptyPosition;

                        slots[emptyPosition] = item;
                    }

                    // Set-aside new items fill the remaining free cells in the order they were
                    // supplied.
                    for (NavigationItem item : unplacedItems) {
                        while (slots[emptyPosition] != null) {
                            emptyPosition++;
                        }

                        item.position = emptyPosition;

                        slots[emptyPosition] = item;
                    }

                    // The array-backed list is fixed-size; it is only serialized here.
                    mergedItems = Arrays.asList(slots);
                }
            }
        } else {
            if (items != null && items.size() > 0) {
                mergedItems = items;
            }
        }

        if (mergedItems != null && mergedItems.size() > 0) {
            savedJson = toJson(mergedItems);
            saveJson(savedJson);
        }
    }

    @Override
    public List<NavigationItem> getAll() {
        String json = loadJson();
        List<NavigationItem> navigationItems = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                int size = jsonArray.length();
                if (size > 0) {
                    navigationItems = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) {
                        NavigationItem item = new NavigationItem();
                        navigationItems.add(item.parseJson(jsonArray.getString(i)));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (navigationItems != null && navigationItems.size() > 0) {
            Collections.sort(navigationItems);
        }
        return navigationItems;
    }

    private static void saveJson(String json) {
        // Null or empty text is skipped, so this method never clears the stored value.
        if (!TextUtils.isEmpty(json)) {
            AlredorMultiCache.saveString("sug_cfg_browser_navigation_json", json);
        }
    }

    // Moves data still kept in the old preference into the cache
    private static String loadJson() {
        // Both stores default to empty text, so an empty result means neither holds data.
        String json = AlredorMultiCache.getString("sug_cfg_browser_navigation_json", "");
        if (TextUtils.isEmpty(json)) {
            json = AlredorMultiProcessPreference.getStringPreference(BusinessGlobals.application, "sug_cfg_browser_navigation_json", "");
            if (!TextUtils.isEmpty(json)) {
                saveJson(json);
                // Blanking the old preference after copying makes the move happen once; later
                // reads find the cache filled.
                AlredorMultiProcessPreference.saveStringPreference(BusinessGlobals.application, "sug_cfg_browser_navigation_json", "");
            }
        }
        return json;
    }


}
