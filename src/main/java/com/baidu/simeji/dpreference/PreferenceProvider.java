package com.baidu.simeji.dpreference;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.baidu.alredor.AppConfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves the named preference sets of the main process to the other processes. A uri is
 * content://&lt;package&gt;.dpreference/&lt;name&gt;/&lt;key&gt;/&lt;type&gt;; reads return a cursor with
 * one "value" column, writes take the value under "value".
 */
public class PreferenceProvider extends ContentProvider {

    public static final int TYPE_STRING = 1;
    public static final int TYPE_INT = 2;
    public static final int TYPE_LONG = 3;
    public static final int TYPE_FLOAT = 4;
    public static final int TYPE_BOOLEAN = 5;
    public static final int TYPE_CONTAINS = 100;
    public static final int TYPE_ALL = 200;

    /**
     * Set when the provider is created, so only in the process that hosts it.
     */
    public static volatile PrefImplManager prefImplManager;

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".dpreference";
    }

    public static Uri buildUri(String name, String key, int type) {
        return Uri.parse("content://" + getAuthority(AppConfig.getContext()) + "/" + Uri.encode(name)
                + "/" + Uri.encode(key) + "/" + type);
    }

    @Override
    public boolean onCreate() {
        prefImplManager = new PrefImplManager(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3) {
            return null;
        }
        PrefImpl prefImpl = prefImplManager.getPrefImpl(segments.get(0));
        String key = segments.get(1);
        int type = Integer.parseInt(segments.get(2));
        if (type == TYPE_ALL) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"key", "value"});
            for (Map.Entry<String, ?> entry : prefImpl.getAll().entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Boolean) {
                    value = ((Boolean) value) ? 1 : 0;
                } else if (value != null && !(value instanceof Number) && !(value instanceof String)) {
                    value = value.toString();
                }
                cursor.addRow(new Object[] {entry.getKey(), value});
            }
            return cursor;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {"value"});
        if (type == TYPE_CONTAINS) {
            cursor.addRow(new Object[] {prefImpl.contains(key) ? 1 : 0});
            return cursor;
        }
        if (!prefImpl.contains(key)) {
            return cursor;
        }
        switch (type) {
            case TYPE_STRING:
                cursor.addRow(new Object[] {prefImpl.getString(key, null)});
                break;
            case TYPE_INT:
                cursor.addRow(new Object[] {prefImpl.getInt(key, 0)});
                break;
            case TYPE_LONG:
                cursor.addRow(new Object[] {prefImpl.getLong(key, 0L)});
                break;
            case TYPE_FLOAT:
                cursor.addRow(new Object[] {prefImpl.getFloat(key, 0f)});
                break;
            case TYPE_BOOLEAN:
                cursor.addRow(new Object[] {prefImpl.getBoolean(key, false) ? 1 : 0});
                break;
            default:
                break;
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        update(uri, values, null, null);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            return 0;
        }
        prefImplManager.getPrefImpl(segments.get(0)).remove(segments.get(1));
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3 || values == null) {
            return 0;
        }
        PrefImpl prefImpl = prefImplManager.getPrefImpl(segments.get(0));
        String key = segments.get(1);
        switch (Integer.parseInt(segments.get(2))) {
            case TYPE_STRING:
                prefImpl.putString(key, values.getAsString("value"));
                break;
            case TYPE_INT:
                prefImpl.putInt(key, values.getAsInteger("value"));
                break;
            case TYPE_LONG:
                prefImpl.putLong(key, values.getAsLong("value"));
                break;
            case TYPE_FLOAT:
                prefImpl.putFloat(key, values.getAsFloat("value"));
                break;
            case TYPE_BOOLEAN:
                prefImpl.putBoolean(key, values.getAsBoolean("value"));
                break;
            default:
                return 0;
        }
        return 1;
    }

    /**
     * One {@link PrefImpl} per preference name, created on first use.
     */
    public static final class PrefImplManager {
        private final Context context;
        private final ConcurrentHashMap<String, PrefImpl> prefImpls = new ConcurrentHashMap<>();

        public PrefImplManager(Context context) {
            this.context = context;
        }

        public PrefImpl getPrefImpl(String name) {
            PrefImpl prefImpl = prefImpls.get(name);
            if (prefImpl == null) {
                prefImpl = new PrefImpl(context.getSharedPreferences(name, Context.MODE_PRIVATE), name);
                PrefImpl old = prefImpls.putIfAbsent(name, prefImpl);
                if (old != null) {
                    prefImpl = old;
                }
            }
            return prefImpl;
        }
    }
}
