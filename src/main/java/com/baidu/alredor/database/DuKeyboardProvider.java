/*
 * A ContentProvider over one SQLite database with two tables, LocalSkin and FILE_THEME. Each table
 * is reachable as a whole-table URI and as a single-row URI ending in a numeric id. onCreate must
 * run first, since it builds the static UriMatcher that every operation uses. Each entry point
 * maps the URI to a match code, derives the table from the code, and opens the database lazily
 * through getDatabase. Writes notify the content resolver about the URI, and batch operations run
 * inside one database transaction.
 */
package com.baidu.alredor.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;

public class DuKeyboardProvider extends ContentProvider {
    /**
     * Static and shared by all instances; null until the first onCreate, so matching before then
     * cannot work.
     */
    private static UriMatcher uriMatcher;
    /**
     * Indexed by matchCode >> 12, so the order must stay in step with the codes registered in
     * onCreate.
     */
    private static final String[] tableNames = new String[]{"LocalSkin", "FILE_THEME"};
    private SQLiteDatabase database;

    public static final class FileThemeColumns implements BaseColumns {
        public static final String CONTENT_URI;

        static {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("content://");
            stringBuilder.append(SkinContract.AUTHORITY);
            stringBuilder.append("/FILE_THEME");
            CONTENT_URI = stringBuilder.toString();
        }
    }

    private static int getMatchCode(Uri uri) {
        int matchCode = uriMatcher.match(uri);
        // UriMatcher was built with -1 as its no-match code, so any negative result means the URI
        // is not one of the four registered paths.
        if (matchCode >= 0) {
            return matchCode;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Unknown uri: ");
        stringBuilder.append(uri);
        throw new IllegalArgumentException(stringBuilder.toString());
    }

    /**
     * Narrows a caller's selection to one row; e.g. id "5" with "skinid=?" gives "_id=5 AND
     * (skinid=?)", and a null selection gives just "_id=5".
     */
    private static String appendIdSelection(String _id, String selection) {
        StringBuilder builder = new StringBuilder(256);
        builder.append("_id=");
        builder.append(_id);
        if (selection != null) {
            builder.append(" AND (");
            builder.append(selection);
            builder.append(')');
        }
        return builder.toString();
    }

    /**
     * Synchronized so concurrent first calls open the helper only once; the writable handle is
     * then kept for the provider's lifetime.
     */
    private synchronized SQLiteDatabase getDatabase(Context context) {
        SkinDatabaseHelper skinDatabaseHelper;
        if (database != null) {
            return database;
        }
        skinDatabaseHelper = new SkinDatabaseHelper(context, "DuKeyboardProvider.db");
        database = skinDatabaseHelper.getWritableDatabase();
        return database;
    }

    // Match codes from 4097 on address the second table.
    private static String getTableName(int matchCode) {
        // e.g. 2 >> 12 is 0, giving LocalSkin, and 4098 >> 12 is 1, giving FILE_THEME.
        return tableNames[matchCode >> 12];
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int matchCode;
        try {
            matchCode = getMatchCode(uri);
        } catch (IllegalArgumentException e) {
            throw e;
        }
        String tableName = getTableName(matchCode);
        SQLiteDatabase database = getDatabase(getContext());

        // An optional limit query parameter, e.g. ?limit=20, is passed straight to SQLite; when
        // absent it is null and no limit applies.
        String limit = uri.getQueryParameter("limit");
        try {
            switch (matchCode) {
                case 1:
                case 4097:
                    return database.query(tableName, projection, selection, selectionArgs, null, null, sortOrder, limit);
                case 2:
                case 4098:
                    // Path segment 1 is the numeric id in localskin/# or FILE_THEME/#.
                    return database.query(tableName, projection, appendIdSelection(uri.getPathSegments().get(1), selection), selectionArgs, null, null, sortOrder, limit);
                default:
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("Unknown URI ");
                    stringBuilder.append(uri);
                    throw new IllegalArgumentException(stringBuilder.toString());
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (RuntimeException re) {
            re.printStackTrace();
        }
        return null;
    }

    public String getType(Uri uri) {
        // Only the whole-table LocalSkin URI has a declared type; the three other registered URIs
        // throw here.
        if (getMatchCode(uri) == 1) {
            return "vnd.android.cursor.dir/dukeyboard-localskin";
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Unknown URI ");
        stringBuilder.append(uri);
        throw new IllegalArgumentException(stringBuilder.toString());
    }

    private Uri insertRow(Uri contentUri, int matchCode, ContentValues values) {
        Uri newUri = null;
        String tableName = getTableName(matchCode);
        SQLiteDatabase db = getDatabase(getContext());
        long rowId = 0;
        try {
            // Only whole-table URIs accept inserts; a single-row URI throws
            // IllegalArgumentException, which is not caught here.
            switch (matchCode) {
                case 1:
                case 4097:
                    // SQLiteDatabase.insert reports failure as -1 instead of throwing, in which
                    // case the returned URI ends in -1; only an SQLiteException leaves newUri
                    // null.
                    rowId = db.insert(tableName, "nullcol", values);
                    newUri = ContentUris.withAppendedId(contentUri, rowId);
                    break;
                default:
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("Unknown URI ");
                    stringBuilder.append(contentUri);
                    throw new IllegalArgumentException(stringBuilder.toString());
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return newUri;
    }

    public Uri insert(Uri uri, ContentValues values) {
        int matchCode = getMatchCode(uri);
        Uri result = insertRow(uri, matchCode, values);
        // The change is announced even if the insert gave null.
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        int matchCode = getMatchCode(uri);
        String tableName = getTableName(matchCode);
        SQLiteDatabase db = getDatabase(getContext());
        try {
            switch (matchCode) {
                case 1:
                case 4097:
                    count = db.delete(tableName, selection, selectionArgs);
                    break;
                case 2:
                case 4098:
                    count = db.delete(tableName, appendIdSelection(uri.getPathSegments().get(1), selection), selectionArgs);
                    break;
                default:
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("Unknown URI ");
                    stringBuilder.append(uri);
                    throw new IllegalArgumentException(stringBuilder.toString());
            }
        } catch (SQLiteException e) {
        } catch (Throwable e) {
            throw e;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        int matchCode = getMatchCode(uri);
        String tableName = getTableName(matchCode);
        SQLiteDatabase db = getDatabase(getContext());
        try {
            try {
                switch (matchCode) {
                    case 1:
                    case 4097:
                        count = db.update(tableName, values, selection, selectionArgs);
                        break;
                    case 2:
                    case 4098:
                        count = db.update(tableName, values, appendIdSelection(uri.getPathSegments().get(1), selection), selectionArgs);
                        break;
                    default:
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("Unknown URI ");
                        stringBuilder.append(uri);
                        throw new IllegalArgumentException(stringBuilder.toString());
                }
            } catch (SQLiteException e) {
                // Unlike delete, update lets database errors propagate, and then no change
                // notification is sent.
                throw e;
            }
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        ContentProviderResult[] result;
        SQLiteDatabase db = getDatabase(getContext());
        db.beginTransaction();
        try {
            // The base implementation applies each operation through this provider's insert,
            // update and delete. Those share the same cached database handle, so all of them
            // commit or roll back together; an exception from any operation skips
            // setTransactionSuccessful.
            result = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    public int bulkInsert(Uri uri, ContentValues[] values) {
        int count = 0;
        int matchCode = getMatchCode(uri);
        SQLiteDatabase db = getDatabase(getContext());
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                // Null entries are skipped; a row counts whenever insertRow returns a URI.
                // insertRow swallows SQLiteException, so the transaction is still marked
                // successful after a failed row.
                if (!(value == null || insertRow(uri, matchCode, value) == null)) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // One notification for the whole batch, sent after the transaction ends.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    public boolean onCreate() {
        // The matcher is static, so later provider instances reuse the first one; its authority,
        // the package name plus ".skin", matches SkinContract.AUTHORITY when both see the same
        // package.
        if (uriMatcher == null) {
            uriMatcher = new UriMatcher(-1);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getContext().getPackageName());
            stringBuilder.append(".skin");
            String authority = stringBuilder.toString();
            uriMatcher.addURI(authority, "localskin", 1);
            uriMatcher.addURI(authority, "localskin/#", 2);
            uriMatcher.addURI(authority, "FILE_THEME", 4097);
            uriMatcher.addURI(authority, "FILE_THEME/#", 4098);
        }
        return false;
    }
}
