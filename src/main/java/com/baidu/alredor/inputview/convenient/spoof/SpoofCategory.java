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
 * Singleton sticker category, and isExternalDirEmpty returns that single instance. Tab positions
 * count the sticker packs first, then the keyboardTabsJson entries.
 */
public final class SpoofCategory
        extends StickerLayoutBase {
    public static SpoofCategory isExternalDirEmpty() {
        return instance;
    }

    private static final SpoofCategory instance = new SpoofCategory();

    public ConvenientLayout layout;

    private SpoofCategory() {
    }

    @Override
    public final ConvenientPagerAdapter createPage(Context paramContext, com.android.inputmethod.keyboard.Keyboard2 paramKeyboard2) {
        return new ConvenientPagerAdapter(paramContext, createTabs(paramContext, paramKeyboard2, true), paramKeyboard2);
    }

    @Override
    public final ConvenientItem[] createItems(Context paramContext) {
        return super.createItems(paramContext);
    }

    @Override
    public final int getCategoryCount() {
        // Restores the last selected tab, clamped to the last tab. Example: 3 packs and 2 JSON
        // tabs give 5, so a saved 7 returns 4. With no tabs at all the result is -1.
        int i = getCount();
        JSONArray jSONArray = this.keyboardTabsJson;
        int j = (jSONArray != null) ? jSONArray.length() : 0;
        j += i;
        int k = AlredorMultiProcessPreference.getIntPreference(App.getInstance(), "key_keyboard_spoof_last_position", 0);
        return (k < j) ? k : (j - 1);
    }

    @Override
    public final ConvenientLayout.CategoryClickListener getLayoutSpec() {
        return new ConvenientLayout.CategoryClickListener() {
            @Override
            public final boolean onCategoryClick(int param1Int) {
                // The position is saved first, even when it falls outside both ranges.
                AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "key_keyboard_spoof_last_position", param1Int);
                App.getInstance();
                List<StickerItem2> list = StickerLayoutBase.getStickerPacks();
                int i = list.size();
                // Inside the pack range the pack's packageName is recorded; beyond it, the offset
                // past the packs is recorded.
                if (param1Int < i && param1Int >= 0) {
                    StatisticUtil.recordValue(200129, list.get(param1Int).packageName);
                } else {
                    int j = param1Int - i;
                    StatisticUtil.recordIntValue(200129, j);
                }
                if (SpoofCategory.this.layout != null) {
                    CategoryAdapter categoryAdapter = SpoofCategory.this.layout.getConvenientCategoryAdapter();
                    // Clears the badge on the clicked tab. Positions past the adapter's items are
                    // skipped.
                    if (categoryAdapter != null && param1Int < categoryAdapter.getItemCount()) {
                        categoryAdapter.items[param1Int].badgeVisible = false;
                        categoryAdapter.notifyItemChanged(param1Int);
                    }
                }
                JSONArray jSONArray1 = SpoofCategory.this.keyboardTabsJson;
                if (jSONArray1 != null && jSONArray1.length() > 0) {
                    int k1 = getCount();
                    // Index into keyboardTabsJson. Example: position 6 with 4 packs is JSON entry
                    // 2.
                    k1 = param1Int - k1;
                    if (k1 >= 0 && k1 < jSONArray1.length()) {
                        try {
                            String packageName = jSONArray1.getJSONObject(k1).optString("package");
                            StatisticUtil.recordValue(200131, packageName);
                            String stored = AlredorMultiProcessPreference.getStringPreference(App.getInstance(),
                                    "key_sticker_keyboard_list", "");
                            if (!TextUtils.isEmpty(stored)) {
                                JSONArray jSONArray = new JSONArray(stored);
                                // Only the first entry whose package matches case-insensitively
                                // gets is_new false, and the list is stored back once.
                                for (int k2 = 0; k2 < jSONArray.length(); k2++) {
                                    JSONObject jSONObject = jSONArray.getJSONObject(k2);
                                    if (jSONObject != null && jSONObject.optString("package").equalsIgnoreCase(packageName)) {
                                        jSONObject.put("is_new", false);
                                        AlredorMultiProcessPreference.saveStringPreference(App.getInstance(),
                                                "key_sticker_keyboard_list", jSONArray.toString());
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
                // Every path returns false.
                return false;
            }
        };
    }
}
