/*
 * Builds the sticker panel's pages and the matching tab icons. createTabs adds a page per
 * installed sticker pack, then a dynamic-emoji panel when the emotional-emoji pack is absent, then
 * a memes page when the key_show_memes preference is on, then guide pages for advertised packs
 * read from preferences. It records how many fixed pages it added in predefinedCount and the
 * accepted guide entries in keyboardTabsJson. createItems must run after createTabs, because it
 * sizes and fills the tab array from that state in the same order. Installed packs and the page
 * count are cached statically until resetCache clears them.
 */
package com.baidu.alredor.inputview.convenient.spoof;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.android.inputmethod.keyboard.Keyboard2;
import com.baidu.simeji.App;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.inputview.convenient.CachedPageFactory;
import com.baidu.alredor.inputview.convenient.ConvenientItem;
import com.baidu.alredor.inputview.convenient.ConvenientPage2;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.skins.data.SkinDataManager;
import com.baidu.simeji.sticker.StickerApkPage;
import com.baidu.simeji.sticker.StickerPageView;
import com.baidu.simeji.sticker.item.StickerItem2;
import com.baidu.simeji.inputview.convenient.doge.DogeTab;
import com.zalbetia.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class StickerLayoutBase extends CachedPageFactory {
    /**
     * Cached predefinedCount plus installed pack count; -1 means not yet computed.
     */
    private static int cachedCount = -1;
    /**
     * Number of fixed pages createTabs added after the installed packs: 0, 1 or 2.
     */
    private static int predefinedCount;
    private static List<StickerItem2> stickerPacks = null;
    /**
     * Guide entries accepted by createTabs; createItems appends one tab per entry.
     */
    protected JSONArray keyboardTabsJson = null;

    public List<ConvenientPage2> createTabs(Context context, Keyboard2 keyboard2, boolean isGames) {
        List<ConvenientPage2> pages = new ArrayList<>();
        List<StickerItem2> items = getStickerPacks();
        boolean hasEmotionalEmoji = false;
        for (StickerItem2 pack : items) {
            ConvenientPage2 page;
            // Type 1 packs get a StickerPageView page and any other type a StickerApkPage page.
            if (pack.getType() == 1) {
                page = new StickerPageView(App.getInstance(), pack.packageName, keyboard2);
            } else {
                page = new StickerApkPage(pack.packageName, keyboard2);
            }
            pages.add(page);
            if (pack.packageName.equals("com.example.android.input.keyboard.global.sticker.emotionalemojisticker")) {
                hasEmotionalEmoji = true;
            }
        }
        // The dynamic panel stands in for the emotional-emoji pack, so it appears only when that
        // pack is not installed.
        if (!hasEmotionalEmoji) {
            pages.add(new StickerGridPanel(context, keyboard2));
            predefinedCount = 1;
        } else {
            predefinedCount = 0;
        }

        if (AlredorMultiProcessPreference.getBooleanPreference(context, "key_show_memes", true)) {
            predefinedCount++;
            // The games variant uses the byte constructor for the guide page and gives DogeTab its
            // own statistic ids; otherwise both branches choose the same way.
            if (isGames) {
                // An empty or unlistable doge directory shows the guide page instead of the memes
                // tab.
                boolean empty = isExternalDirEmpty();
                if (empty) {
                    pages.add(new MemesGuidePanel((byte) 0));
                } else {
                    DogeTab dogeTab = new DogeTab(context, keyboard2);
                    dogeTab.emptyBtnStatId = 100268;
                    dogeTab.addBtnStatId = 100269;
                    dogeTab.stickerStatId = 100270;
                    pages.add(dogeTab);
                }
            } else {
                if (isExternalDirEmpty()) {
                    pages.add(new MemesGuidePanel());
                } else {
                    pages.add(new DogeTab(context, keyboard2));
                }
            }
        }


        // Used as a set of package names parsed from the comma-separated uninstall preference.
        Map<String, String> uninstallMap = new TreeMap<>();
        String uninstalled = AlredorMultiProcessPreference.getStringPreference(context, "key_sticker_uninstall_list", "");
        if (!TextUtils.isEmpty(uninstalled)) {
            String[] uninstalls = uninstalled.split(",");
            for (int i = 0; i < uninstalls.length; i++) {
                uninstallMap.put(uninstalls[i], uninstalls[i]);
            }
        }
        String guideSticker = AlredorMultiProcessPreference.getStringPreference(context, "key_sticker_keyboard_list", "");
        if (!TextUtils.isEmpty(guideSticker)) {
            JSONArray tabs;
            try {
                tabs = new JSONArray(guideSticker);
                // Replaced only after the preference parses, so an empty or malformed guide list
                // keeps the entries from an earlier call.
                keyboardTabsJson = new JSONArray();
                Map<String, String> guideStickerMap = new TreeMap<>();

                for (int i = 0; i < tabs.length(); i++) {
                    try {
                        JSONObject tab = tabs.getJSONObject(i);
                        String pkg = tab.optString("package");
                        String thumbnailsPkg = tab.optString("keyboard_preview_img_path");
                        String iconPath = tab.optString("icon_path");
                        // A tab is accepted only if its app_version is at most 449 (a missing
                        // value reads as 0 and passes), its package has the sticker prefix and is
                        // neither a repeat nor on the uninstall list, its preview file exists, its
                        // icon path is writable, and it is not the emotional-emoji pack.
                        if ((449 >= tab.optInt("app_version"))
                                && !TextUtils.isEmpty(pkg) && pkg.startsWith("com.example.android.input.keyboard.global.sticker.")
                                && !guideStickerMap.containsKey(pkg) && !uninstallMap.containsKey(pkg)
                                && FileUtils.checkFileExist(thumbnailsPkg)
                                && FileUtils.checkFileCanWrite(iconPath)
                                && !TextUtils.equals("com.example.android.input.keyboard.global.sticker.emotionalemojisticker", pkg)) {

                            boolean has = false;
                            // Skips packs already installed, matching package names without regard
                            // to case.
                            for (StickerItem2 item : items) {
                                if (item != null && item.packageName.equalsIgnoreCase(pkg)) {
                                    has = true;
                                }
                            }

                            if (!has) {
                                guideStickerMap.put(pkg, pkg);
                                keyboardTabsJson.put(tab);
                                // The games variant passes fixed focused, normal and highlight
                                // colors and logs under a different statistic id.
                                if (isGames) {
                                    int focusedColor = Color.parseColor("#15a4ff");
                                    int normalColor = Color.parseColor("#6b6b6b");
                                    int hotColor = Color.parseColor("#eeeeee");
                                    SpoofStickerGuide stickerGuide = new SpoofStickerGuide(tab,
                                            focusedColor, normalColor, hotColor, keyboard2);
                                    pages.add(stickerGuide);
                                    StatisticUtil.recordValue(200130, pkg);
                                } else {
                                    SpoofStickerGuide stickerGuide = new SpoofStickerGuide(tab, keyboard2);
                                    pages.add(stickerGuide);
                                    StatisticUtil.recordValue(200121, pkg);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // An error in one entry skips just that entry; a malformed outer array,
                        // caught below, skips all guide tabs.
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pages;
    }

    @Override
    public ConvenientItem[] createItems(Context context) {
        int extraItemCount = 0;
        if (keyboardTabsJson != null) {
            extraItemCount = keyboardTabsJson.length();
        }
        // Slots are the cached page count plus the guide tabs; e.g. 3 packs, no emotional-emoji
        // pack, memes on and 2 guides gives predefinedCount 2, count 5 and 7 slots: packs at 0 to
        // 2, dynamic tab at 3, memes tab at 4, guides at 5 and 6.
        ConvenientItem[] items = new ConvenientItem[getCount() + extraItemCount];
        List<StickerItem2> stickerPacks = getStickerPacks();
        boolean hasEmotionalEmoji = false;

        for (int i = 0; i < stickerPacks.size(); i++) {
            StickerItem2 item = stickerPacks.get(i);
            final String pkg = item.packageName;
            if (pkg.equals("com.example.android.input.keyboard.global.sticker.emotionalemojisticker")) {
                hasEmotionalEmoji = true;
            }
            final String uri;
            // Type 0 packs take their icon from the pack's package; others take it from the
            // sticker path resolved by SkinDataManager.
            if (item.getType() == 0) {
                uri = StickerApkPage.getTabIconUri(item.packageName);
            } else {
                final String tabPackageName = item.packageName;
                final String skinPath = SkinDataManager.getStickerPath(context, tabPackageName);
                uri = StickerPageView.getTabIconPath(skinPath);
            }
            // Each write is bounds-checked against the array sized from getCount; an icon past the
            // end is dropped, and a slot never written stays null.
            if (i < items.length) {
                items[i] = ConvenientItem.ofUri(uri);
                items[i].setKey(pkg);
            }
        }
        // lastIndex tracks the last filled index, starting at the last installed pack; -1 when
        // none are installed.
        int lastIndex = stickerPacks.size() - 1;

        // Mirrors createTabs: the same two conditions add the dynamic and memes tabs in the same
        // order.
        if (!hasEmotionalEmoji) {
            ConvenientItem item = ConvenientItem.ofDrawable(R.drawable.spoof_dynamic_tab, null);
            item.tinted = false;
            lastIndex++;
            if (lastIndex < items.length) {
                items[lastIndex] = item;
            }
        }
        if (AlredorMultiProcessPreference.getBooleanPreference(context, "key_show_memes", true)) {
            ConvenientItem item = ConvenientItem.ofDrawable(R.drawable.spoof_maker_tab, null);
            item.tinted = false;
            lastIndex++;
            if (lastIndex < items.length) {
                items[lastIndex] = item;
            }
        }
        if (keyboardTabsJson != null && keyboardTabsJson.length() > 0) {
            for (int i = 0; i < keyboardTabsJson.length(); i++) {
                try {
                    JSONObject tab = keyboardTabsJson.getJSONObject(i);
                    ConvenientItem item = ConvenientItem.ofUri("file://" + tab.optString("icon_path"));
                    // The badge shows when the entry's is_new flag is true; a missing flag reads
                    // as false.
                    item.badgeVisible = tab.optBoolean("is_new");
                    lastIndex++;
                    if (lastIndex < items.length) {
                        items[lastIndex] = item;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return items;
    }

    /**
     * Makes the next getCount and getStickerPacks calls recompute from current data.
     */
    public static void resetCache() {
        cachedCount = -1;
        stickerPacks = null;
    }

    /**
     * Computed once under the class lock and then reused; it takes predefinedCount as it is at
     * that first call, so a first call before createTabs counts no fixed pages.
     */
    protected static int getCount() {
        if (cachedCount == -1) {
            synchronized (StickerLayoutBase.class) {
                if (cachedCount == -1) {
                    App.getInstance();
                    cachedCount = predefinedCount + getStickerPacks().size();
                }
            }
        }
        return cachedCount;
    }

    /**
     * Fetched once from SkinDataManager with double-checked locking and shared by all callers
     * until resetCache.
     */
    protected static List<StickerItem2> getStickerPacks() {
        if (stickerPacks == null) {
            synchronized (StickerLayoutBase.class) {
                if (stickerPacks == null) {
                    stickerPacks = SkinDataManager.getInstance().getStickerItems();
                }
            }
        }
        return stickerPacks;
    }

    /**
     * A directory whose listing is null, such as one that does not exist, counts as empty.
     */
    private static boolean isExternalDirEmpty() {
        File file = ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "doge");
        File[] content = file.listFiles();
        if (content != null && content.length > 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Index of the last page, or 0 when there are no pages.
     */
    public static int getLastIndex() {
        final int count = getCount();
        if (count > 0) {
            return count - 1;
        } else {
            return 0;
        }
    }
}
