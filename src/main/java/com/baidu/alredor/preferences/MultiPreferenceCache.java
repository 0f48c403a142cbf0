/*
 * Adds an in-memory layer over SharedPreferences. A write goes into a per-key cache and into a
 * long-lived Editor for its file, notifies matching listeners on the main thread and re-arms a
 * debounced commit. A read checks the cache first and falls back to the file. When the commit
 * message fires on the main looper, it empties the cache and hands every accumulated editor to a
 * single background thread that commits each one. The preference instances, editors, cache and
 * listener set are static and shared by all callers, and a null or empty file name selects the
 * default preference file.
 */
package com.baidu.alredor.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.baidu.alredor.util.DebugLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * class Description This class is used to cache sp values in memory, so that sp read operations return the value
 * from memory temporarily instead of reading from disk; values written to sp are only cached in memory and written
 * to disk together 5s after the last write, to avoid frequent IO operations.
 * <p>
 * Called publicly
 * {@link MultiPreferenceCache#putInt(Context context, String preferenceName, String key, int value)} 写int
 * {@link MultiPreferenceCache#getInt(Context context, String preferenceName, String key, int defaultValue)} 读int
 * {@link MultiPreferenceCache#putBoolean(Context context, String preferenceName, String key, boolean value)} 写boolean
 * {@link MultiPreferenceCache#getBoolean(Context context, String preferenceName, String key, boolean defaultValue)}
 * 读boolean {@link MultiPreferenceCache#putString(Context context, String preferenceName, String key, String value)}
 * 写string
 * {@link MultiPreferenceCache#getString(Context context, String preferenceName, String key, String defaultValue)} 读string
 */
public class MultiPreferenceCache {
    /**
     * Editor for the default preference file, created on first use by getDefaultEditor and then
     * reused. Puts to the default file pile up in it until commitAll runs.
     */
    private static SharedPreferences.Editor defaultEditor;
    /**
     * Key under which the default SharedPreferences is stored in preferencesByName when the file
     * name is null or empty.
     */
    private static final String DEFAULT_CACHE_KEY = "default_sp_key";
    /**
     * Holds one Editor per named file and reuses it across writes, so pending changes accumulate
     * until the next commit.
     */
    private static Map<String, SharedPreferences.Editor> editorsByName = new ArrayMap<>();
    /**
     * Single background thread, so commits run one at a time, in submission order, away from the
     * main thread.
     */
    private static ExecutorService commitExecutor = Executors.newSingleThreadExecutor();
    /**
     * Holds values written since the last scheduled commit, keyed by buildKey, as boxed String,
     * Boolean, Integer, Float or Long. The typed getters cast what they find, so a key must keep
     * one type within a file.
     */
    private static Map<String, Object> valueCache = new HashMap<>();
    /**
     * Monitor guarding valueCache and the listener set.
     */
    private static Object lock = new Object();
    /**
     * Registered subscriptions. Because this is a HashSet, membership follows
     * ListenerEntry.equals, which compares only the name and the listener.
     */
    private static Set<ListenerEntry> listeners = new HashSet<>();
    /**
     * Caches SharedPreferences instances by file name, or by DEFAULT_CACHE_KEY for the default
     * file.
     */
    private static Map<String, SharedPreferences> preferencesByName = new ConcurrentHashMap<>();

    // 每次写sp数据的时间会间隔大于5s时, delay为5s，导致每次都一大段写到disk
    private static int COMMIT_DELAY = 5000;
    private static final int MSG_COMMIT = 1;

    /**
     * Bound to the main looper, so the delayed commit and any notification posted from another
     * thread both run on the main thread.
     */
    private static final Handler commitHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COMMIT:
                    if (DebugLog.DEBUG) {
                        DebugLog.d("AlredorMultiPreferenceCache", "receive commit sp message");
                    }
                    // Emptying the cache ends the memory layer for this batch; later reads go to
                    // the SharedPreferences files.
                    synchronized (lock) {
                        valueCache.clear();
                    }
                    commitAll();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Debounces commits: a pending commit message is removed and a new one is posted COMMIT_DELAY
     * ms out, so the last write in a burst sets the commit time. Example: writes at 0 s, 3 s and 4
     * s give a single commit at about 9 s.
     */
    private static void scheduleCommit() {
        if (commitHandler != null) {
            if (commitHandler.hasMessages(MSG_COMMIT)) {
                commitHandler.removeMessages(MSG_COMMIT);
            }
            commitHandler.sendEmptyMessageDelayed(MSG_COMMIT, COMMIT_DELAY);
        }
    }

    /**
     * Submits a task instead of committing inline. The task commits the default editor first, then
     * every named editor, each one writing all puts buffered since its previous commit.
     */
    private static void commitAll() {
        commitExecutor.execute(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                if (defaultEditor != null) {
                    defaultEditor.commit();
                }
                for (SharedPreferences.Editor editor : editorsByName.values()) {
                    editor.commit();
                }
                DebugLog.d("AlredorMultiPreferenceCache", "commit() sp data cost time : " + (System.currentTimeMillis() - start));
            }
        });
    }

    /**
     * Subscription to one preference file. With matchAllKeys true, every key change in that file
     * is delivered; with it false, only changes to keys in the keys set are delivered. A new entry
     * starts with an empty key set and matchAllKeys true.
     */
    public static final class ListenerEntry {
        public String name;
        public SharedPreferences.OnSharedPreferenceChangeListener listener;
        public Set<String> keys;
        public boolean matchAllKeys;

        public ListenerEntry(String name, SharedPreferences.OnSharedPreferenceChangeListener listener) {
            this.name = name;
            this.listener = listener;
            keys = new HashSet<>();
            matchAllKeys = true;
        }

        /**
         * Compares only name and listener, with null equal to null, and ignores keys and
         * matchAllKeys. Registering a second entry with the same pair therefore keeps the first
         * one in the set, and any entry with the same pair can unregister it.
         */
        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o instanceof ListenerEntry) {
                ListenerEntry other = (ListenerEntry) o;

                boolean sameName = false, sameListener = false;

                if (name == null) {
                    sameName = other.name == null;
                } else {
                    sameName = name.equals(other.name);
                }

                if (listener == null) {
                    sameListener = (other.listener == null);
                } else {
                    sameListener = listener.equals(other.listener);
                }

                return sameName && sameListener;
            } else {
                return false;
            }
        }

        @Override
        public final int hashCode() {
            int result = 17;
            result = 31 * result + (name == null ? 0 : name.hashCode());
            result = 31 * result + (listener == null ? 0 : listener.hashCode());
            return result;
        }
    }

    public static void registerListener(ListenerEntry listener) {
        synchronized (lock) {
            listeners.add(listener);
        }
    }

    public static void unregisterListener(ListenerEntry listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }

    /**
     * Delivers callbacks on the main thread only; a call from any other thread posts itself to
     * commitHandler and runs the check again there. It iterates a copy of the set while holding
     * lock, so a callback that registers or unregisters an entry does not disturb the loop.
     */
    private static void notifyListeners(final Context context, final String preferenceName, final String key) {
        SharedPreferences sharedPreferences = getPreferences(context, preferenceName);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            synchronized (lock) {
                for (ListenerEntry listener : new HashSet<>(listeners)) {
                    if (TextUtils.equals(listener.name, preferenceName)
                            && (listener.matchAllKeys || listener.keys.contains(key))) {
                        listener.listener.onSharedPreferenceChanged(sharedPreferences, key);
                    }
                }
            }
        } else {
            commitHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners(context, preferenceName, key);
                }
            });
        }
    }

    /**
     * Tells the listeners of file name that key changed in sharedPreferences, which was written
     * without this cache (the preference provider's own sets).
     */
    public static void notifyChanged(SharedPreferences sharedPreferences, String name, String key) {
        // Unlike notifyListeners, this calls back on the caller's own thread and passes along the
        // SharedPreferences instance the caller supplied.
        synchronized (lock) {
            for (ListenerEntry listener : new HashSet<>(listeners)) {
                if (TextUtils.equals(listener.name, name)
                        && (listener.matchAllKeys || listener.keys.contains(key))) {
                    listener.listener.onSharedPreferenceChanged(sharedPreferences, key);
                }
            }
        }
    }

    /**
     * Return value by sp name
     */
    public static String getString(@NonNull Context context, String name, String key, String defValue) {
        // A null key or context returns defValue without touching the cache or the file.
        if (key == null || context == null ) {
            return defValue;
        }

        String ret = null;
        synchronized (lock) {
            ret = (String) valueCache.get(buildKey(key, name));
        }
        // On a cache miss the file is read. Changes that exist only in an Editor do not show up
        // there until that editor commits.
        if (ret == null) {
            SharedPreferences sharedPreferences = getPreferences(context, name);
            ret = sharedPreferences.getString(key, defValue);
        }
        // Falls back to defValue when neither the cache nor the file produced a string.
        return ret != null ? ret : defValue;
    }

    /**
     * Return value by default sp
     */
    public static String getString(@NonNull Context context, String key, String defValue) {
        return getString(context, null, key, defValue);
    }

    /**
     * Put value by sp name
     */
    public static void putString(@NonNull Context context, String name, String key, String value) {
        // storeString may return early for a null or unchanged value, but a commit is rescheduled
        // anyway, which pushes back any pending one.
        storeString(context, name, key, value);
        scheduleCommit();
    }

    /**
     * Put value by default sp
     */
    public static void putString(@NonNull Context context, String key, String value) {
        putString(context, null, key, value);
    }

    /**
     * commit value directly
     */
    public static void commitString(@NonNull Context context, String name, String key, String value) {
        // Commits right away on the executor. The cache is not cleared, and any delayed commit
        // already scheduled stays scheduled.
        storeString(context, name, key, value);
        commitAll();
    }

    /**
     * put value to cache, listener
     */
    private static void storeString(@NonNull Context context, String name, String key, String value) {
        // A null value is ignored; it is not treated as a removal.
        if (key == null || value == null || context == null) {
            return;
        }

        // check if need put value
        String oldValue = null;
        // The stored value is read with the new value as its default, but only when contains is
        // true. If the key exists and equals value, nothing is cached, written or notified.
        // Example: with "a" stored, writing "a" returns early, while writing "b" continues.
        if (contains(context, name, key)) {
            oldValue = getString(context, name, key, value);
        }

        synchronized (lock) {
            if (oldValue != null && value.equals(oldValue)) {
                return;
            }
            // The cache entry makes the new value readable at once, before the editor is
            // committed.
            valueCache.put(buildKey(key, name), value);
        }
        // The shared editor only buffers the change; the disk write happens later in commitAll.
        SharedPreferences.Editor editor = getEditor(context, name);
        if (editor != null) {
            editor.putString(key, value);
        }
        notifyListeners(context, name, key);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getBoolean(context, null, key, defValue);
    }

    public static boolean getBoolean(@NonNull Context context, String name, String key, boolean defValue) {
        if (key == null || context == null) {
            return defValue;
        }
        Boolean ret = null;
        synchronized (lock) {
            ret = (Boolean) valueCache.get(buildKey(key, name));
        }
        if (ret == null) {
            SharedPreferences sharedPreferences = getPreferences(context, name);
            ret = Boolean.valueOf(sharedPreferences.getBoolean(key, defValue));
        }
        return ret != null ? ret.booleanValue() : defValue;
    }

    public static void putBoolean(@NonNull Context context, String key, boolean value) {
        putBoolean(context, null, key, value);
    }

    /**
     * Follows the same flow as storeString and then schedules a commit. An unchanged value returns
     * before scheduling, so a no-op write does not delay the pending commit.
     */
    public static void putBoolean(@NonNull Context context, String name, String key, boolean value) {
        if (key == null || context == null) {
            return;
        }

        // check if need put value
        Boolean oldValue = null;
        if (contains(context, name, key)) {
            oldValue = getBoolean(context, name, key, value);
        }

        synchronized (lock) {
            if (oldValue != null && oldValue.booleanValue() == value) {
                return;
            }
            valueCache.put(buildKey(key, name), value);
        }
        SharedPreferences.Editor editor = getEditor(context, name);
        if (editor != null) {
            editor.putBoolean(key, value);
        }
        notifyListeners(context, name, key);
        scheduleCommit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getInt(context, null, key, defValue);
    }

    public static int getInt(@NonNull Context context, String name, String key, int defValue) {
        if (key == null || context == null) {
            return defValue;
        }
        Integer ret = null;
        synchronized (lock) {
            ret = (Integer) valueCache.get(buildKey(key, name));
        }
        if (ret == null) {
            SharedPreferences sharedPreferences = getPreferences(context, name);
            ret = Integer.valueOf(sharedPreferences.getInt(key, defValue));
        }
        return ret != null ? ret.intValue() : defValue;
    }

    public static void putInt(@NonNull Context context, String key, int value) {
        putInt(context, null, key, value);
    }

    public static void putInt(@NonNull Context context, String name, String key, int value) {
        if (key == null || context == null) {
            return;
        }

        // check if need put value
        Integer oldValue = null;
        if (contains(context, name, key)) {
            oldValue = getInt(context, name, key, value);
        }

        synchronized (lock) {
            if (oldValue != null && oldValue.intValue() == value) {
                return;
            }
            valueCache.put(buildKey(key, name), value);
        }
        SharedPreferences.Editor editor = getEditor(context, name);
        if (editor != null) {
            editor.putInt(key, value);
        }
        notifyListeners(context, name, key);
        scheduleCommit();
    }

    /**
     * No default-file overload exists; pass a null or empty name to write to the default
     * preference file.
     */
    public static void putFloat(@NonNull Context context, String name, String key, float value) {
        if (key == null || context == null) {
            return;
        }

        // check if need put value
        Float oldValue = null;
        if (contains(context, name, key)) {
            oldValue = getFloat(context, name, key, value);
        }

        synchronized (lock) {
            // Compares with ==, so a NaN value never matches the stored one and is always cached,
            // written and notified again.
            if (oldValue != null && oldValue.floatValue() == value) {
                return;
            }
            valueCache.put(buildKey(key, name), value);
        }
        SharedPreferences.Editor editor = getEditor(context, name);
        if (editor != null) {
            editor.putFloat(key, value);
        }
        notifyListeners(context, name, key);
        scheduleCommit();
    }

    /**
     * Uses the same lookup order as getString: the cache, then the file, then defValue.
     */
    public static float getFloat(@NonNull Context context, String name, String key, float defValue) {
        if (key == null || context == null) {
            return defValue;
        }
        Float ret = null;
        synchronized (lock) {
            ret = (Float) valueCache.get(buildKey(key, name));
        }
        if (ret == null) {
            SharedPreferences sharedPreferences = getPreferences(context, name);
            ret = Float.valueOf(sharedPreferences.getFloat(key, defValue));
        }
        return ret != null ? ret.floatValue() : defValue;
    }

    public static void putLong(@NonNull Context context, String key, long value) {
        putLong(context, null, key, value);
    }

    public static void putLong(@NonNull Context context, String name, String key, long value) {
        if (key == null || context == null) {
            return;
        }

        // check if need put value
        Long oldValue = null;
        if (contains(context, name, key)) {
            oldValue = getLong(context, name, key, value);
        }

        synchronized (lock) {
            if (oldValue != null && oldValue.longValue() == value) {
                return;
            }
            valueCache.put(buildKey(key, name), value);
        }
        SharedPreferences.Editor editor = getEditor(context, name);
        if (editor != null) {
            editor.putLong(key, value);
        }
        notifyListeners(context, name, key);
        scheduleCommit();
    }

    public static long getLong(@NonNull Context context, String key, long defValue) {
        return getLong(context, null, key, defValue);
    }

    /**
     * A cached Long wins; otherwise the file's value is autoboxed. The final null check only
     * matters for the cached path.
     */
    public static long getLong(@NonNull Context context, String name, String key, long defValue) {
        if (key == null || context == null) {
            return defValue;
        }

        Long ret = null;
        synchronized (lock) {
            ret = (Long) valueCache.get(buildKey(key, name));
        }
        if (ret == null) {
            SharedPreferences sharedPreferences = getPreferences(context, name);
            ret = sharedPreferences.getLong(key, defValue);
        }
        return ret != null ? ret.longValue() : defValue;
    }

    /**
     * Drops the cached value and applies removal through the editor. Listeners are not notified; entries
     * that track this key explicitly lose it from their key set.
     */
    public static void remove(@NonNull Context context, String name, String key) {
        // check param
        if (key == null || context == null) {
            return;
        }

        // Dropping the cache entry sends later reads to the file.
        synchronized (lock) {
            valueCache.remove(buildKey(key, name));
        }
        SharedPreferences.Editor editor = getEditor(context, name);
        if (editor != null) {
            // apply writes every change buffered in this shared editor, not just the removal, and
            // does so asynchronously.
            editor.remove(key).apply();
        }
        for (ListenerEntry listenerEntry : listeners) {
            if (TextUtils.equals(listenerEntry.name, name) && !listenerEntry.matchAllKeys
                    && listenerEntry.keys.contains(key)) {
                listenerEntry.keys.remove(key);
            }
        }
        // A delayed commit is still scheduled, which later clears the cache and commits all
        // editors.
        scheduleCommit();
    }

    public static boolean contains(@NonNull Context context, String name, String key) {
        if (key == null || context == null) {
            return false;
        }

        // The cache is checked first, so a key written since the last commit counts as present
        // even before it reaches the file.
        boolean ret = true;
        synchronized (lock) {
            ret = valueCache.containsKey(buildKey(key, name));
        }
        if (!ret) {
            SharedPreferences sharedPreferences = getPreferences(context, name);
            ret = sharedPreferences.contains(key);
        }
        return ret;
    }

    /**
     * Reads only the file, so values that sit in the cache and in an uncommitted Editor are
     * missing from the result. A null context yields a new empty map.
     */
    public static Map<String, Object> getAll(@NonNull Context context, String name) {
        // check param
        if (context == null) {
            return new HashMap<>();
        }
        return (Map<String, Object>) getPreferences(context, name).getAll();
    }

    /*
     * Manage SharedPreferences instances
     */
    private static SharedPreferences getPreferences(@NonNull Context context, String name) {
        // Null and empty names share DEFAULT_CACHE_KEY and the default preference file.
        String key = name;
        if (TextUtils.isEmpty(name)) {
            key = DEFAULT_CACHE_KEY;
        }

        SharedPreferences sharedPreferences = preferencesByName.get(key);
        if (sharedPreferences != null) {
            return sharedPreferences;
        }

        if (TextUtils.isEmpty(name)) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        if (sharedPreferences != null) {
            preferencesByName.put(key, sharedPreferences);
        }

        return sharedPreferences;
    }

    private static SharedPreferences.Editor getEditor(Context context, String name) {
        return TextUtils.isEmpty(name) ? getDefaultEditor(context) : getEditorByName(context, name);
    }

    /**
     * Creation is serialized on the class monitor, and the outer check skips locking once an
     * editor exists. The empty-name exception cannot be reached through getEditor, which sends
     * empty names to the default editor.
     */
    private static SharedPreferences.Editor getEditorByName(@NonNull Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("getEditorByName name is null!!!");
        }

        if (editorsByName.get(name) == null) {
            synchronized (MultiPreferenceCache.class) {
                if (editorsByName.get(name) == null) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editorsByName.put(name, editor);
                }
            }
        }

        return editorsByName.get(name);
    }

    private static SharedPreferences.Editor getDefaultEditor(Context context) {
        // Created from the default preference file on first use and kept in the static field from
        // then on.
        if (defaultEditor == null) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            defaultEditor = defaultSharedPreferences.edit();
        }
        return defaultEditor;
    }

    /**
     * Joins the key and the file name with an underscore. Example: key "count" in file "settings"
     * gives "count_settings", and a null name gives "count_null".
     */
    private static String buildKey(@NonNull String passedKey, String name) {
        StringBuilder sb = new StringBuilder(passedKey);
        sb.append("_").append(name);
        return sb.toString();
    }
}
