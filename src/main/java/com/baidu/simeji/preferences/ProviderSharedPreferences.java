/*
 * Implements Android's SharedPreferences with no local cache: every read and write goes to the
 * store behind PreferenceProvider URIs at once. Strings and string sets go through
 * ProviderStorage, other primitives go straight to PreferenceOps, and getAll, contains and remove
 * query the ContentResolver directly. Editor changes take effect as each put or remove runs, so
 * commit and apply have nothing to flush. Listeners registered on this instance are called
 * synchronously after each editor change.
 */
package com.baidu.simeji.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.baidu.simeji.dpreference.CursorUtil;
import com.baidu.simeji.dpreference.PreferenceOps;
import com.baidu.simeji.dpreference.PreferenceProvider;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

public final class ProviderSharedPreferences implements SharedPreferences {

    Context context;
    ProviderStorage storage;
    String prefName;

    private static final Object PRESENT = new Object();
    /**
     * Listeners are held weakly, so one referenced only here can be collected and silently stop
     * receiving calls. Registering the same listener twice keeps a single entry.
     */
    private final WeakHashMap<OnSharedPreferenceChangeListener, Object> listeners = new WeakHashMap();


    public ProviderSharedPreferences(Context context, String name) {
        this.context = context;
        this.prefName = name;
        this.storage = new ProviderStorage(this.context, this.prefName);
    }

    @Override
    @Deprecated
    public final Map<String, ?> getAll() {
        final ProviderStorage store = this.storage;
        final Context ctx = store.context;
        final String name = store.name;

        final Map result = new HashMap();
        // With no context, or a null cursor from the resolver, the result is an empty map.
        if (ctx == null) {
            return result;
        }
        Cursor cursor = null;
        Uri uri = PreferenceProvider.buildUri(name, "all", 200);
        cursor = ctx.getContentResolver().query(uri, null, null, null, null);
        while (cursor != null && cursor.moveToNext()) {
            String key = cursor.getString(cursor.getColumnIndex("key"));
            Object value = null;
            int keyIndex = cursor.getColumnIndex("value");
            // The column's storage type picks the Java type. Integer columns come back as Long
            // even if written with putInt, and float columns come back as Float.
            switch (cursor.getType(keyIndex)) {
                case Cursor.FIELD_TYPE_STRING:
                    value = cursor.getString(keyIndex);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    value = cursor.getLong(keyIndex);
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    value = cursor.getFloat(keyIndex);
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    value = cursor.getBlob(keyIndex);
                    break;
                case Cursor.FIELD_TYPE_NULL:
                default:
                    value = null;
            }
            result.put(key, value);
        }
        CursorUtil.close(cursor);
        return result;
    }

    @Nullable
    @Override
    public final String getString(String key, String defValue) {
        final ProviderStorage store = this.storage;
        return store.getValue(key, defValue);
    }

    // Sets are stored as a single string with the entries joined by "|".
    @Nullable
    @Override
    @Deprecated
    public final Set<String> getStringSet(String key, Set<String> defValues) {
        ProviderStorage store = this.storage;

        // Reads the joined string written by putStringSet. For example, "a|b|" becomes {"a", "b"}.
        String stringValue = store.getValue(key, null);
        Set result = defValues;
        if (stringValue != null) {
            if (stringValue.length() > 0) {
                // The separator is quoted because "|" means alternation in a regex. Empty pieces
                // are skipped rather than added as "".
                String[] array = stringValue.split(Pattern.quote("|"));
                result = new HashSet();
                for (String value : array) {
                    if (value.length() > 0) {
                        result.add(value);
                    }
                }
            } else {
                result = null;
            }
        }
        return result;
    }

    @Override
    public final int getInt(String key, int defValue) {
        ProviderStorage store = this.storage;
        // Uses the same context and set name as storage, so ints and strings live in the same
        // named set.
        return PreferenceOps.getInt(store.context, store.name, key, defValue);
    }

    @Override
    public final long getLong(String key, long defValue) {
        ProviderStorage store = this.storage;
        return PreferenceOps.getLong(store.context, store.name, key, defValue);
    }

    @Override
    public final float getFloat(String key, float defValue) {
        ProviderStorage store = this.storage;
        return PreferenceOps.getFloat(store.context, store.name, key, defValue);
    }

    @Override
    public final boolean getBoolean(String key, boolean defValue) {
        ProviderStorage store = this.storage;
        return PreferenceOps.getBoolean(store.context, store.name, key, defValue);
    }

    @Override
    @Deprecated
    public final boolean contains(String key) {
        final ProviderStorage store = this.storage;
        final Context ctx = store.context;
        final String name = store.name;
        // Returns false without querying when the key or set name is empty or there is no context.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(name) || ctx == null) {
            return false;
        }

        int result = 0;
        Cursor cursor = null;
        Uri uri = PreferenceProvider.buildUri(name, key, 100);
        cursor = ctx.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            result = cursor.getInt(cursor.getColumnIndex("value"));
        }

        CursorUtil.close(cursor);
        // Only a "value" of exactly 1 counts as present. No row or a null cursor leaves result at
        // 0, which gives false.
        return result == 1 ? true : false;
    }

    @Override
    public final Editor edit() {
        return new EditorImpl();
    }

    @Override
    @Deprecated
    public final void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        listeners.put(listener, PRESENT);
    }

    @Override
    @Deprecated
    public final void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        listeners.remove(listener);
    }

    // Writes go straight to the provider, so apply() and commit() have nothing left to do.
    public final class EditorImpl implements Editor {

        @Override
        public final Editor putString(String key, String value) {
            storage.putValue(key, value);
            notifyListeners(key);
            return this;
        }

        @Override
        @Deprecated
        public final Editor putStringSet(String key, Set<String> values) {
            // Each element is followed by "|", so {"a", "b"} is stored as "a|b|" (order follows
            // the set's iteration). A null or empty set is stored as "".
            String stringValue = "";
            if (values != null && !values.isEmpty()) {
                for (Object value : values.toArray()) {
                    stringValue += value.toString();
                    stringValue += "|";
                }
            }
            storage.putValue(key, stringValue);
            notifyListeners(key);
            return this;
        }

        @Override
        public final Editor putInt(String key, int value) {
            ProviderStorage store = ProviderSharedPreferences.this.storage;
            PreferenceOps.putInt(store.context, store.name, key, value);
            notifyListeners(key);
            return this;
        }

        @Override
        public final Editor putLong(String key, long value) {
            ProviderStorage store = ProviderSharedPreferences.this.storage;
            PreferenceOps.putLong(store.context, store.name, key, value);
            notifyListeners(key);
            return this;
        }

        @Override
        public final Editor putFloat(String key, float value) {
            ProviderStorage store = ProviderSharedPreferences.this.storage;
            PreferenceOps.putFloat(store.context, store.name, key, value);
            notifyListeners(key);
            return this;
        }

        @Override
        public final Editor putBoolean(String key, boolean value) {
            ProviderStorage store = ProviderSharedPreferences.this.storage;
            PreferenceOps.putBoolean(store.context, store.name, key, value);
            notifyListeners(key);
            return this;
        }

        @Override
        public final Editor remove(String key) {
            final ProviderStorage store = ProviderSharedPreferences.this.storage;
            final Context ctx = store.context;
            final String name = store.name;
            // The delete is skipped when the name or key is empty or there is no context, but
            // listeners are still notified below.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(key) && ctx != null) {
                Uri uri = PreferenceProvider.buildUri(name, key, 2);
                ctx.getContentResolver().delete(uri, null, null);
            }
            notifyListeners(key);
            return this;
        }

        @Override
        @Deprecated
        public final Editor clear() {
            return this;
        }

        @Override
        public final boolean commit() {
            return true;
        }

        @Override
        public final void apply() {
        }

        private void notifyListeners(String key) {
            // Iterates over a copy so a callback can register or unregister listeners without a
            // ConcurrentModificationException.
            HashSet<OnSharedPreferenceChangeListener> los = new HashSet<>(listeners.keySet());
            for (OnSharedPreferenceChangeListener listener : los) {
                if (listener != null) {
                    // Passes the outer preferences object, not the editor, as the source of the
                    // change.
                    listener.onSharedPreferenceChanged(ProviderSharedPreferences.this, key);
                }
            }
        }
    }

}
