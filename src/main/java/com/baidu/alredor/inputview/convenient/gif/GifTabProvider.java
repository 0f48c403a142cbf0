/*
 * Singleton that builds the GIF panel's category tabs and their pages, chooses which tab opens
 * first, and persists the last clicked tab in preferences. Pages are ordered as 0 history, 1 new,
 * 2 discovery or, when a keyword is set, search, and 3 Hahamoji, which appears only without a
 * keyword and with sharing enabled. createItems supplies tabs at the same indexes. getInstance
 * registers the singleton for the Hahamoji-uninstall dispose event. onHide and onDispose
 * unregister it, and onDispose also drops page 3 from the cached pager adapter.
 */
package com.baidu.alredor.inputview.convenient.gif;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.alredor.Disposable;
import com.baidu.alredor.DisposeListenerRegistry;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.convenient.CategoryAdapter;
import com.baidu.alredor.inputview.convenient.ConvenientItem;
import com.baidu.alredor.inputview.convenient.ConvenientLayout;
import com.baidu.alredor.inputview.convenient.ConvenientPage2;
import com.baidu.alredor.inputview.convenient.ConvenientPagerAdapter;
import com.baidu.alredor.inputview.convenient.ItemCategoryPage;
import com.baidu.simeji.inputview.convenient.gif.data.GifLocalEntry;
import com.baidu.simeji.inputview.convenient.gif.GifDiscoveryPage;
import com.baidu.alredor.inputview.convenient.gif.data.HahamojiShareContentManager;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.simeji.preferences.AlredorPreference;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link GifTabProvider} 管理所有与 <b>GIF 表情分类标签有关的数据</b>。
 * <p>
 * 例如：
 * <li>GIF 表情分类标签的数量
 * <li>GIF 表情分类标签的 {@link ConvenientItem}
 * <li>构造 GIF 表情页面
 * <li>处理 GIF 表情页面切换
 */
public final class GifTabProvider extends ItemCategoryPage<GifLocalEntry> implements Disposable {
    private static final GifTabProvider INSTANCE = new GifTabProvider();
    /**
     * Search text: empty or null selects the browse layout, and anything else makes page 2 a
     * search page.
     */
    private String keyword;
    /**
     * When true, tab clicks are not persisted and the Hahamoji-first rule in
     * getInitialCategoryPosition is skipped.
     */
    public boolean lastPositionFixed = false;
    /**
     * Last tab index, mirrored in the key_keyboard_gif_last_position preference; -1 means nothing
     * is stored.
     */
    public int lastPosition = -1;
    /**
     * Passed unchanged to GifSearchPage when the search page is built.
     */
    public int position;

    private GifTabProvider() {
    }

    public static GifTabProvider getInstance() {
        // Registration is repeated on every call until the key_had_removed_hahamoji flag is set,
        // so the instance is registered again after onHide removed it.
        if (!AlredorPreference.getBooleanPreference(App.getInstance(), "key_had_removed_hahamoji", false)) {
            DisposeListenerRegistry.getInstance().addListener(INSTANCE, DisposeReason.UNINSTALLED_HAHAMOJI);
        }
        return INSTANCE;
    }

    @Override
    public int getInitialCategoryPosition() {
        if (TextUtils.isEmpty(keyword)) {
            // A Hahamoji tab not yet seen takes priority: with sharing on and the position not
            // pinned, the panel opens on tab 3.
            if (!MainProcessPreference.getBoolean(App.getInstance(), "hahamoji_tab_new_shown", false)
                    && HahamojiShareContentManager.getInstance().isHahamojiShareEnabled() && !lastPositionFixed) {
                return 3;
            } else {
                // The stored index is reread here and overwrites any in-memory value.
                lastPosition = MainProcessPreference.getInt(App.getInstance(), "key_keyboard_gif_last_position", -1);
                if (lastPosition == -1) {
                    return super.getInitialCategoryPosition();
                } else {
                    // createItems is called here only for its length, but it can also write the
                    // hahamoji_tab_hint_shown flag.
                    int countLast = createItems(App.getInstance()).length;
                    // A stored index past the current tab count falls back to tab 1, or to tab 0
                    // when only one tab exists; for example, a stored 3 with sharing off gives 3
                    // tabs, 3 >= 3, so the result is 1.
                    if (lastPosition >= countLast) {
                        lastPosition = countLast > 1 ? 1 : 0;
                    }
                    return lastPosition;
                }
            }
        } else {
            return 2; // 搜索模式下定位到 GifSearchPage
        }
    }

    @Override
    public ConvenientPagerAdapter createPage(Context context, com.android.inputmethod.keyboard.Keyboard2 keyboard) {
        List<ConvenientPage2> pages = new ArrayList<>();
        // The history page is reused as itemSource across rebuilds; it is replaced only when the
        // source is missing or of another type.
        if (itemSource == null || !(itemSource instanceof GifHistoryPage)) {
            itemSource = new GifHistoryPage(keyboard);
        }
        pages.add((ConvenientPage2) itemSource);
        pages.add(new GifNewPage(context, keyboard));
        if (TextUtils.isEmpty(keyword)) {
            pages.add(new GifDiscoveryPage(context));
            // This check sits inside browse mode, so a search-mode adapter always holds three
            // pages.
            if (HahamojiShareContentManager.getInstance().isHahamojiShareEnabled()) {
                pages.add(new GifHahamojiPage(context, keyboard));
            }
        } else {
            pages.add(new GifSearchPage(context, keyboard, keyword, position));
        }
        return new ConvenientPagerAdapter(context, pages, keyboard);
    }

    @Override
    public ConvenientItem[] createItems(Context context) {
        // Four tabs when Hahamoji sharing is enabled, otherwise three; the enabled check is read
        // again below before index 3 is filled.
        ConvenientItem[] items = new ConvenientItem[HahamojiShareContentManager.getInstance().isHahamojiShareEnabled() ?
                4 : 3];

        // history 按钮
        items[0] = ConvenientItem.ofDrawable(R.drawable.gif_history_normal, null);

        // hot 按钮
        items[1] = ConvenientItem.ofDrawable(R.drawable.gif_hot_normal, null);

        // discovery 按钮
        items[2] = ConvenientItem.ofDrawable(R.drawable.gif_category_normal, null);

        if (HahamojiShareContentManager.getInstance().isHahamojiShareEnabled()) {
            // category hahamoji 按钮
            items[3] = ConvenientItem.ofDrawable(R.drawable.gif_category_hahamoji, "hahamoji_new_content");

            // Hahamoji tab 展示状态角标
            items[3].badgeVisible = !MainProcessPreference.getBoolean(App.getInstance(), "hahamoji_tab_new_shown", false);

            // Hahamoji tab 的角标为 New 新字样
            items[3].badgeRes = R.drawable.icon_new;

            // 有 GIF 数据且角标展示时，记录 Hahamoji 提示已展示
            if (HahamojiShareContentManager.getInstance().hasGifData() && items[3].badgeVisible) {
                MainProcessPreference.putBoolean(App.getInstance(), "hahamoji_tab_hint_shown", true);
            }
        }
        return items;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        firstCreate = true;
    }

    @Override
    public ConvenientLayout.CategoryClickListener getCategoryClickListener() {
        // A new listener is created on each call, and it shares lastPosition and lastPositionFixed
        // with the singleton.
        return new ConvenientLayout.CategoryClickListener() {
            @Override
            public boolean onCategoryClick(int index) {
                // The clicked tab is persisted so getInitialCategoryPosition can restore it, unless the
                // position is pinned.
                if (!lastPositionFixed) {
                    lastPosition = index;
                    MainProcessPreference.putInt(App.getInstance(), "key_keyboard_gif_last_position", lastPosition);
                }
                switch (index) {
                    case 0:
                        // GIF 表情历史页分类标签点击
                        StatisticUtil.recordId(100031);
                        break;
                    case 1:
                        // GIF 表情热门页分类标签点击
                        StatisticUtil.recordId(100033);
                        break;
                    case 2:
                        // GIF 表情更多页分类标签点击
                        StatisticUtil.recordId(100032);
                        break;
                    case 3:
                        // 哈哈 Moji 表情页分类标签点击
                        ConvenientLayout layout = InputViewSwitcher.getInstance().getConvenientLayout();
                        if (layout != null) {
                            CategoryAdapter adapter = layout.getConvenientCategoryAdapter();
                            // The bounds check covers a bar built with only three tabs; the badge
                            // is cleared on the adapter's item and only that row is redrawn.
                            if (adapter != null && index < adapter.getItemCount()) {
                                adapter.items[index].badgeVisible = false;
                                adapter.notifyItemChanged(index);
                            }
                        }
                        StatisticUtil.recordId(100496);
                        break;
                    default:
                        // do nothing
                }
                return false;
            }
        };
    }

    @Override
    public void onHide() {
        super.onHide();
        // Unregistering on hide stops dispose callbacks while the panel is gone, and getInstance
        // registers the instance again on its next use.
        DisposeListenerRegistry.getInstance().removeListener(this, DisposeReason.UNINSTALLED_HAHAMOJI);
    }

    @Override
    public void onDispose(Disposable.DisposeReason reason) {
        if (reason == Disposable.DisposeReason.UNINSTALLED_HAHAMOJI) {
            // cachedPage may be unset or already cleared, and in that case only the unregistration
            // below runs.
            ConvenientPagerAdapter adapter = cachedPage == null ? null : cachedPage.get();
            if (adapter != null) {
                // Index 3 is removed only when it holds the Hahamoji page, so a layout without
                // that page is left as it is.
                ConvenientPage2 fourthPage = adapter.getPage(3);
                if (fourthPage instanceof GifHahamojiPage) {
                    if (adapter.pages != null && 3 < adapter.pages.size()) {
                        adapter.pages.remove(3);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
            // Unregisters after handling, so no further uninstall callbacks are requested until
            // getInstance registers the instance again.
            DisposeListenerRegistry.getInstance().removeListener(this, DisposeReason.UNINSTALLED_HAHAMOJI);
        }
    }

}
