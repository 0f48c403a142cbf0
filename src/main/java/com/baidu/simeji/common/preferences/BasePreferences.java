/*
 * Base for named private SharedPreferences stores; it keeps the application context and its
 * preferences file, and putInt writes in the background where the editor allows it.
 */
package com.baidu.simeji.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.SharedPreferencesCompat;

public abstract class BasePreferences {

    protected SharedPreferences preferences;
    protected Context context;

    protected BasePreferences(Context context, String name) {
        // The application context is kept, so a subclass built with an Activity does not hold on
        // to it.
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public final int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public final void putInt(String key, int value) {
        if (preferences == null) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        SharedPreferencesCompat.EditorCompat.getInstance();
        // Editors without apply() fall back to commit()
        try {
            // apply() writes to disk in the background; commit() writes synchronously and blocks
            // the caller.
            editor.apply();
        } catch (AbstractMethodError e) {
            editor.commit();
        }
    }
}
