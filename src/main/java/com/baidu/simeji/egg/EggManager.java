package com.baidu.simeji.egg;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.alredor.ServerConfig;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.alredor.preferences.MultiPreferenceCache;
import com.baidu.simeji.App;
import com.baidu.simeji.common.network.NetworkUtils;

/**
 * Easter eggs: the list is fetched from the server once a day and kept in the preferences; the
 * keyboard loads it from there.
 */
public final class EggManager {

    private static final String KEY_EGG_DATA = "key_egg_server_data";

    /**
     * Set once the stored egg list has been loaded.
     */
    public static volatile boolean enabled = false;

    private EggManager() {
    }

    public static void init() {
        load();
    }

    /**
     * Loads the stored egg list into {@link EggsDataManager}.
     */
    public static synchronized void load() {
        Context context = App.getInstance();
        MainProcessPreference.ensureMainProcess(context);
        String json = MultiPreferenceCache.getString(context, "AlredorMainProcesspreference", KEY_EGG_DATA, null);
        EggsDataManager.getInstance().update(json);
        enabled = true;
    }

    /**
     * Called when the keyboard starts: loads the list if that has not happened yet.
     */
    public static void start() {
        if (!enabled) {
            load();
        }
    }

    /**
     * Fetches the egg list from the server and stores it. Runs on a worker thread.
     */
    public static void requestEggs() {
        String json = NetworkUtils.get(ServerConfig.ApiUrls.eggListUrl);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        if (EggsDataManager.getInstance().update(json)) {
            MainProcessPreference.putString(App.getInstance(), KEY_EGG_DATA, json);
            enabled = true;
        }
    }
}
