package com.baidu.simeji.preferences;

/**
 * Preference keys shared by several classes.
 */
public final class PreferencesConstants {

    /**
     * Whether the caches already live in the new cache folder.
     */
    public static final String KEY_USE_NEW_CACHE_DIR = "key_use_new_cache_dir";

    private PreferencesConstants() {
    }
}
