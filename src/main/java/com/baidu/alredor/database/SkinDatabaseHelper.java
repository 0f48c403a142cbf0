/*
 * Creates and migrates the skin database at schema version 4. A fresh install gets both tables
 * with every column from onCreate. Older files are brought up to the same shape by onUpgrade,
 * which adds the missing table or columns and fills existing rows with defaults.
 */
package com.baidu.alredor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SkinDatabaseHelper extends SQLiteOpenHelper {
    public SkinDatabaseHelper(Context context, String dbName) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade with the stored
        // version on the next open.
        super(context, dbName, null, 4);
    }

    public final void onCreate(SQLiteDatabase db) {
        db.execSQL(("create table IF NOT EXISTS LocalSkin" + String.valueOf(" (_id integer primary key autoincrement, skinid text, skintype integer, themetype integer, fontcolor integer, googleid text, time long, version integer, account text, contribute_state integer, backup_state integer ); ")));
        db.execSQL("CREATE TABLE " + "FILE_THEME" + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"theme_id TEXT," +
				"MD5 TEXT," +
				"title TEXT," +
				"time LONG,version TEXT);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Case 1 creates FILE_THEME with its version column and then runs the step from 3. From
        // case 2 on, each case falls through, so 2→4 runs both steps.
        switch (oldVersion) {
            case 1:
                db.execSQL("CREATE TABLE " + "FILE_THEME" + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"theme_id TEXT," +
						"MD5 TEXT," +
						"title TEXT," +
						"time LONG,version TEXT);");
                onUpgrade(db, 3, newVersion);
                return;
            case 2:
                // Rows that predate the column get version "0" so none are left null.
                db.execSQL("ALTER TABLE " + "FILE_THEME" + " ADD version TEXT;");
                ContentValues versionDefaults = new ContentValues();
                versionDefaults.put("version", "0");
                db.update("FILE_THEME", versionDefaults, null, null);
            case 3:
                db.execSQL("ALTER TABLE " + "LocalSkin" + " ADD account TEXT;");
                db.execSQL("ALTER TABLE " + "LocalSkin" + " ADD contribute_state INTEGER;");
                db.execSQL("ALTER TABLE " + "LocalSkin" + " ADD backup_state INTEGER;");
                ContentValues localSkinDefaults = new ContentValues();
                localSkinDefaults.put("account", "");
                // SQLite's INTEGER affinity stores these text values as the integer 0.
                localSkinDefaults.put("contribute_state", "0");
                localSkinDefaults.put("backup_state", "0");
                db.update("LocalSkin", localSkinDefaults, null, null);
            // Any other old version, including 4, falls here and nothing changes.
            default:
        }
    }
}
