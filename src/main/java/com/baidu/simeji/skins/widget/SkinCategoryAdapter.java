/*
 * Builds the flat item list for a skin-management screen from three source lists: custom,
 * downloaded and default skins. Each setter stores its list, rebuilds the items unless some item
 * is selected, so a selection in progress is not wiped, and on a count change schedules a
 * statistic for 500 ms later. rebuildItems emits a category header followed by one item per
 * distinct skin name for each non-empty list, then hands the result to the adapter; hasSelection,
 * clearSelection and tryClearSelection read and reset the selected flags on those same items.
 */
package com.baidu.simeji.skins.widget;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.baidu.simeji.App;
import com.baidu.simeji.account.AccountManager2;
import com.baidu.simeji.common.multitype.ItemList;
import com.baidu.simeji.common.multitype.MultiTypeAdapter;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.skins.content.item.DownloadedSkinItem;
import com.baidu.simeji.skins.content.item.ManageCategoryItem;
import com.baidu.simeji.skins.content.item.SkinCategory;
import com.baidu.simeji.skins.content.item.SkinHeader;
import com.baidu.alredor.skins.entry.SkinEntry;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SkinCategoryAdapter extends MultiTypeAdapter {

    private int pageSizeA = 8;

    private int pageSizeB = 8;

    /**
     * The counts start at -1 so the first setter call, even with an empty list, differs and is
     * reported.
     */
    private int customCount = -1;

    private int downloadedCount = -1;

    private int defaultCount = -1;

    private Context context;

    private List<SkinEntry> customSkins;

    private List<SkinEntry> downloadedSkins;

    private List<SkinEntry> defaultSkins;

    private HashMap<String, Object> extras = new HashMap<>();

    private List<Integer> positions = new ArrayList<>();

    private ItemList items;

    private View.OnClickListener clickListener;

    /**
     * new Handler() binds to the looper of the constructing thread, so the adapter must be created
     * on a thread with a looper, and the delayed statistics run there.
     */
    private Handler handler = new Handler();

    /**
     * Each flag keeps at most one statistic runnable pending per list.
     */
    private boolean customRefreshPending = false;
    private boolean downloadRefreshPending = false;
    private boolean defaultRefreshPending = false;

    public SkinCategoryAdapter(Context context, View.OnClickListener listener) {
        this.context = context;
        this.customSkins = new ArrayList<>();
        // Only customSkins is allocated here; the other lists stay null until their setters run,
        // and rebuildItems skips null lists.
        this.clickListener = listener;
    }

    public final void setCustomSkins(List<SkinEntry> skins) {
        // Custom skins are copied into the adapter's own list, unlike the other two lists, which
        // keep the caller's reference; a null argument leaves the previous contents in place.
        if (skins != null && customSkins != null) {
            customSkins.clear();
            customSkins.addAll(skins);
        }

        // While a selection exists the displayed items are left as they are; the new data appears
        // on the next rebuild.
        if (!hasSelection()) {
            rebuildItems();
        }

        int count = (customSkins == null) ? 0 : customSkins.size();
        if (count != customCount) {
            customCount = count;
            // The runnable reads customCount when it runs, so several changes within 500 ms report
            // only the latest count, once. Example: sizes 3 then 5 within the window record 5.
            if (handler != null && !customRefreshPending) {
                customRefreshPending = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StatisticUtil.recordIntValue(200097, customCount);
                        customRefreshPending = false;
                    }
                }, 500);
            }
        }
    }

    public final void setDownloadedSkins(List<SkinEntry> skins) {
        downloadedSkins = skins;

        if (!hasSelection()) {
            rebuildItems();
        }

        int count = (downloadedSkins == null) ? 0 : downloadedSkins.size();
        if (count != downloadedCount) {
            downloadedCount = count;
            if (handler != null && !downloadRefreshPending) {
                downloadRefreshPending = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StatisticUtil.recordIntValue(200098, downloadedCount);
                        downloadRefreshPending = false;
                    }
                }, 500);
            }
        }
    }

    public final void setDefaultSkins(List<SkinEntry> skins) {
        defaultSkins = skins;

        if (!hasSelection()) {
            rebuildItems();
        }

        int count = (defaultSkins == null) ? 0 : defaultSkins.size();
        if (count != defaultCount) {
            defaultCount = count;
            if (handler != null && !defaultRefreshPending) {
                defaultRefreshPending = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StatisticUtil.recordIntValue(200116, defaultCount);
                        defaultRefreshPending = false;
                    }
                }, 500);
            }
        }
    }

    /**
     * Replaces items with a new list on each call; the previous list, and any selected flags in
     * it, are dropped.
     */
    private void rebuildItems() {
        items = new ItemList();

        if (customSkins != null) {
            ManageCategoryItem customCategory = null;
            Set<String> seenCustom = new HashSet<>();
            for (int i = 0; i < customSkins.size(); i++) {
                // The header is added only when the list has at least one entry, so an empty list
                // produces no section.
                if (i == 0) {
                    customCategory = new ManageCategoryItem();
                    customCategory.title =
                            context.getResources().getString(R.string.mybox_skin_category_title_Custom);
                    customCategory.editable = true;
                    items.add(customCategory);
                }
                SkinCategory customSkinCategory = new SkinCategory();
                customSkinCategory.entry = customSkins.get(i);
                // columnIndex comes from the position in the source list, not among the shown
                // items: names A, A, B show A in column 0 and B in column 2.
                customSkinCategory.columnIndex = i % 3;
                // children receives every entry, duplicates included, while items gets only the
                // first entry of each skinName.
                customCategory.children.add(customSkinCategory);

                //去重显示
                if (seenCustom.add(customSkins.get(i).skinName)) {
                    items.add(customSkinCategory);
                }
            }
            // With no account loaded and the stored has-logout flag true, a SkinHeader goes to
            // index 1, right after the custom header; with no custom skins, a non-editable custom
            // header is first inserted at 0 so the SkinHeader still follows it.
            if (AccountManager2.getInstance().loadAccountInfo() == null) {
                ManageCategoryItem logoutCustomCategory = new ManageCategoryItem();
                logoutCustomCategory.title = context.getResources().getString(R.string.mybox_skin_category_title_Custom);
                logoutCustomCategory.editable = false;
                // Boolean.valueOf(String) yields true only for the text true, in any letter case.
                if (Boolean.valueOf(AlredorMultiProcessPreference.getStringPreferenceByName(App.getInstance(), "alredor_multi_account_preference", "key_has_logout", "false"))) {
                    if (customSkins.size() == 0) {
                        items.add(0, logoutCustomCategory);
                        items.add(1, new SkinHeader());
                    } else {
                        items.add(1, new SkinHeader());
                    }
                }
            }

        }

        if (downloadedSkins != null) {
            ManageCategoryItem downloadedCategory = null;
            Set<String> seenDownloaded = new HashSet<>();
            for (int i = 0; i < downloadedSkins.size(); i++) {
                if (i == 0) {
                    downloadedCategory = new ManageCategoryItem();
                    downloadedCategory.title =
                            context.getResources().getString(R.string.mybox_skin_category_title_Downloads);
                    downloadedCategory.editable = true;
                    items.add(downloadedCategory);
                }
                DownloadedSkinItem downloadedSkin = new DownloadedSkinItem();
                downloadedSkin.entry = downloadedSkins.get(i);
                downloadedSkin.columnIndex = i % 3;
                downloadedCategory.children.add(downloadedSkin);

                //去重显示
                if (seenDownloaded.add(downloadedSkins.get(i).skinName)) {
                    items.add(downloadedSkin);
                }


            }

        }

        // Default skins get a non-editable header and no children list.
        if (defaultSkins != null) {
            Set<String> seenDefault = new HashSet<>();
            for (int i = 0; i < defaultSkins.size(); i++) {
                if (i == 0) {
                    ManageCategoryItem defaultCategory = new ManageCategoryItem();
                    defaultCategory.title =
                            context.getResources().getString(R.string.mybox_skin_category_title_Default);
                    defaultCategory.editable = false;
                    items.add(defaultCategory);
                }
                DownloadedSkinItem defaultSkin = new DownloadedSkinItem();
                defaultSkin.entry = defaultSkins.get(i);
                defaultSkin.columnIndex = i % 3;
                //去重显示
                if (seenDefault.add(defaultSkins.get(i).skinName)) {
                    items.add(defaultSkin);
                }
            }
        }

        // 在亲生数据集之后再赋值 data
        this.data = items;
        notifyDataSetChanged();
    }

    /**
     * True when any item of the three wrapped types has its selected flag set.
     */
    private boolean hasSelection() {
        if (items != null) {
            for (Object item : items) {
                if (item instanceof DownloadedSkinItem && ((DownloadedSkinItem) item).selected) {
                    return true;
                }
                if (item instanceof SkinCategory && ((SkinCategory) item).selected) {
                    return true;
                }
                if (item instanceof ManageCategoryItem && ((ManageCategoryItem) item).selected) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resets every selected flag in place and refreshes; with no items it does nothing and sends
     * no notification.
     */
    private void clearSelection() {
        if (items != null) {
            for (Object item : items) {
                if (item instanceof DownloadedSkinItem) {
                    DownloadedSkinItem skinItem = (DownloadedSkinItem) item;
                    if (skinItem.selected) {
                        skinItem.selected = false;
                    }
                }
                if (item instanceof SkinCategory) {
                    SkinCategory skinCategory = (SkinCategory) item;
                    if (skinCategory.selected) {
                        skinCategory.selected = false;
                    }
                }
                if (item instanceof ManageCategoryItem) {
                    ManageCategoryItem categoryItem = (ManageCategoryItem) item;
                    if (categoryItem.selected) {
                        categoryItem.selected = false;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Clears the selection if there is one and reports whether anything was cleared.
     */
    public final boolean tryClearSelection() {
        if (hasSelection()) {
            clearSelection();
            return true;
        }
        return false;
    }

}
