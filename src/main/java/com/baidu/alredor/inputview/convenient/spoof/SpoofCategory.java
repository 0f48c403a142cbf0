/*
 * Keyboard category page for sticker packs, shared through one static instance. createPage builds
 * the pager from createTabs. getInitialCategoryPosition restores the last tab from a multi-process
 * preference and clamps it to the current tab count. The click listener saves the new position
 * under the same preference key, records statistics and clears the tab's badge. For tabs taken
 * from keyboardTabsJson, it also marks the matching stored sticker-keyboard entry as no longer
 * new.
 */
package com.baidu.alredor.inputview.convenient.spoof;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.inputview.convenient.CategoryAdapter;
import com.baidu.alredor.inputview.convenient.ConvenientItem;
import com.baidu.alredor.inputview.convenient.ConvenientLayout;
import com.baidu.alredor.inputview.convenient.ConvenientPagerAdapter;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.sticker.item.StickerItem2;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton sticker category, and getInstance returns that single instance. Tab positions
 * count the sticker packs first, then the keyboardTabsJson entries.
 */
public final class SpoofCategory
        extends StickerLayoutBase {
    public static SpoofCategory getInstance() {
        return instance;
    }

    /**
     * Built eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final SpoofCategory instance = new SpoofCategory();

    /**
     * Set from outside this class; the click listener skips badge clearing while it is null.
     */
    public ConvenientLayout layout;

    private SpoofCategory() {
    }

    @Override
    public final ConvenientPagerAdapter createPage(Context context, com.android.inputmethod.keyboard.Keyboard2 keyboard) {
        return new ConvenientPagerAdapter(context, createTabs(context, keyboard, true), keyboard);
    }

    @Override
    public final ConvenientItem[] createItems(Context context) {
        return super.createItems(context);
    }

    @Override
    public final int getInitialCategoryPosition() {
        // Worked example: getCount() 3 and four JSON tabs give 7 tabs; a saved 9 becomes 6, while
        // a saved 2 stays 2.
        int leadingTabs = getCount();
        JSONArray tabsJson = this.keyboardTabsJson;
        int tabTotal = (tabsJson != null) ? tabsJson.length() : 0;
        tabTotal += leadingTabs;
        int saved = AlredorMultiProcessPreference.getIntPreference(App.getInstance(), "key_keyboard_spoof_last_position", 0);
        return (saved < tabTotal) ? saved : (tabTotal - 1);
    }

    @Override
    public final ConvenientLayout.CategoryClickListener getCategoryClickListener() {
        return new ConvenientLayout.CategoryClickListener() {
            @Override
            public final boolean onCategoryClick(int position) {
                // The position is saved before anything else, so even a click whose JSON handling
                // fails is restored next time.
                AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "key_keyboard_spoof_last_position", position);
                App.getInstance();
                List<StickerItem2> packs = StickerLayoutBase.getStickerPacks();
                int packCount = packs.size();
                // Positions inside the pack list log the pack's package name; any other position
                // logs its offset past the packs, e.g. 3 packs and position 5 log 2.
                if (position < packCount && position >= 0) {
                    StatisticUtil.recordValue(200129, packs.get(position).packageName);
                } else {
                    StatisticUtil.recordIntValue(200129, position - packCount);
                }
                if (SpoofCategory.this.layout != null) {
                    CategoryAdapter categoryAdapter = SpoofCategory.this.layout.getConvenientCategoryAdapter();
                    // The check against the adapter's item count keeps items[position] in range
                    // before the badge is hidden and that row redrawn.
                    if (categoryAdapter != null && position < categoryAdapter.getItemCount()) {
                        categoryAdapter.items[position].badgeVisible = false;
                        categoryAdapter.notifyItemChanged(position);
                    }
                }
                JSONArray tabsJson = SpoofCategory.this.keyboardTabsJson;
                if (tabsJson != null && tabsJson.length() > 0) {
                    // The JSON index is the position minus getCount(), so only positions after the
                    // leading tabs map to a JSON entry.
                    int tabIndex = getCount();
                    tabIndex = position - tabIndex;
                    if (tabIndex >= 0 && tabIndex < tabsJson.length()) {
                        try {
                            String packageName = tabsJson.getJSONObject(tabIndex).optString("package");
                            StatisticUtil.recordValue(200131, packageName);
                            String stored = AlredorMultiProcessPreference.getStringPreference(App.getInstance(),
                                    "key_sticker_keyboard_list", "");
                            // Only the first entry whose package matches, ignoring case, is set to
                            // is_new false and the whole list written back; with no match or an
                            // empty preference nothing is saved.
                            if (!TextUtils.isEmpty(stored)) {
                                JSONArray storedList = new JSONArray(stored);
                                for (int index = 0; index < storedList.length(); index++) {
                                    JSONObject entry = storedList.getJSONObject(index);
                                    if (entry != null && entry.optString("package").equalsIgnoreCase(packageName)) {
                                        entry.put("is_new", false);
                                        AlredorMultiProcessPreference.saveStringPreference(App.getInstance(),
                                                "key_sticker_keyboard_list", storedList.toString());
                                        return false;
                                    }
                                }
                                return false;
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
                // Every path through this listener returns false.
                return false;
            }
        };
    }
}
