package com.appcontext;

import android.content.Context;

import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

/**
 * Holds the application context for code that does not reach App directly, with the channel
 * settings read from the shared preferences. App sets {@link #context} in onCreate.
 */
public final class AppContextProvider {

    private static final AppContextProvider INSTANCE = new AppContextProvider();

    public volatile Context context;

    private volatile Config config;

    private AppContextProvider() {
    }

    public static AppContextProvider getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Loads the config the first time; later calls keep it until {@link #refresh()}.
     */
    public void ensureInitialized() {
        if (config == null) {
            refresh();
        }
    }

    /**
     * Reads the config again from the preferences, for settings that changed since it was loaded.
     */
    public void refresh() {
        Context ctx = context;
        if (ctx == null) {
            return;
        }
        config = new Config(
                AlredorMultiProcessPreference.getStringPreference(ctx, "key_channel", ""),
                AlredorMultiProcessPreference.getStringPreference(ctx, "key_product", ""),
                AlredorMultiProcessPreference.getIntPreference(ctx, "key_install_version_code", 449) == 449,
                AlredorMultiProcessPreference.getBooleanPreference(ctx, "key_data_collection_dialog_has_confirm", false));
    }

    public Config getConfig() {
        ensureInitialized();
        return config;
    }

    public Config getChannelInfo() {
        return getConfig();
    }

    public static final class Config {
        private final String channel;
        private final String product;
        public final boolean newUser;
        public final boolean enabled;

        Config(String channel, String product, boolean newUser, boolean enabled) {
            this.channel = channel;
            this.product = product;
            this.newUser = newUser;
            this.enabled = enabled;
        }

        public String getChannel() {
            return channel;
        }

        public String getProduct() {
            return product;
        }
    }

    /**
     * The same instance, under the names the callers use.
     */
    public static final class AppContextHolder {
        private AppContextHolder() {
        }

        public static AppContextProvider getInstance() {
            return INSTANCE;
        }
    }

    public static final class Holder {
        private Holder() {
        }

        public static AppContextProvider getInstance() {
            return INSTANCE;
        }
    }
}
