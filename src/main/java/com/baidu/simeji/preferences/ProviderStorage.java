/*
 * Holds a context and a preference-set name and forwards string reads and writes for that set to
 * PreferenceOps. ProviderSharedPreferences uses it for its string and string-set values.
 */
package com.baidu.simeji.preferences;

import android.content.Context;

import com.baidu.simeji.dpreference.PreferenceOps;

final class ProviderStorage {

    Context context;

    String name;

    private ProviderStorage() {
    }

    public ProviderStorage(Context context, String name) {
        this.context = null;
        this.name = null;
        this.context = context;
        this.name = name;
    }

    public final String getValue(String key, String defValue) {
        return PreferenceOps.getString(context, name, key, defValue);
    }

    public final void putValue(String key, String value) {
        PreferenceOps.putString(context, name, key, value);
    }
}
