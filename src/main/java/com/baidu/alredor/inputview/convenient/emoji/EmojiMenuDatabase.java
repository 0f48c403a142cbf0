/*
 * Keeps a usage count per emoji in one SQLite table so emojis can be listed most-used first.
 * insertEmoji adds a row with count 1, or raises the existing count when the UNIQUE emoji column
 * rejects the insert. getEmojiList reads all rows by descending count and joins the emojis with
 * ":::". One process-wide instance is shared, and both methods are synchronized on it.
 */
package com.baidu.alredor.inputview.convenient.emoji;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public class EmojiMenuDatabase extends SQLiteOpenHelper {

    final static String TABLE_NAME = "emojimenu";
    final static String EMOJI = "emoji";
    final static String DATABASE_NAME = "EmojiMenuProvider.db";
    final static String COUNT = "count";
    final static int DATABASE_VERSION = 1;

    /**
     * Lazily created by getInstance under a class lock.
     */
    private static EmojiMenuDatabase instance;

    public static EmojiMenuDatabase getInstance(Context ctx) {
        if (instance == null) {
            synchronized (EmojiMenuDatabase.class) {
                if (instance == null) {
                    instance = new EmojiMenuDatabase(ctx);
                }
            }
        }
        return instance;
    }

    private EmojiMenuDatabase(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on the emoji column is what makes a repeated insert fail and fall
        // through to the update.
        String CREATE_TABLE = "create table IF NOT EXISTS " + TABLE_NAME +
                " (" + EMOJI +
                " text UNIQUE, " + COUNT +
                " integer); ";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void insertEmoji(String emoji) {
        ContentValues cv = new ContentValues();
        cv.put(EMOJI, emoji);
        cv.put(COUNT, 1);
        SQLiteDatabase db = getWritableDatabase();
        try {
            // SQLiteDatabase.insert returns -1 instead of throwing on a conflict. For example, the
            // first insert of an emoji stores count 1; the second insert returns -1 and the UPDATE
            // makes the count 2.
            if (db.insert("emojimenu", null, cv) == -1) {
                String sql = "UPDATE " + TABLE_NAME + " SET " + COUNT + "=" + COUNT + "+1" +
                        " WHERE " + EMOJI + "=?";
                db.execSQL(sql, new Object[]{emoji});
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public synchronized String getEmojiList() {
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, COUNT + " desc");
        String emojis = "";
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 is the emoji column, since the table is created with it first.
                String item = cursor.getString(0) + ":::";
                emojis += item;
            }
            if (!TextUtils.isEmpty(emojis)) {
                // Drops the trailing separator, so rows "a" and "b" give "a:::b:::" and then
                // "a:::b". With no rows the result stays the empty string.
                emojis = emojis.substring(0, emojis.length() - 3);
            }
            cursor.close();
        }
        return emojis;
    }
}
