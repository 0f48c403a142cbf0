/*
 * Stores clipboard texts in the SQLite table clip_tbl, one row per distinct text with the time it
 * was last added, behind one shared helper from getInstance. addClip replaces an existing row for
 * the same text, so adding a text again moves it to the newest position. getClips returns at most
 * 30 texts, newest first. Each call opens and closes the database itself, and errors are logged
 * and swallowed, giving 0 or an empty or partial list.
 */
package com.baidu.simeji.inputview.candidate.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.simeji.App;
import com.baidu.alredor.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class ClipDatabase extends SQLiteOpenHelper {

    /**
     * Created on the first getInstance call; the context of that call is the one kept, and later
     * contexts are ignored.
     */
    private static ClipDatabase instance;
    /**
     * Used with schema version 1; onUpgrade only logs the versions.
     */
    private static String databaseName = "ClipProvider.db";

    public static ClipDatabase getInstance(Context context) {
        synchronized (ClipDatabase.class) {
            if (ClipDatabase.instance == null) {
                ClipDatabase.instance = new ClipDatabase(context);
            }
        }
        return ClipDatabase.instance;
    }

    private ClipDatabase() {
        this(App.getInstance());
    }

    private ClipDatabase(Context context) {
        super(context, databaseName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // text is the primary key, so a second row with the same text conflicts.
        String sql = " create table if not exists clip_tbl ( text text primary key, time long ) ";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (DebugLog.DEBUG) {
            DebugLog.d("ClipProvider", "oldVersion:" + oldVersion);
            DebugLog.d("ClipProvider", "newVersion:" + newVersion);
        }
    }

    public long addClip(String text) {
        ContentValues contentValues = createValues(text);
        SQLiteDatabase db = null;
        // Stays 0 if opening or inserting throws.
        long id = 0L;
        try {
            db = getWritableDatabase();
            // Example: adding "hi" at time t1 and again at t2 leaves one row "hi" with time t2.
            id = db.insertWithOnConflict("clip_tbl", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            DebugLog.d("ClipProvider", e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return id;
    }

    /**
     * Returns the number of rows deleted, 0 or 1 given the primary key, and 0 on an exception.
     */
    public long deleteClip(String text) {
        createValues(text);
        SQLiteDatabase db = null;
        long id = 0L;
        try {
            db = getWritableDatabase();
            String sql = "text = ? ";
            // The text is bound as an argument and matched exactly.
            id = db.delete("clip_tbl", sql, new String[]{text});
        } catch (Exception e) {
            DebugLog.e("ClipProvider", e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return id;
    }

    public List<String> getClips() {
        List<String> clipList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getReadableDatabase();
            // Sorted newest first with a limit of 30. Example: with 45 stored clips, only the 30
            // most recent are returned.
            cursor = db.query("clip_tbl", null, null, null, null, null, "time desc ", "30");
            // An empty table skips the loop and returns an empty list.
            if (cursor != null && cursor.getCount() > 0) {
                int textIndex = cursor.getColumnIndex("text");
                while (cursor.moveToNext()) {
                    clipList.add(cursor.getString(textIndex));
                }
            }
        } catch (Exception e) {
            DebugLog.e("ClipProvider", e.getMessage());
        } finally {
            // The cursor is closed before the database it came from.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return clipList;
    }

    private static ContentValues createValues(String text) {
        ContentValues values = new ContentValues();
        // Null is stored as an empty string.
        values.put("text", text == null ? "" : text);
        // The time of this call is what getClips sorts by.
        values.put("time", System.currentTimeMillis());
        return values;
    }
}
