/*
 * Drives the sticker category bar: builds the sticker pages, chooses the tab that opens first, and
 * handles tab clicks. getInitialCategoryPosition tries, in order, a red-pointed pack when the
 * sticker tip is due, then a requested target package, then a newly suggested keyboard tab, then
 * the last clicked position saved in a multi-process preference. Positions at or above getCount()
 * map to keyboardTabsJson entries by subtracting getCount(). The singleton keeps the pages from
 * createPage for reportItemShown, and a static flag links the chosen initial position to the next
 * click.
 */
package com.baidu.alredor.inputview.convenient.spoof;

import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.keyboard.Keyboard2;
import com.android.inputmethod.latin.utils.CollectionUtils;
import com.baidu.simeji.App;
import com.baidu.alredor.common.redpoint.RedPointManager;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.convenient.CategoryAdapter;
import com.baidu.alredor.inputview.convenient.ConvenientLayout;
import com.baidu.alredor.inputview.convenient.ConvenientPage2;
import com.baidu.alredor.inputview.convenient.ConvenientItem;
import com.baidu.alredor.inputview.convenient.ConvenientPagerAdapter;
import com.baidu.alredor.inputview.convenient.SimpleConvenientPagerAdapter;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.sticker.StickerApkPage;
import com.baidu.simeji.sticker.StickerPageView;
import com.baidu.simeji.sticker.item.StickerItem2;

import java.util.List;

import app.sticker.tips.ClickTipManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerCategory extends StickerLayoutBase {
    private static final StickerCategory INSTANCE = new StickerCategory();
    // Set when the start position was chosen by a new suggestion, so the next click does not store it
    private static boolean skipNextPositionSave = false;
    /**
     * Null until createPage runs; replaced on each call to it.
     */
    private List<ConvenientPage2> pages;
    /**
     * One-shot request, cleared once getInitialCategoryPosition has used it.
     */
    public String targetPackage;

    public static StickerCategory getInstance() {
        return INSTANCE;
    }

    private StickerCategory() {
    }

    @Override
    public final ConvenientPagerAdapter createPage(Context ctx, Keyboard2 keyboard) {
        this.pages = createTabs(ctx, keyboard, false);
        return new SimpleConvenientPagerAdapter(ctx, this.pages, keyboard);
    }

    @Override
    public final ConvenientItem[] createItems(Context ctx) {
        return super.createItems(ctx);
    }

    @Override
    public final int getInitialCategoryPosition() {
        // The red-point search runs only while the tip is due and no download count is pending.
        if (ClickTipManager.getInstance().shouldShowStickerTip()) {
            if (!RedPointManager.getInstance().hasPositiveCount("key_sticker_download")) {
                App.getInstance();
                List<StickerItem2> packs = getStickerPacks();
                int target = -1;
                int i = 0;
                while (true) {

                    // Finds the first pack flagged with a red point; target stays -1 when there is
                    // none.
                    if (i >= packs.size()) {

                        break;
                    } else if (packs.get(i).isRedPoint()) {

                        target = i;
                        break;
                    } else {
                        i++;
                    }
                }
                // This early return skips the saved position and leaves targetPackage set.
                if (target >= 0 && target < packs.size()) {
                    ClickTipManager.getInstance().markStickerClicked();
                    return target;
                }
            }
        }

        int last = AlredorMultiProcessPreference.getIntPreference(App.getInstance(),
                "key_keyboard_spoof_last_position", 0);

        // With 3 packs and 2 keyboard tabs, maxCnt is 5, so a saved position of 7 becomes 4.
        int maxCnt = getCount() + (keyboardTabsJson != null ? keyboardTabsJson.length() : 0);
        if (last >= maxCnt) {
            last = maxCnt - 1;
        }

        // A pending download count resets both preference values, so no new-tab suggestion is
        // applied on this call.
        if (RedPointManager.getInstance().hasPositiveCount("key_sticker_download")) {
            AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "key_sticker_download", 0);
            AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "key_keyboard_sticker_new_suggest", 0);
        } else if (AlredorMultiProcessPreference.getIntPreference(App.getInstance(), "key_keyboard_sticker_new_suggest", 0) > 0 && keyboardTabsJson != null) {
            // The first tab flagged is_new wins: with 3 packs and the flag at index 1, last
            // becomes 4. If no tab is flagged, last is unchanged but the flag below is still set.
            for (int i = 0; i < keyboardTabsJson.length(); i++) {
                if (keyboardTabsJson.optJSONObject(i).optBoolean("is_new")) {
                    last = i + getCount();
                    break;
                }
            }
            // Keeps the next onCategoryClick from storing this suggested position as the last
            // position.
            skipNextPositionSave = true;
            AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "key_keyboard_sticker_new_suggest", 0);
        }

        // target package is not empty
        if (!TextUtils.isEmpty(targetPackage)) {
            App.getInstance();
            List<StickerItem2> packs = getStickerPacks();
            // A match replaces last with the pack index; without one, last keeps its earlier
            // value. In both cases the request is cleared.
            for (int i = 0; i < packs.size(); i++) {
                if (packs.get(i).packageName.equals(targetPackage)) {
                    last = i;
                    break;
                }
            }
            targetPackage = null;
            return last;
        }
        return last;
    }

    @Override
    public final ConvenientLayout.CategoryClickListener getCategoryClickListener() {
        return new ConvenientLayout.CategoryClickListener() {
            @Override
            public final boolean onCategoryClick(int position) {
                // The first click after a suggestion only clears the flag, leaving the stored
                // position as it was.
                if (!skipNextPositionSave) {
                    AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "key_keyboard_spoof_last_position", position);
                } else {
                    skipNextPositionSave = false;
                }

                getInstance();
                InputViewSwitcher.getInstance();
                List<StickerItem2> packs = getStickerPacks();

                // Pack tabs report their package name; other tabs report the offset past the
                // packs, so with 3 packs, position 4 reports 1.
                if (position < packs.size() && position >= 0) {
                    StatisticUtil.recordValue(200058, packs.get(position).packageName);
                } else {
                    StatisticUtil.recordIntValue(200058, position - packs.size());
                }

                ConvenientLayout convenientLayout = InputViewSwitcher.getInstance().getConvenientLayout();
                if (convenientLayout != null) {
                    CategoryAdapter adapter = convenientLayout.getConvenientCategoryAdapter();
                    // Hides the badge on the clicked tab.
                    if (adapter != null && position < adapter.getItemCount()) {
                        adapter.items[position].badgeVisible = false;
                        adapter.notifyItemChanged(position);
                    }
                }

                if (keyboardTabsJson != null && keyboardTabsJson.length() > 0) {
                    int packageCount = getInstance().getCount();
                    int keyboardIndex = position - packageCount;
                    // Only keyboard tabs get here. They record one statistic chosen by
                    // download_type, where "0" or a missing value picks the first. The first
                    // stored entry whose package matches, ignoring case, is then marked not new
                    // and saved.
                    if (keyboardIndex >= 0 && keyboardIndex < keyboardTabsJson.length()) {
                        try {
                            String packageName = keyboardTabsJson.getJSONObject(keyboardIndex).optString("package");

                            // A non-numeric download_type throws NumberFormatException, which the
                            // catch below absorbs, skipping the remaining statistics and the
                            // is_new update.
                            int downloadType = Integer.parseInt(keyboardTabsJson.getJSONObject(keyboardIndex).optString("download_type", "0"));

                            if (downloadType == 0) {
                                StatisticUtil.recordValue(200273, packageName);
                            } else {
                                StatisticUtil.recordValue(200274, packageName);
                            }

                            StatisticUtil.recordValue(200122, packageName);
                            String jsonString = AlredorMultiProcessPreference.getStringPreference(App.getInstance(), "key_sticker_keyboard_list", "");
                            if (!TextUtils.isEmpty(jsonString)) {
                                JSONArray jsonArray = new JSONArray(jsonString);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    if (jsonObject != null && jsonObject.optString("package").equalsIgnoreCase(packageName)) {
                                        jsonObject.put("is_new", false);
                                        AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "key_sticker_keyboard_list", jsonArray.toString());
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return false;
            }

        };
    }

    /**
     * Ignores positions outside the pages built by createPage, including every call made before
     * createPage. Pages of other types, or pages with no package name, report nothing.
     */
    public final void reportItemShown(int position) {
        if (CollectionUtils.isNullOrEmpty(pages) || position >= pages.size() || position < 0)
            return;
        ConvenientPage2 page = pages.get(position);
        if (page == null) {
            return;
        }
        String packageName = "";
        // Each of the three page types exposes its package name differently, one through a getter
        // and two through fields.
        if (page instanceof StickerPageView) {
            packageName = ((StickerPageView) page).packageName;
        } else if (page instanceof SpoofStickerGuide) {
            packageName = ((SpoofStickerGuide) page).getPackageName();
        } else if (page instanceof StickerApkPage) {
            packageName = ((StickerApkPage) page).packageName;
        }
        if (!TextUtils.isEmpty(packageName)) {
            StatisticUtil.recordValue(200931, packageName);
        }
    }
}
