/*
 * Supplies the kaomoji panel as one shared instance: it builds one page per KaomojiCategory, one
 * text tab per category, and remembers which tab was last chosen. createPage drives the loading.
 * buildCategories first parses the bundled kaomoji lists and filter lists from assets into
 * categoryItems. It then gives the FREQUENTLY category a page fed from the app-private
 * recently-used file, and every other category a page over its loaded list. The tab position
 * picked in onCategoryClick is saved to preferences and read back by getInitialCategoryPosition
 * the next time the panel opens.
 */
package com.baidu.alredor.inputview.convenient.kaomoji;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.base.util.compat.LayoutModeChecker;
import com.android.inputmethod.keyboard.Keyboard2;
import com.baidu.simeji.App;
import com.baidu.simeji.inputview.convenient.kaomoji.KaomojiCategory;
import com.baidu.simeji.inputview.convenient.kaomoji.KaomojiPage;
import com.baidu.simeji.inputview.convenient.kaomoji.RecentKaomojiPage;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.IoUtils;
import com.baidu.alredor.inputview.convenient.ConvenientItem;
import com.baidu.alredor.inputview.convenient.ConvenientLayout;
import com.baidu.alredor.inputview.convenient.ConvenientPage2;
import com.baidu.alredor.inputview.convenient.ConvenientPagerAdapter;
import com.baidu.alredor.inputview.convenient.ItemCategoryPage;
import com.baidu.alredor.preferences.MainProcessPreference;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public final class KaomojiLayoutProvider extends ItemCategoryPage<String> implements ConvenientLayout.CategoryClickListener {
    private final static KaomojiLayoutProvider INSTANCE = new KaomojiLayoutProvider();
    /**
     * Order matters: createItems uses each constant's ordinal as its tab index, and
     * loadKaomojiData maps the i-th asset list to the constant at position i + 1.
     */
    private KaomojiCategory[] categories = KaomojiCategory.values();
    /**
     * Kaomoji from the first filter list, dropped from the ANIMAL category on older system
     * versions; entries are only added to this set, never cleared.
     */
    private Set<String> hiddenAnimalKaomoji = new HashSet<>();
    /**
     * Kaomoji from the second filter list, dropped from every category below API 23.
     */
    private Set<String> hiddenOldSdkKaomoji = new HashSet<>();
    /**
     * Loaded lists keyed by category; only categories at positions 1 and up get an entry, so the
     * one at position 0 has none.
     */
    private Map<KaomojiCategory, List<String>> categoryItems;
    /**
     * Last tab position clicked or read from preferences; -1 means none is stored.
     */
    public int lastPosition = -1;

    private KaomojiLayoutProvider() {
    }

    public static KaomojiLayoutProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public ConvenientPagerAdapter createPage(Context context, Keyboard2 keyboard) {
        return new ConvenientPagerAdapter(context, buildCategories(context), keyboard);
    }

    /**
     * Pages are added in the order of the categories array, so each page index matches the tab
     * index that createItems assigns; the recent page is also kept in the inherited itemSource
     * field.
     */
    private List<ConvenientPage2> buildCategories(Context context) {
        List<ConvenientPage2> categories = new ArrayList<>();
        loadKaomojiData(context);
        for (KaomojiCategory category : this.categories) {
            if (category == KaomojiCategory.FREQUENTLY) {
                categories.add(itemSource = new RecentKaomojiPage(loadRecentlyUsed(context)));
            } else {
                // Null when the asset had no list for this category or loading stopped before
                // reaching it.
                List<String> list = categoryItems.get(category);
                categories.add(new KaomojiPage(list));
            }
        }
        return categories;
    }

    /**
     * Reads the app-private file as a JSON array of strings, kept in stored order; a missing file
     * or unparseable JSON yields an empty list rather than an error.
     */
    private static List<String> loadRecentlyUsed(Context context) {
        List<String> recent = new ArrayList<>();
        InputStream is = null;
        try {
            is = context.openFileInput("kaomoji_recently");
            String json = FileUtils.readFileContent(new InputStreamReader(is));
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                String string = (String) jsonArray.get(i);
                recent.add(string);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(is);
        }

        return recent;
    }

    private void loadKaomojiData(Context context) {
        // Reloads unless the map already holds at least categories.length + 1 entries; a fresh map
        // is made before any parsing, so a failed load leaves it partly filled.
        if (categoryItems == null || categoryItems.size() < (categories.length + 1)) {
            categoryItems = new HashMap<>();
        } else {
            return;
        }

        InputStream is = null;
        try {
            // The filter asset is an array of arrays: element 0 lists kaomoji hidden from ANIMAL,
            // element 1 lists kaomoji hidden on old SDKs.
            InputStream filterIs = context.getAssets().open("kaomoji/kaomoji_filter.json");
            String json = FileUtils.readFileContent(new InputStreamReader(filterIs));
            if (!TextUtils.isEmpty(json)) {
                JSONArray jsonArray = new JSONArray(json);
                final int count = jsonArray.length();
                if (count > 0) {
                    final JSONArray animalArray = jsonArray.optJSONArray(0);
                    for (int j = 0; j < animalArray.length(); j++) {
                        String data = animalArray.optString(j);
                        hiddenAnimalKaomoji.add(data);
                    }
                    if (count > 1) {
                        final JSONArray oldSdkArray = jsonArray.optJSONArray(1);
                        for (int j = 0; j < oldSdkArray.length(); j++) {
                            String data = oldSdkArray.optString(j);
                            hiddenOldSdkKaomoji.add(data);
                        }
                    }
                }

            }
            is = context.getAssets().open("kaomoji/kaomoji.json");
            String kaomojiJson = FileUtils.readFileContent(new InputStreamReader(is));
            // Each inner array of the main asset is one category's list, in category order
            // starting after position 0; for example the first inner array fills categories[1].
            JSONArray jsonArray = new JSONArray(kaomojiJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                KaomojiCategory category = categories[i + 1];
                JSONArray ja = jsonArray.getJSONArray(i);
                List<String> dataList = new ArrayList<>();
                for (int j = 0; j < ja.length(); j++) {
                    final String data = ja.optString(j);
                    // ANIMAL entries on the filter list are skipped on API 25 and below, and on
                    // API 26 only when LayoutModeChecker.isCompatible() is true; from API 27 this
                    // check keeps them.
                    if (category == KaomojiCategory.ANIMAL && hiddenAnimalKaomoji.contains(data) && (Build.VERSION.SDK_INT <= 25 || (Build.VERSION.SDK_INT == 26 && LayoutModeChecker.isCompatible()))) {
                        continue;
                    }
                    // Applies to all categories, including ANIMAL entries that passed the check
                    // above.
                    if (Build.VERSION.SDK_INT < 23 && hiddenOldSdkKaomoji.contains(data)) {
                        continue;
                    }
                    dataList.add(data);
                }
                categoryItems.put(categories[i + 1], dataList);
            }
        } catch (IOException e) {
            // An I/O or JSON error stops parsing; categories already put stay in the map and the
            // rest stay absent.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public ConvenientItem[] createItems(Context context) {
        // Array length equals the category count and each label lands at its ordinal, which lines
        // up with the page order built in buildCategories.
        ConvenientItem[] items = new ConvenientItem[categories.length];
        for (KaomojiCategory category : categories) {
            int index = category.ordinal();
            String label = category.toString();
            ConvenientItem item = new ConvenientItem(ConvenientItem.TYPE_TEXT, null);
            item.content = label;
            items[index] = item;
        }
        return items;
    }

    @Override
    public int getInitialCategoryPosition() {
        lastPosition = MainProcessPreference.getInt(App.getInstance(), "key_keyboard_kaomoji_last_position", -1);
        // With nothing stored, the inherited default position is used.
        if (lastPosition == -1) {
            return super.getInitialCategoryPosition();
        }
        return lastPosition;
    }

    @Override
    public boolean onCategoryClick(int position) {
        lastPosition = position;
        // Persisted so the next getInitialCategoryPosition call returns it.
        MainProcessPreference.putInt(App.getInstance(), "key_keyboard_kaomoji_last_position", lastPosition);
        // Logs the clicked position under a fixed statistic id.
        StatisticUtil.recordIntValue(200194, position);
        return false;
    }

    @Override
    public ConvenientLayout.CategoryClickListener getCategoryClickListener() {
        return this;
    }
}
