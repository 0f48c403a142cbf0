/*
 * Stores and looks up keyboard preview records in one SQLite table, each record being one
 * combination of subtype, layout, theme, four flags and keyboard height taken from a
 * KdbPreviewImgVo. A single lazily built instance wraps one KdbOpenHelper. Every public method
 * opens the database, runs one statement and closes it again in finally, so no connection is held
 * between calls. Booleans are written and matched as 1 or 0, both in inserts and in WHERE clauses.
 * Errors are logged and turned into a neutral result: -1, false or 0.
 */
package com.baidu.alredor.kdblayout;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.simeji.App;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.kdblayout.KdbPreviewImgVo;

/**
 * 键盘布局的Dao
 * note：全局实例
 */


public class KdbLayoutDao {
    /**
     * Owns the database file; it is created once, with the application context, through
     * getInstance.
     */
    private KdbOpenHelper dbHelper;
    private static volatile KdbLayoutDao instance;

    private KdbLayoutDao(Context context) {
        dbHelper = new KdbOpenHelper(context);
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the lock ensures only one KdbLayoutDao is created even when threads race
     * on the first call.
     */
    public static KdbLayoutDao getInstance() {
        if (instance == null) {
            synchronized (KdbLayoutDao.class) {
                if (instance == null) {
                    instance = new KdbLayoutDao(App.getInstance());
                }
            }
        }

        return instance;
    }

    //    单条数据插入
    public final long insert(KdbPreviewImgVo vo) {
        SQLiteDatabase db = null;
        // -1 is also what SQLiteDatabase.insert reports on failure, so callers cannot tell a
        // skipped duplicate from an error by this value.
        long insertId = -1;
        try {
            ContentValues values = new ContentValues();
            // String.valueOf turns a null field into the text "null", so the not-null text columns
            // never receive SQL NULL.
            values.put("subtype_name", String.valueOf(vo.subtypeName));
            values.put("layout_name", String.valueOf(vo.layoutName));
            values.put("theme_name", String.valueOf(vo.themeId));
            values.put("is_symbol_enable", (vo.isSymbolEnable ? 1 : 0));
            values.put("is_number_row_enable", (vo.isNumberRowEnable ? 1 : 0));
            values.put("is_full_screen", (vo.isFullScreen ? 1 : 0));
            values.put("is_mix_mode", (vo.isMixMode ? 1 : 0));
            values.put("kdb_height", vo.kdbHeight);

            // The duplicate check runs first and opens and closes its own connection; when all
            // eight columns already match, nothing is written and -1 is returned.
            if (!exists(vo)) {
                db = dbHelper.getWritableDatabase();
                insertId = db.insert(KdbLayoutConstants.TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            // Only set when an insert was attempted, so a skipped or failed insert has nothing to
            // close here.
            if (db != null)
                db.close();
        }
        return insertId;
    }

    //判断除去layout以外的预览图元素组合是否已经存在，便于增量更新layout
    public final boolean existsWithoutLayout(KdbPreviewImgVo vo) {
        String subtypeName = vo.subtypeName;
        String themeId = vo.themeId;
        int isSymbolEnable = vo.isSymbolEnable ? 1 : 0;
        int isNumberRowEnable = vo.isNumberRowEnable ? 1 : 0;
        int isFullScreen = vo.isFullScreen ? 1 : 0;
        int isMixMode = vo.isMixMode ? 1 : 0;
        int kdbHeight = vo.kdbHeight;

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            {
                StringBuilder querySelectionBuilder = new StringBuilder();
                querySelectionBuilder.append(" ").append(KdbLayoutConstants.COLUMN_SUBTYPE_NAME).append(" = ? ")
                        .append("and").append(" ").append(KdbLayoutConstants.COLUMN_THEME_NAME).append(" = ? ")
                        .append("and").append(" ").append(KdbLayoutConstants.COLUMN_IS_SYMBOL_ENABLE).append(" = ? ")
                        .append("and").append(" ").append(KdbLayoutConstants.COLUMN_IS_NUMBER_ROW_ENABLE).append(" = ? ")
                        .append("and").append(" ").append(KdbLayoutConstants.COLUMN_IS_FULL_SCREEN).append(" = ? ")
                        .append("and").append(" ").append(KdbLayoutConstants.COLUMN_IS_MIX_MODE).append(" = ? ")
                        .append("and").append(" ").append(KdbLayoutConstants.COLUMN_KDB_HEIGHT).append(" = ? ")
                        .append(" ");

                // Every argument is bound as a string; SQLite applies the integer affinity of the
                // flag and height columns, so "1" matches a stored 1.
                cursor = db.query(KdbLayoutConstants.TABLE_NAME, null, querySelectionBuilder.toString(),
                        new String[]{String.valueOf(subtypeName), String.valueOf(themeId), isSymbolEnable + "",
                                isNumberRowEnable + "", isFullScreen + "", isMixMode + "", String.valueOf(kdbHeight)}, null, null, null);
            }

            // The return value is settled here, but the finally block still closes the cursor and
            // the database before the method returns.
            if (cursor.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // If getWritableDatabase or query throws, cursor stays null, the exception is logged
            // and the method falls through to false.
            DebugLog.e(e);
        } finally {
            if (cursor != null)
                cursor.close();

            if (db != null)
                db.close();
        }

        return false;
    }

    //判断预览图元素组合是否已经存在
    public final boolean exists(KdbPreviewImgVo vo) {
        String subtypeName = vo.subtypeName;
        String layoutName = vo.layoutName;
        String themeId = vo.themeId;
        int isSymbolEnable = vo.isSymbolEnable ? 1 : 0;
        int isNumberRowEnable = vo.isNumberRowEnable ? 1 : 0;
        int isFullScreen = vo.isFullScreen ? 1 : 0;
        int isMixMode = vo.isMixMode ? 1 : 0;
        int kdbHeight = vo.kdbHeight;

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            {
                StringBuilder querySelectionBuilder = new StringBuilder();
                querySelectionBuilder.append(" ").append(KdbLayoutConstants.COLUMN_SUBTYPE_NAME).append(" = ? ")
                        .append("and").append(" ").append(KdbLayoutConstants.COLUMN_LAYOUT_NAME).append(" = ? ")
                        .append("and").append(" ").append(KdbLayoutConstants.COLUMN_THEME_NAME).append(" = ? ")
                        .append("and").append(" ").append(KdbLayoutConstants.COLUMN_IS_SYMBOL_ENABLE).append(" = ? ")
                        .append("and").append(" ").append(KdbLayoutConstants.COLUMN_IS_NUMBER_ROW_ENABLE).append(" = ? ")
                        .append("and").append(" ").append(KdbLayoutConstants.COLUMN_IS_FULL_SCREEN).append(" = ? ")
                        .append("and").append(" ").append(KdbLayoutConstants.COLUMN_IS_MIX_MODE).append(" = ? ")
                        .append("and").append(" ").append(KdbLayoutConstants.COLUMN_KDB_HEIGHT).append(" = ? ")
                        .append(" ");

                cursor = db.query(KdbLayoutConstants.TABLE_NAME, null, querySelectionBuilder.toString(),
                        new String[]{String.valueOf(subtypeName), String.valueOf(layoutName), String.valueOf(themeId), isSymbolEnable + "",
                                isNumberRowEnable + "", isFullScreen + "", isMixMode + "", String.valueOf(kdbHeight)}, null, null, null);
            }

            if (cursor.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            if (cursor != null)
                cursor.close();

            if (db != null)
                db.close();
        }

        return false;
    }

    /**
     * Deletes every row matching the same seven columns as existsWithoutLayout, whatever its
     * layout_name, and returns how many rows went; 0 means no match or a logged failure. Because
     * the vo fields are read inside try, a null vo is logged rather than thrown.
     */
    public final int delete(KdbPreviewImgVo vo) {
        SQLiteDatabase db = null;
        int deleteCount = 0;
        try {
            String subtypeName = vo.subtypeName;
            String themeId = vo.themeId;
            int isSymbolEnable = vo.isSymbolEnable ? 1 : 0;
            int isNumberRowEnable = vo.isNumberRowEnable ? 1 : 0;
            int isFullScreen = vo.isFullScreen ? 1 : 0;
            int isMixMode = vo.isMixMode ? 1 : 0;
            int kdbHeight = vo.kdbHeight;

            db = dbHelper.getWritableDatabase();
            {
                StringBuilder querySelectionBuilder = new StringBuilder();
                querySelectionBuilder.append(" ").append(KdbLayoutConstants.COLUMN_SUBTYPE_NAME).append(" = ? ")
                        .append("and").append(" ").append(KdbLayoutConstants.COLUMN_THEME_NAME).append(" = ? ")
                        .append("and").append(" ").append(KdbLayoutConstants.COLUMN_IS_SYMBOL_ENABLE).append(" = ? ")
                        .append("and").append(" ").append(KdbLayoutConstants.COLUMN_IS_NUMBER_ROW_ENABLE).append(" = ? ")
                        .append("and").append(" ").append(KdbLayoutConstants.COLUMN_IS_FULL_SCREEN).append(" = ? ")
                        .append("and").append(" ").append(KdbLayoutConstants.COLUMN_IS_MIX_MODE).append(" = ? ")
                        .append("and").append(" ").append(KdbLayoutConstants.COLUMN_KDB_HEIGHT).append(" = ? ")
                        .append(" ");

                deleteCount = db.delete(KdbLayoutConstants.TABLE_NAME, querySelectionBuilder.toString(),
                        new String[]{String.valueOf(subtypeName), String.valueOf(themeId), isSymbolEnable + "",
                                isNumberRowEnable + "", isFullScreen + "", isMixMode + "", String.valueOf(kdbHeight)});
            }
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            if (db != null)
                db.close();
        }

        return deleteCount;
    }
}
