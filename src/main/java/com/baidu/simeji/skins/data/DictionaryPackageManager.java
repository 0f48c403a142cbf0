/*
 * Tracks installed dictionary add-on packages, recognised by a fixed package-name prefix, and
 * keeps their names as a comma-joined string preference. At construction a background task
 * compares the installed packages with the saved names, loads any package not seen before, and
 * rewrites the preference from what is installed now. The package listener keeps the same list and
 * preference current as packages are installed or fully removed. loadDictionary reads a package's
 * "locale" metadata, copies its dictionaries when that locale has no system dictionary, and then
 * switches the current subtype to that locale.
 */
package com.baidu.simeji.skins.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.alredor.common.receivers.PackageReceiver;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.SystemInfoCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DictionaryPackageManager {
    private static final DictionaryPackageManager INSTANCE = new DictionaryPackageManager();

    public static DictionaryPackageManager getInstance() {
        return INSTANCE;
    }

    /**
     * Names of the dictionary packages found so far. It is filled by the startup scan and changed
     * by the listener, and the saved preference is always rebuilt from it.
     */
    private List<String> dictionaryPackages;

    public static final String TAG = "com.baidu.simeji.skins.data.a";

    private DictionaryPackageManager() {
        dictionaryPackages = new ArrayList<String>();

        WorkerThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                final PackageManager pm = App.getInstance().getPackageManager();
                String joinedDictionaryPackageNames = AlredorMultiProcessPreference.getStringPreference(App.getInstance(), "key_lang_apk", "");
                // On first run the preference is "", and splitting it gives a one-element list
                // holding "". That matches no package name, so every installed dictionary package
                // counts as new and is loaded.
                List<String> loadedDictionaryPackageList = Arrays.asList(joinedDictionaryPackageNames.split(","));

                List<PackageInfo> pgsInfo = SystemInfoCache.getInstalledPackages(pm);
                // With no package list the task returns before saving, so the preference keeps its
                // old value.
                if (pgsInfo == null) {
                    return;
                }

                for (PackageInfo pi : pgsInfo) {
                    String packageName = pi.packageName;

                    if (packageName.startsWith("com.sampledev.input.android.alredor.global.dictionary.")) {
                        if (!loadedDictionaryPackageList.contains(packageName)) {
                            loadDictionary(packageName);
                        }

                        // Every matching package is added, whether it was just loaded or seen
                        // before. The saved list therefore reflects only what is installed now,
                        // and names of packages removed meanwhile drop out.
                        dictionaryPackages.add(packageName);
                    }
                }
                // Names are joined with commas and no trailing separator; for example, two
                // packages "p.a" and "p.b" are saved as "p.a,p.b".
                AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "key_lang_apk", TextUtils.join(",", dictionaryPackages));
            }
        }, true);
    }

    public final PackageReceiver.PackageListener packageChangeListener = new PackageReceiver.PackageListener() {
        @Override
        public void onPackageAdded(String pn) {
            if (!pn.startsWith("com.sampledev.input.android.alredor.global.dictionary.")) {
                return;
            }
            loadDictionary(pn);
            dictionaryPackages.add(pn);
            // Builds the same comma-joined string as TextUtils.join: a comma goes in only before
            // the second and later names, so ["p.a","p.b"] becomes "p.a,p.b".
            String pkl = "";
            for (int i = 0; i < dictionaryPackages.size(); i++) {
                if (!TextUtils.isEmpty(pkl)) {
                    pkl += ",";
                }
                pkl += dictionaryPackages.get(i);
            }
            AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "key_lang_apk", pkl);
        }

        @Override
        public void onPackageFullyRemoved(String pn) {
            if (!pn.startsWith("com.sampledev.input.android.alredor.global.dictionary.")) {
                return;
            }
            // List.remove(Object) drops only the first entry equal to the name.
            dictionaryPackages.remove(pn);
            String pkl = "";
            for (int i = 0; i < dictionaryPackages.size(); i++) {
                if (!TextUtils.isEmpty(pkl)) {
                    pkl += ",";
                }
                pkl += dictionaryPackages.get(i);
            }
            AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "key_lang_apk", pkl);
        }

        // A dictionary package that is replaced leaves both the list and the preference unchanged.
        @Override
        public void onPackageReplaced(String pn) {
        }
    };
    
    public static void loadDictionary(String packageName) {
        try {
            // A context for the dictionary package gives access to that package's own
            // PackageManager view and metadata.
            Context dpContext = App.getInstance().createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            PackageManager dpPm = dpContext.getPackageManager();
            ApplicationInfo applicationInfo = dpPm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            String locale = bundle.getString("locale");
            // Dictionaries are copied only when the locale has no system dictionary yet. The emoji
            // dictionary path uses the lower-cased locale, while the system dictionary path uses
            // the locale as given.
            if (!DictionaryUtils.hasSysDict(locale)) {
                DictionaryUtils.copyDictFromPackage(packageName, "sys.dic", DictionaryUtils.getSysDictPath(locale), locale);
                DictionaryUtils.copyDictFromPackage(packageName, "emoji.dic", DictionaryUtils.getEmojiDictPath(locale.toLowerCase()), locale);
            }

            // The subtype is switched to the package's locale even when nothing was copied.
            SubtypeManager.setCurrentSubtype(SubtypeManager.getSubtypeByName(locale));
        } catch (Exception e) {

        }
    }

}
