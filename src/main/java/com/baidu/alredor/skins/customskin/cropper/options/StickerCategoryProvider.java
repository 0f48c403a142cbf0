/*
 * Builds the pages and the matching tab items for a sticker picker. createPages puts a
 * recent-stickers page first, then an optional download-history page, then one page per installed
 * non-animated sticker pack. A grid panel comes last unless a certain emotional-emoji pack is
 * installed. createItems must run after createPages, because it reads the pack list and flags that
 * createPages sets, and it lays its tab icons out in the same order. The click listener clears a
 * tab's badge and records a statistic for the history tab.
 */
package com.baidu.alredor.skins.customskin.cropper.options;

import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.keyboard.Keyboard2;
import com.baidu.simeji.App;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.inputview.convenient.CategoryAdapter;
import com.baidu.alredor.inputview.convenient.ConvenientItem;
import com.baidu.alredor.inputview.convenient.ConvenientLayout;
import com.baidu.alredor.inputview.convenient.ConvenientPagerAdapter;
import com.baidu.alredor.inputview.convenient.ConvenientPage2;
import com.baidu.alredor.inputview.convenient.ItemPage;
import com.baidu.alredor.inputview.convenient.spoof.StickerGridPanel;
import com.baidu.alredor.inputview.convenient.spoof.StickerLayoutBase;
import com.baidu.alredor.skins.customskin.cropper.sticker.RecentStickerPanel;
import com.baidu.alredor.skins.customskin.cropper.sticker.StickerDownloadPage;
import com.baidu.simeji.skins.data.SkinDataManager;
import com.baidu.simeji.sticker.StickerApkPage;
import com.baidu.simeji.sticker.StickerPageView;
import com.baidu.simeji.sticker.item.StickerItem2;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;

public final class StickerCategoryProvider extends StickerLayoutBase {

    /**
     * Created once and reused by later createPages calls. It is package-visible so that
     * StickerPanel can record picked stickers on it.
     */
    ItemPage<String> browsePage;
    /**
     * Assigned by the owner after construction. The click listener tolerates null until then.
     */
    ConvenientLayout categoryLayout;
    private boolean hasHistory;
    private boolean hasEmotionalEmoji;
    /**
     * Packs that actually got a page, in page order. createItems builds one tab icon per entry.
     */
    private List<StickerItem2> stickerItems;
    private StickerDownloadPage historyPage;

    @Override
    public final ConvenientPagerAdapter createPage(Context context, Keyboard2 keyboard) {
        return new ConvenientPagerAdapter(context, createPages(context, keyboard), keyboard);
    }

    /**
     * Example with download history and two static packs, neither being the emotional-emoji pack:
     * browse, history, packA, packB, grid gives five pages. createItems then yields recent, cloud,
     * iconA, iconB and dynamic, which is five tabs in the same order.
     */
    private List<ConvenientPage2> createPages(Context context, Keyboard2 keyboard) {
        List<ConvenientPage2> pages = new ArrayList<>();
        // Reset on every call, while browsePage and historyPage below are kept across calls.
        stickerItems = new ArrayList<>();
        if (browsePage == null) {
            browsePage = new RecentStickerPanel(context, keyboard);
        }
        pages.add(browsePage);

        if (historyPage == null) {
            historyPage = new StickerDownloadPage(keyboard);
        }
        // History gets a page, and tab 1, only when the download page holds at least one skin.
        // Otherwise the first pack moves up to index 1.
        hasHistory = historyPage.skins != null && historyPage.skins.size() > 0;
        if (hasHistory) {
            pages.add(historyPage);
        }

        hasEmotionalEmoji = false;
        for (StickerItem2 item : SkinDataManager.getInstance().getStickerItems()) {
            // Type 1 packs are read from zip files and all others from APKs. Each branch checks
            // the page's stickerType.
            if (item.getType() == 1) {
                StickerPageView pageView = new StickerPageView(App.getInstance(), item.packageName, keyboard);
                boolean isAnimated = TextUtils.equals(pageView.stickerType, "gif")
                        || TextUtils.equals(pageView.stickerType, "webp");
                // Packs whose stickerType is gif or webp get neither a page nor a tab, so
                // stickerItems stays aligned with the pages added here.
                if (!isAnimated) {
                    pageView.useZipPath = true;
                    pages.add(pageView);
                    stickerItems.add(item);
                }
            } else {
                StickerApkPage apkPage = new StickerApkPage(item.packageName, keyboard);
                boolean isAnimated = TextUtils.equals(apkPage.stickerType, "gif")
                        || TextUtils.equals(apkPage.stickerType, "webp");
                if (!isAnimated) {
                    apkPage.useOriginalPath = true;
                    pages.add(apkPage);
                    stickerItems.add(item);
                }
            }

            // This check runs for every pack, animated or not, so an animated emotional-emoji pack
            // still suppresses the grid page.
            if (item.packageName.equals("com.example.android.input.alredor.global.sticker.emotionalemojisticker")) {
                hasEmotionalEmoji = true;
            }
        }

        if (!hasEmotionalEmoji) {
            StickerGridPanel gifPage = new StickerGridPanel(context, keyboard);
            gifPage.isLocal = true;
            pages.add(gifPage);
        }
        return pages;
    }

    @Override
    public final ConvenientItem[] createItems(Context context) {
        List<ConvenientItem> items = new ArrayList<>();

        // Depends on createPages having run first. Before that, stickerItems is null.
        List<StickerItem2> appItems = stickerItems;
        for (int i = 0; i < appItems.size(); i++) {
            StickerItem2 item = appItems.get(i);
            String packageName = item.packageName;
            // A type 0 pack takes its icon from the APK. Any other type takes it from the unpacked
            // zip folder under the sticker zip path. The package name becomes the tab key.
            ConvenientItem appItem = ConvenientItem.ofUri(item.getType() == 0 ?
                    StickerApkPage.getTabIconUri(item.packageName) :
                    StickerPageView.getTabIconPath(ExternalStrageUtil.getStickerZipPath(App.getInstance()) + item.packageName));
            appItem.setKey(packageName);
            items.add(appItem);
        }

        if (!hasEmotionalEmoji) {
            ConvenientItem dynamicItem = ConvenientItem.ofDrawable(R.drawable.spoof_dynamic_tab, null);
            dynamicItem.tinted = false;
            items.add(dynamicItem);
        }

        // Prepended after the packs so that index 0 matches browsePage. The optional cloud icon
        // then takes index 1, matching historyPage.
        items.add(0, ConvenientItem.ofDrawable(R.drawable.gif_history_normal, null));
        if (hasHistory) {
            items.add(1, ConvenientItem.ofDrawable(R.drawable.icn_cloud_download, null));
        }
        return items.toArray(new ConvenientItem[items.size()]);
    }

    @Override
    public final int getInitialCategoryPosition() {
        // This returns 0 only when the browse page exists and hasContent() is false, which for
        // RecentStickerPanel means it holds recent stickers.
        if (browsePage != null && !browsePage.hasContent()) {
            return 0;
        }
        // Any other case opens tab 1. That is the history page when one exists, and otherwise the
        // first pack or the grid page.
        return 1;
    }

    @Override
    public final ConvenientLayout.CategoryClickListener getCategoryClickListener() {
        return new ConvenientLayout.CategoryClickListener() {
            @Override
            public final boolean onCategoryClick(int categoryId) {
                if (categoryLayout != null) {
                    CategoryAdapter categoryAdapter = categoryLayout.getConvenientCategoryAdapter();
                    // The bound check keeps an out-of-range id from indexing past the adapter's
                    // items.
                    if (categoryAdapter != null && categoryId < categoryAdapter.getItemCount()) {
                        categoryAdapter.items[categoryId].badgeVisible = false;
                        categoryAdapter.notifyItemChanged(categoryId);
                    }
                }

                // Index 1 is the history tab only when hasHistory is true. Otherwise it belongs to
                // a pack, so no statistic is recorded.
                if (hasHistory && categoryId == 1) {
                    StatisticUtil.recordId(100560);
                }

                // Returns false for every click.
                return false;
            }
        };
    }
}
