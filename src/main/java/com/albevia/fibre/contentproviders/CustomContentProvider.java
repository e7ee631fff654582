/*
 * Exposes any table of the application database through one Uri path, with the table name passed
 * as the "Table" query parameter rather than in the path. Each of delete, insert, query and update
 * opens the writable database, reads that parameter, rejects a missing or empty one with
 * IllegalArgumentException, runs the SQLite call, then notifies observers of the same Uri. getType
 * recognises only the bare Custom path, and the static helpers build simple "column = ?"
 * selections with one argument.
 */
package com.albevia.fibre.contentproviders;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.albevia.common.helpers.ResourcesHelper;
import com.albevia.fibre.classes.ApplicationDatabaseManager;

/**
 * Content provider giving access to any table named by the "Table" query parameter
 */
public class CustomContentProvider extends ContentProvider {

    // used for the UriMatcher
    private static final int
            ALL = 1;

    // Creating the content Uri
    public static final String
            AUTHORITY = "com.albevia.common.customprovider",
            BASE_PATH = "Custom",
            CONTENT_TYPE = "vnd.android.cursor.dir/" + BASE_PATH,
            PARAMETER_TABLE = "Table";
    /**
     * Resolves to the Custom path under AUTHORITY; callers append ?Table=<name> to choose the
     * table.
     */
    public static final Uri CONTENT_URI = Uri.parse(
            String.format("%s://%s/%s", ContentResolver.SCHEME_CONTENT, AUTHORITY, BASE_PATH));

    // used for the UriMatcher
    protected static UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // UriMatcher ignores the query string, so every Custom Uri matches ALL whatever its Table
        // parameter.
        uriMatcher.addURI(AUTHORITY, BASE_PATH, ALL);
    }

    protected static Uri getContentUri(Uri uri, String table) {
        return Uri.parse(String.format("%s://%s/%s/%s", ContentResolver.SCHEME_CONTENT,
                uri.getAuthority(), BASE_PATH, table));
    }

    /**
     * Returns a parameter var to use for selecting the id of an object in a select or delete statement
     * @return
     */
    public static String selectionForId() {
        // Gives "Id = ?", to be paired with selectionArgs(id).
        return selectionForColumn("Id");
    }

    /**
     * Returns a parameter var to use for selecting by a column in a select or delete statement
     * @return
     */
    public static String selectionForColumn(String columnName) {
        return String.format("%s = ?", columnName);
    }

    /**
     * Returns the string array for the selection id for preparing a select or delete statement
     * @param id
     * @return
     */
    public static String[] selectionArgs(String id) {
        return new String[] {id};
    }

    private String getTable(Uri uri) {
        // Returns null when the parameter is absent, which every operation treats like an empty
        // name.
        return uri.getQueryParameter(PARAMETER_TABLE);
    }

    @Override
    public boolean onCreate() {
        // The database is not opened here; each operation opens it through getDatabase.
        return false;
    }

    protected SQLiteOpenHelper getDatabaseHelper() {
        return ApplicationDatabaseManager.getDatabaseHelper(getContext(),
                ResourcesHelper.getDatabaseName(getContext()));
    }

    protected SQLiteDatabase getDatabase() {
        // Every operation, reads included, goes through the writable database.
        return getDatabaseHelper().getWritableDatabase();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase database = getDatabase();
        String table = getTable(uri);
        int rowsDeleted = 0;
        if (TextUtils.isEmpty(table))
            throw new IllegalArgumentException("Table Parameter cannot be left blank for the Custom Content Provider");
        // SQLiteDatabase.delete removes every row when selection is null.
        rowsDeleted = database.delete(table, selection, selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);

        return rowsDeleted;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase database = getDatabase();
        String table = getTable(uri);
        long id = 0;
        if (TextUtils.isEmpty(table))
            throw new IllegalArgumentException("Table Parameter cannot be left blank for the Custom Content Provider");
        // SQLiteDatabase.insert returns -1 when no row was inserted, and that value is appended to
        // the returned Uri as is.
        id = database.insert(table, null, values);

        getContext().getContentResolver().notifyChange(uri, null);

        return ContentUris.withAppendedId(getContentUri(uri, table), id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase database = getDatabase();
        String table = getTable(uri);
        if (TextUtils.isEmpty(table))
            throw new IllegalArgumentException("Table Parameter cannot be left blank for the Custom Content Provider");
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables(table);
        // No grouping or having clause is applied; the cursor is registered on the caller's Uri so
        // a later notifyChange on it prompts a re-query.
        Cursor cursor = sqLiteQueryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);

        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase database = getDatabase();
        String table = getTable(uri);
        int rowsUpdated = 0;
        if (TextUtils.isEmpty(table))
            throw new IllegalArgumentException("Table Parameter cannot be left blank for the Custom Content Provider");
        rowsUpdated = database.update(table, values, selection, selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);

        return rowsUpdated;
    }

    @Override
    public String getType(Uri uri) {
        // Any Uri other than the bare Custom path fails with IllegalArgumentException.
        switch (uriMatcher.match(uri)) {

            case ALL:
                return CONTENT_TYPE;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri.toString());
        }
    }
}
