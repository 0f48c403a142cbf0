/*
 * Holds a single shared preference key, so readers and writers of that setting use the same
 * string.
 */
package com.baidu.alredor.adapter.plutus;

public class PlutusPreferencesConstants {
    public final static String KEY_FULL_SCREEN_GP_RECOMMENED_ENABLED = "key_full_screen_gp_recommened_enabled";
}
