/*
 * Keeps the list of available keyboard skins and hands out copies of it through the provider's
 * fetcher. At construction a worker task reads installed packages and the saved zip-theme list and
 * orders them by last-update time. It builds a fresh entry list, then swaps it in and calls
 * refresh on the handler. The package listener adds or removes APK skins as packages change, and
 * reloads the applied theme when its package is replaced. When the applied skin's package is
 * removed, it falls back to a SkinTheme. saveLocalSkin and removeSkin keep the saved zip-theme
 * list in step with the in-memory list.
 */
package com.baidu.simeji.skins.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.simeji.common.data.core.DataFetcher;
import com.baidu.simeji.common.data.impl.AbstractDataProvider;
import com.baidu.alredor.common.receivers.PackageReceiver;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.skins.GalleryFileUtils;
import com.baidu.simeji.skins.entry.ApkSkinEntry;
import com.baidu.simeji.skins.entry.OnlineSkinEntry;
import com.baidu.alredor.skins.entry.SkinEntry;
import com.baidu.simeji.skins.model.SkinLocalBean;
import com.baidu.alredor.theme.ApkTheme;
import com.baidu.alredor.theme.SkinTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.util.DebugLog;
import com.baidu.alredor.util.SystemInfoCache;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SkinThemeManager extends AbstractDataProvider<List<SkinEntry>> {
    public final static String TAG = "com.baidu.simeji.skins.data.b";
    private static final SkinThemeManager INSTANCE = new SkinThemeManager();
    /**
     * The scan replaces this list as a whole, while the listener and removeSkin edit it in place.
     * loadSkin inserts at index 0, so the most recently added entry comes first.
     */
    public List<SkinEntry> skinList;

    private SkinThemeManager() {
        skinList = new ArrayList<SkinEntry>();
        loadLocalSkins();
        setFetcher(new SkinFetcher());
    }

    final class SkinFetcher implements DataFetcher {

        @Override
        public final List<SkinEntry> fetch() {
            // Callers get a copy, so later in-place edits to skinList do not change lists already
            // handed out.
            List<SkinEntry> list = new ArrayList<SkinEntry>();
            list.addAll(skinList);
            return list;
        }
    }

    public static SkinThemeManager getInstance() {
        return INSTANCE;
    }

    public final PackageReceiver.PackageListener themeChangeListener = new PackageReceiver.PackageListener() {

        @Override
        public void onPackageAdded(String pName) {
            // This runs with type 0 and isDownload true, so a new APK skin is recorded as
            // downloaded and marked applied. loadSkin returns false for non-theme packages and for
            // already listed names, and refresh is skipped in those cases.
            if (loadSkin(skinList, pName, 0, true)) {
                refresh();
            }
        }

        @Override
        public void onPackageFullyRemoved(String pName) {
            // The applied flag is cleared for any removed package, whether or not it was a skin.
            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(),
                    "key_skin_apply_" + pName, false);
            for (int i = 0; i < skinList.size(); i++) {
                SkinEntry entry = skinList.get(i);
                // Names match ignoring case here, and the loop breaks right after removing at i,
                // so the shifted indices are never visited.
                if (entry.skinName.equalsIgnoreCase(pName)) {
                    skinList.remove(i);

                    // fall back when the removed skin is the current theme
                    String themeNameOnDeleted = SkinTheme.currentThemeName();
                    String currentThemeId = ThemeManager2.getInstance().getCurrentThemeId();
                    // Theme ids have the form "package:name", so "p.x:Blue" yields "p.x". An id
                    // without a colon yields "", and then no fallback happens.
                    String pkgOnThemeId = currentThemeId.contains(":")
                            ? currentThemeId.split(":")[0]
                            : "";
                    // This comparison is exact, unlike the ignore-case match above, so a skin that
                    // matched only by case does not trigger the fallback.
                    if (entry.skinName.equals(pkgOnThemeId)) {
                        SkinTheme theme = new SkinTheme(App.getInstance(), themeNameOnDeleted);
                        ThemeManager2.getInstance().applyTheme(theme);

                        //setNeedChangeTheme
                        String newThemeId = themeNameOnDeleted + ":" + themeNameOnDeleted;
                        String currentId = ThemeManager2.getInstance().getCurrentThemeId();
                        int currentType = ThemeManager2.getInstance().getThemeType();
                        // The id, type, change source and statistic are updated only if the id or
                        // the type differs from what is already set, so a theme already in place
                        // is not flagged to change again.
                        if (!TextUtils.equals(newThemeId, currentId)
                                || 3 != currentType) {
                            ThemeManager2.getInstance().setThemeId(newThemeId);
                            ThemeManager2.getInstance().setThemeType(3);
                            AlredorMultiProcessPreference.saveIntPreference(
                                    App.getInstance(),
                                    "key_change_theme_source",
                                    6);
                            StatisticLogger.logEventById(101290);
                            ThemeManager2.getInstance().setNeedChangeTheme(true);
                        }
                    }

                    // Observers are refreshed after every removal, whether or not a fallback theme
                    // was applied.
                    refresh();
                    break;
                }
            }
        }

        @Override
        public void onPackageReplaced(String pName) {
            // Only an APK theme from the replaced package is reloaded, followed by the input
            // method. skinList itself is not touched.
            ThemeApi current = ThemeManager2.getInstance().currentTheme;
            if (current instanceof ApkTheme && TextUtils.equals(((ApkTheme) current).packageName, pName)) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("Update", "onUpdate: ");
                }
                ThemeManager2.getInstance().loadCurrentTheme(App.getInstance());
                StatisticLogger.logEventById(101289);
                InputViewSwitcher.getInstance().reloadInputMethod();
            }
        }
    };

    public final void loadLocalSkins() {
        WorkerThreadPool.getInstance().executeImmediate(new Runnable() {

            @Override
            public void run() {
                // Entries are collected into a separate list and swapped in later on the handler,
                // so skinList is never seen half-built.
                final List<SkinEntry> localSkins = new ArrayList<SkinEntry>();
                PackageManager pm = App.getInstance().getPackageManager();
                List<PackageInfo> pInfoList = SystemInfoCache.getInstalledPackages(pm);
                if (pInfoList == null) {
                    return;
                }
                // The TreeMap iterates in ascending time order. Because loadSkin inserts at the
                // front, the newest entry ends up first. Beans with equal times overwrite each
                // other, and the later put wins, so a saved zip theme can displace an installed
                // package with the same time.
                final Map<Long, SkinLocalBean> preloadTheme = new TreeMap<Long, SkinLocalBean>();
                try {
                    for (PackageInfo info : pInfoList) {
                        // Every installed package goes in as type 0; loadSkin later discards those
                        // without a theme prefix.
                        SkinLocalBean bean = new SkinLocalBean(info.packageName, info.lastUpdateTime);
                        bean.type = 0;
                        preloadTheme.put(info.lastUpdateTime, bean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                GalleryFileUtils.waitForLatch();

                String savedList = AlredorMultiProcessPreference.getStringPreference(
                        App.getInstance(),
                        "key_keyboard_theme_ziptheme", "");
                // Gson returns null for an empty string, which is the default when nothing has
                // been saved; both checks below handle that case.
                List<SkinLocalBean> localSkinList = new Gson().fromJson(savedList, new TypeToken<List<SkinLocalBean>>() {}.getType());
                if (localSkinList != null) {
                    // remove duplicates
                    HashSet<SkinLocalBean> h = new HashSet<SkinLocalBean>(localSkinList);
                    localSkinList.clear();
                    localSkinList.addAll(h);
                }
                if (localSkinList != null) {
                    for (SkinLocalBean bean : localSkinList) {
                        if (bean.themeId.startsWith("facemoji_preload_")) {
                            continue;
                        }
                        // Saved zip themes are type 1, which loadSkin turns into online entries.
                        bean.type = 1;
                        preloadTheme.put(bean.lastUpdateTime, bean);
                    }
                }

                for (Long time : preloadTheme.keySet()) {
                    final SkinLocalBean bean = preloadTheme.get(time);
                    // isDownload is false here, so each entry's checked state comes from its saved
                    // applied flag.
                    loadSkin(localSkins, bean.themeId, bean.type, false);
                }

                // Without a handler the scan result is discarded and skinList keeps its current
                // contents.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            skinList = localSkins;
                            refresh();
                        }
                    });
                }
            }
        });
    }


    /**
     * Rewrites the saved zip-theme JSON list. Adding inserts at the front unless an equal bean is
     * already present, and removing deletes the first equal bean. Both compare using
     * SkinLocalBean.equals.
     */
    public final void saveLocalSkin(String themeName, boolean isAdd) {
        final String savedString = AlredorMultiProcessPreference.getStringPreference(
                App.getInstance(),
                "key_keyboard_theme_ziptheme", "");
        Gson gson = new Gson();
        List<SkinLocalBean> themes = gson.fromJson(savedString, new TypeToken<List<SkinLocalBean>>() {}.getType());
        if (themes == null) {
            themes = new ArrayList<SkinLocalBean>();
        }
        SkinLocalBean ziptheme = new SkinLocalBean(themeName, System.currentTimeMillis());
        if (isAdd) {
            if (!themes.contains(ziptheme)) {
                themes.add(0, ziptheme);
            }
        } else {
            themes.remove(ziptheme);
        }
        String json = gson.toJson(themes);
        AlredorMultiProcessPreference.saveStringPreference(
                App.getInstance(), "key_keyboard_theme_ziptheme",
                json);
    }

    /**
     * Accepts only names with one of two prefixes. It returns false for other names, for names
     * already in skins (ignoring case), for types other than 0 and 1, and when an exception is
     * thrown. For type 0 with a non-empty "theme_name", an ApkSkinEntry goes to the front.
     * Otherwise, and always for type 1, an OnlineSkinEntry is added only if its skin path exists,
     * yet true is returned either way.
     */
    private static boolean loadSkin(List<SkinEntry> skins, String packageName, int type, boolean isDownload) {
        try {
            if (!packageName.startsWith("com.adamrocker.android.input.alredor.global.theme.")
                    && !packageName.startsWith("facemoji_preload_")) {
                return false;
            }
            //remove duplication
            for(int i = 0; i < skins.size(); i++) {
                if(skins.get(i).skinName.equalsIgnoreCase(packageName)) {
                    return false;
                }
            }

            switch (type) {
                case 0:
                    Context dpContext = App.getInstance().createPackageContext(packageName,
                            Context.CONTEXT_IGNORE_SECURITY);
                    if (dpContext != null) {
                        PackageManager dpPm = dpContext.getPackageManager();
                        ApplicationInfo appInfo = dpPm.getApplicationInfo(packageName,
                                PackageManager.GET_META_DATA);
                        if (appInfo != null && appInfo.metaData != null) {
                            String themeName = appInfo.metaData.getString("theme_name");
                            // Bundle.getInt gives 0 when "min_support_version" is absent.
                            int versionCode = appInfo.metaData.getInt("min_support_version");
                            if (!TextUtils.isEmpty(themeName)) {
                                ApkSkinEntry entry = new ApkSkinEntry(packageName, themeName,
                                        dpContext, versionCode);
                                if (isDownload) {
                                    final String previousDownloads = AlredorMultiProcessPreference.getStringPreference(
                                            App.getInstance(),
                                            "key_last_skin_download", "");
                                    AlredorMultiProcessPreference.saveStringPreference(
                                            App.getInstance(),
                                            "key_last_skin_download", packageName + "," + previousDownloads);
                                    AlredorMultiProcessPreference.saveBooleanPreference(
                                            App.getInstance(), "key_skin_apply_"
                                                    + packageName, true);
                                    entry.setChecked(true);
                                } else {
                                    entry.setChecked(AlredorMultiProcessPreference.getBooleanPreference(
                                            App.getInstance(),
                                            "key_skin_apply_" + packageName,
                                            false));
                                }
                                skins.add(0, entry);
                                return true;
                            }
                        }
                    }
                    // Falling out of the switch leads to the online-entry branch below, so an APK
                    // without a theme name is still tried as a zip skin.
                    break;
                case 1:
                    break;
                default:
                    return false;
            }
            OnlineSkinEntry entry = new OnlineSkinEntry(packageName);
            if (FileUtils.checkPathExist(entry.getSkinPath())) {
                skins.add(0, entry);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public final void removeSkin(SkinEntry entry) {
        entry.register(App.getInstance());
        // The entry leaves memory first, then the saved list, and only then are observers
        // refreshed, so they see both already updated.
        skinList.remove(entry);
        saveLocalSkin(entry.skinName, false);
        refresh();
    }

    public final void reportSkinUsage(){
        try {
            if(skinList != null) {
                for (int i = 0; i < skinList.size(); i++) {
                    // One value is recorded per listed skin name, so the same name is recorded
                    // once for each entry that holds it.
                    StatisticUtil.recordValue(200158, skinList.get(i).skinName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
