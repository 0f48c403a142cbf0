package com.baidu.simeji.skins.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.alredor.common.receivers.PackageReceiver;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.util.SystemInfoCache;
import com.baidu.simeji.App;
import com.baidu.simeji.common.data.core.DataFetcher;
import com.baidu.simeji.common.data.impl.AbstractDataProvider;
import com.baidu.simeji.common.data.impl.DataManager;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.sticker.item.PackageSticker;
import com.baidu.simeji.sticker.item.StickerItem2;
import com.baidu.simeji.sticker.item.ZipStickerItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's sticker packs, in the order shown: installed sticker apps and downloaded sticker
 * zips. The order is kept in a preference as a comma separated list of package names.
 */
public class SkinDataManager extends AbstractDataProvider<List<StickerItem2>> {

    public static final String TAG = "com.baidu.simeji.skins.data.SkinDataManager";

    public static final String KEY = TAG;

    private static final String PREF_STICKER_LIST = "key_sticker_list";

    private static final String STICKER_PACKAGE_PREFIX = "com.example.android.input.keyboard.global.sticker.";

    private static final SkinDataManager INSTANCE = new SkinDataManager();

    public final List<StickerItem2> stickers = new ArrayList<StickerItem2>();

    private SkinDataManager() {
        load();
        setFetcher(new DataFetcher<List<StickerItem2>>() {
            @Override
            public List<StickerItem2> fetch() {
                synchronized (stickers) {
                    return new ArrayList<StickerItem2>(stickers);
                }
            }
        });
    }

    public static SkinDataManager getInstance() {
        return INSTANCE;
    }

    public final PackageReceiver.PackageListener skinPackageListener = new PackageReceiver.PackageListener() {
        @Override
        public void onPackageAdded(String name) {
            if (name != null && name.startsWith(STICKER_PACKAGE_PREFIX)) {
                addSticker(new PackageSticker(name));
            }
        }

        @Override
        public void onPackageFullyRemoved(String name) {
            if (name != null && name.startsWith(STICKER_PACKAGE_PREFIX)) {
                boolean removed;
                synchronized (stickers) {
                    removed = stickers.remove(new PackageSticker(name));
                }
                if (removed) {
                    save(true);
                }
            }
        }

        @Override
        public void onPackageReplaced(String name) {
        }
    };

    /**
     * Reads the saved order, keeping the packs that are still there, then adds installed sticker
     * apps that the list does not hold yet.
     */
    private void load() {
        Context context = App.getInstance();
        String saved = AlredorMultiProcessPreference.getStringPreference(context, PREF_STICKER_LIST, "");
        List<StickerItem2> items = new ArrayList<StickerItem2>();
        if (!TextUtils.isEmpty(saved)) {
            for (String packageName : saved.split(",")) {
                if (TextUtils.isEmpty(packageName)) {
                    continue;
                }
                String path = getStickerPath(context, packageName);
                if (FileUtils.checkFileExist(path)) {
                    items.add(new ZipStickerItem(path, packageName));
                } else if (isInstalled(context, packageName)) {
                    items.add(new PackageSticker(packageName));
                }
            }
        }
        List<PackageInfo> packages = SystemInfoCache.getInstalledPackages(context.getPackageManager());
        if (packages != null) {
            for (PackageInfo info : packages) {
                if (info.packageName.startsWith(STICKER_PACKAGE_PREFIX)) {
                    PackageSticker sticker = new PackageSticker(info.packageName);
                    if (!items.contains(sticker)) {
                        items.add(sticker);
                    }
                }
            }
        }
        synchronized (stickers) {
            stickers.clear();
            stickers.addAll(items);
        }
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public final List<StickerItem2> getStickerItems() {
        synchronized (stickers) {
            return new ArrayList<StickerItem2>(stickers);
        }
    }

    /**
     * Adds the pack in front, or moves it there when it is already listed.
     */
    public final void addSticker(StickerItem2 item) {
        synchronized (stickers) {
            stickers.remove(item);
            stickers.add(0, item);
        }
        save(true);
    }

    /**
     * Loads the store's skin list from the server again, for the screens that observe it.
     */
    public final void refreshSkinList() {
        SkinDataProvider galleryData = (SkinDataProvider) DataManager.getInstance().acquire("key_gallery_data");
        if (galleryData != null) {
            galleryData.refresh(SkinListLoader.TAG);
        }
        DataManager.getInstance().release("key_gallery_data");
    }

    /**
     * The fonts are the ones bundled under assets/fonts, which FontFragment lists each time it is
     * shown: there is no stored font list to fetch again.
     */
    public final void refreshFontList() {
    }

    /**
     * Stores the order; with notify the observers get the new list.
     */
    public final void save(boolean notify) {
        StringBuilder builder = new StringBuilder();
        synchronized (stickers) {
            for (StickerItem2 item : stickers) {
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(item.packageName);
            }
        }
        AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), PREF_STICKER_LIST, builder.toString());
        if (notify) {
            refresh();
        }
    }

    /**
     * Folder of downloaded sticker zips, ending with a separator.
     */
    public static String getExternalStickerDir(Context context) {
        return ExternalStrageUtil.getStickerZipPath(context);
    }

    /**
     * The older, internal sticker folder, ending with a separator.
     */
    public static String getStickerDir(Context context) {
        return ExternalStrageUtil.getFilesDir(context, ExternalStrageUtil.STICKER_DIR) + File.separator;
    }

    /**
     * The zip of a downloaded sticker pack.
     */
    public static String getStickerPath(Context context, String packageName) {
        return getExternalStickerDir(context) + packageName;
    }
}
