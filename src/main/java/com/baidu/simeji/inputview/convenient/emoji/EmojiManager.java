package com.baidu.simeji.inputview.convenient.emoji;

import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.keyboard.Keyboard2;
import com.baidu.simeji.App;
import com.baidu.alredor.inputview.convenient.ConvenientItem;
import com.baidu.alredor.inputview.convenient.ConvenientLayout;
import com.baidu.alredor.inputview.convenient.ConvenientPage2;
import com.baidu.alredor.inputview.convenient.ConvenientPagerAdapter;
import com.baidu.alredor.inputview.convenient.ItemCategoryPage;
import com.baidu.alredor.inputview.convenient.emoji.RecentEmojiPage;
import com.baidu.alredor.inputview.convenient.emoji.filter.EmojiSceneFactory;
import com.baidu.alredor.inputview.convenient.emoji.filter.FilterScene;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that builds the emoji panel: the recent page first, then one page per category of the
 * filter scene chosen for the current editor. The scene is resolved again when the editor's
 * package changes or one of the style flags was raised.
 */
public final class EmojiManager extends ItemCategoryPage<String> implements ConvenientLayout.CategoryClickListener {
    private static final EmojiManager INSTANCE = new EmojiManager();
    public FilterScene filterScene;
    /**
     * Package of the editor the keyboard was last started in; it picks the scene.
     */
    public String targetPackage;
    private String scenePackage;
    private boolean recentStale;
    /**
     * Raised when the emoji style setting changed (settings, an external style package, a finished
     * style download). The next use resolves the scene again and rebuilds the pages.
     */
    public boolean styleChanged;
    public boolean emojiStyleChanged;
    public boolean needRefresh;
    /**
     * -1 means no position has been saved.
     */
    public int lastPosition = -1;
    /**
     * Set once the emoji ranking guide has been shown on the panel.
     */
    public boolean rankingShown;

    private EmojiManager() {
    }

    /**
     * An emoji the current scene hides from the panel is not kept in the history either.
     */
    public boolean isExcludedFromHistory(String emoji) {
        return getFilterScene(App.getInstance()).isEmojiRemoved(emoji);
    }

    public void markRankingShown(boolean shown) {
        rankingShown = shown;
    }

    public static EmojiManager getInstance() {
        return INSTANCE;
    }

    public FilterScene getFilterScene(Context context) {
        if (filterScene == null || styleChanged || emojiStyleChanged || needRefresh
                || !TextUtils.equals(scenePackage, targetPackage)) {
            boolean styleFlagged = styleChanged || emojiStyleChanged || needRefresh;
            styleChanged = false;
            emojiStyleChanged = false;
            needRefresh = false;
            scenePackage = targetPackage;
            FilterScene scene = EmojiSceneFactory.resolveScene(filterScene, context, targetPackage);
            // The pages hold the old scene or style, so they are built again.
            if (styleFlagged || scene != filterScene) {
                firstCreate = true;
                recentStale = true;
            }
            filterScene = scene;
        }
        return filterScene;
    }

    /**
     * Resolves the scene again and, while the emoji panel is shown, shows it rebuilt. With
     * reloadStyle the style is looked up anew instead of being kept from the old scene.
     */
    public void refresh(Context context, boolean reloadStyle) {
        if (reloadStyle) {
            filterScene = null;
        }
        needRefresh = true;
        getFilterScene(context);
        InputViewSwitcher switcher = InputViewSwitcher.getInstance();
        if (switcher.isModeActive(1)) {
            switcher.setViewType(1, true);
        }
    }

    public void refresh(Context context) {
        refresh(context, false);
    }

    public void refresh() {
        refresh(App.getInstance(), false);
    }

    @Override
    public ConvenientPagerAdapter createPage(Context context, Keyboard2 keyboard) {
        FilterScene scene = getFilterScene(context);
        List<ConvenientPage2> pages = new ArrayList<>();
        if (recentStale || itemSource == null || !(itemSource instanceof RecentEmojiPage)) {
            recentStale = false;
            itemSource = new RecentEmojiPage(context, scene);
        }
        pages.add((ConvenientPage2) itemSource);
        pages.addAll(scene.getCategoryTabs());
        return new ConvenientPagerAdapter(context, pages, keyboard);
    }

    @Override
    public ConvenientItem[] createItems(Context context) {
        // Same order as the pages: the recent tab, then the scene's categories.
        List<ConvenientItem> categories = getFilterScene(context).getCategories(context);
        ConvenientItem[] items = new ConvenientItem[categories.size() + 1];
        items[0] = ConvenientItem.ofDrawable(R.drawable.gif_history_normal, null);
        for (int i = 0; i < categories.size(); i++) {
            items[i + 1] = categories.get(i);
        }
        return items;
    }

    @Override
    public int getInitialCategoryPosition() {
        // The page to open, not a count. A saved position wins over the recent-page rule.
        lastPosition = MainProcessPreference.getInt(App.getInstance(), "key_keyboard_emoji_last_position", -1);
        if (lastPosition == -1) {
            return super.getInitialCategoryPosition();
        }
        return lastPosition;
    }

    @Override
    public boolean onCategoryClick(int position) {
        lastPosition = position;
        MainProcessPreference.putInt(App.getInstance(), "key_keyboard_emoji_last_position", lastPosition);
        return false;
    }

    @Override
    public ConvenientLayout.CategoryClickListener getCategoryClickListener() {
        return this;
    }
}
