/*
 * Creates and versions the SQLite file that backs the keyboard layout DAO. onCreate builds the
 * single table from the shared column names the first time the file is opened. At version 1 there
 * is no migration: onUpgrade only writes debug logs, so raising VERSION_CODE leaves the existing
 * table as it is.
 */
package com.baidu.alredor.kdblayout;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

import com.baidu.alredor.util.DebugLog;

public final class KdbOpenHelper extends SQLiteOpenHelper {
    public static String DB_NAME = "kdb_layout.db";
    /**
     * Passed to SQLiteOpenHelper; when the stored version is lower than this, onUpgrade is called.
     */
    private static final int VERSION_CODE = 1;

    public KdbOpenHelper(@Nullable Context context) {
        super(context, DB_NAME, null, VERSION_CODE);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // _id is an autoincrement key; the three name columns are text not null, while the flags
        // (0 or 1) and the height are plain integers with no constraint.
        final String createSql = "create table if not exists "
                + KdbLayoutConstants.TABLE_NAME
                + "( "
                + KdbLayoutConstants.COLUMN_ID + " integer primary key autoincrement,  "
                + KdbLayoutConstants.COLUMN_SUBTYPE_NAME + " text not null,  "
                + KdbLayoutConstants.COLUMN_LAYOUT_NAME + " text not null,  "
                + KdbLayoutConstants.COLUMN_THEME_NAME + " text not null,  "
                + KdbLayoutConstants.COLUMN_IS_SYMBOL_ENABLE + " integer,  "
                + KdbLayoutConstants.COLUMN_IS_NUMBER_ROW_ENABLE + " integer,  "
                + KdbLayoutConstants.COLUMN_IS_FULL_SCREEN + " integer,  "
                + KdbLayoutConstants.COLUMN_IS_MIX_MODE + " integer,  "
                + KdbLayoutConstants.COLUMN_KDB_HEIGHT + " integer "
                + ")";

        if (DebugLog.DEBUG) {
            DebugLog.d("KdbDBOpenHelper", "KdbDBOpenHelper.onCreate");
        }
        db.execSQL(createSql);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (DebugLog.DEBUG) {
            DebugLog.d("KdbDBOpenHelper", "KdbDBOpenHelper.onUpgrade");
            DebugLog.d("KdbDBOpenHelper", "newVersion:" + newVersion);
            DebugLog.d("KdbDBOpenHelper", "oldVersion:" + oldVersion);
        }
    }
}
