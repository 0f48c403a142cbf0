package com.baidu.simeji.dpreference;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Reads and writes a named preference set through {@link PreferenceProvider}, so that every
 * process sees the values of the process that hosts the provider.
 */
public final class PreferenceOps {

    private PreferenceOps() {
    }

    public static String getString(Context context, String name, String key, String defValue) {
        Cursor cursor = query(context, name, key, PreferenceProvider.TYPE_STRING);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("value"));
            }
            return defValue;
        } finally {
            CursorUtil.close(cursor);
        }
    }

    public static int getInt(Context context, String name, String key, int defValue) {
        Cursor cursor = query(context, name, key, PreferenceProvider.TYPE_INT);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex("value"));
            }
            return defValue;
        } finally {
            CursorUtil.close(cursor);
        }
    }

    public static long getLong(Context context, String name, String key, long defValue) {
        Cursor cursor = query(context, name, key, PreferenceProvider.TYPE_LONG);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(cursor.getColumnIndex("value"));
            }
            return defValue;
        } finally {
            CursorUtil.close(cursor);
        }
    }

    public static float getFloat(Context context, String name, String key, float defValue) {
        Cursor cursor = query(context, name, key, PreferenceProvider.TYPE_FLOAT);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getFloat(cursor.getColumnIndex("value"));
            }
            return defValue;
        } finally {
            CursorUtil.close(cursor);
        }
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defValue) {
        Cursor cursor = query(context, name, key, PreferenceProvider.TYPE_BOOLEAN);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex("value")) == 1;
            }
            return defValue;
        } finally {
            CursorUtil.close(cursor);
        }
    }

    public static void putString(Context context, String name, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        update(context, name, key, PreferenceProvider.TYPE_STRING, values);
    }

    public static void putInt(Context context, String name, String key, int value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        update(context, name, key, PreferenceProvider.TYPE_INT, values);
    }

    public static void putLong(Context context, String name, String key, long value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        update(context, name, key, PreferenceProvider.TYPE_LONG, values);
    }

    public static void putFloat(Context context, String name, String key, float value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        update(context, name, key, PreferenceProvider.TYPE_FLOAT, values);
    }

    public static void putBoolean(Context context, String name, String key, boolean value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        update(context, name, key, PreferenceProvider.TYPE_BOOLEAN, values);
    }

    private static Cursor query(Context context, String name, String key, int type) {
        if (context == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) {
            return null;
        }
        Uri uri = PreferenceProvider.buildUri(name, key, type);
        return context.getContentResolver().query(uri, null, null, null, null);
    }

    private static void update(Context context, String name, String key, int type, ContentValues values) {
        if (context == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) {
            return;
        }
        Uri uri = PreferenceProvider.buildUri(name, key, type);
        context.getContentResolver().update(uri, values, null, null);
    }
}
