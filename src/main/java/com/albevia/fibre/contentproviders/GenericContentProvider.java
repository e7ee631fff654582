/*
 * Shared CRUD logic for providers that map a Uri to one table of the application database through
 * the subclass's getTable. Inserts and updates first strip ContentValues keys that are not columns
 * of the target table. Every write notifies observers of the Uri it was given, and query registers
 * its cursor on that Uri, so observers re-query after a write. Query errors are logged and
 * answered with a null cursor instead of an exception.
 */
package com.albevia.fibre.contentproviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.albevia.common.helpers.ResourcesHelper;
import com.albevia.fibre.classes.ApplicationDatabaseManager;

import java.util.ArrayList;
import java.util.Map;

public abstract class GenericContentProvider extends ContentProvider {

    public static final String TABLE_SQLITE_MASTER = "sqlite_master";

    /**
     * Static, so one matcher is shared by every subclass; CommonContentProvider uses its own
     * private matcher instead.
     */
    protected static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Retrieves the table name for the provided Uri
     *
     * @param uri
     * @return
     */
    public abstract String getTable(Uri uri);

    public abstract String getAuthority();

    protected static Uri getContentUri(Uri uri, String table) {
        return Uri.parse(String.format("content://%s/%s", uri.getAuthority(), table));
    }

    /**
     * Returns a parameter var to use for selecting the id of an object in a select or delete statement
     *
     * @return
     */
    public static String selectionForId(String tableName, String columnName) {
        // Just the column selection under another name; columnName decides which id column is
        // matched.
        return selectionForColumn(tableName, columnName);
    }

    /**
     * Returns a parameter var to use for selecting by a column in a select or delete statement
     *
     * @return
     */
    public static String selectionForColumn(String tableName, String columnName) {
        // Example: ("Filters", "Id") gives "Filters.Id = ?"; the table prefix keeps the name
        // unambiguous if several tables share a column name.
        return String.format("%s.%s = ?", tableName, columnName);
    }

    /**
     * Returns the string array for the selection id for preparing a select or delete statement
     *
     * @param id
     * @return
     */
    public static String[] selectionArgs(String id) {
        return new String[]{id};
    }

    /**
     * Runs SELECT * with LIMIT 0 on the quoted table name: no rows come back, but the cursor still
     * reports every column name to compare the keys against.
     */
    public static ContentValues removeNonExistentColumns(SQLiteDatabase db, String table, ContentValues values) {

        // Get the columns of the table
        Cursor tableInfoCursor = db.rawQuery(String.format("SELECT * FROM %s LIMIT 0", quoteIdentifier(table)), null);
        String[] colNames = tableInfoCursor.getColumnNames();

        // Iterate through value set and compare against columns
        ArrayList<String> colsToRemove = new ArrayList<String>();
        // Names are collected first and removed afterwards so the value set is not modified while
        // it is being iterated.
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            String colName = entry.getKey();
            // if it's not found in the list, remove it from values
            boolean found = false;
            for (String colExistElement : colNames) {
                // Comparison ignores case, like SQLite column names; e.g. key "name" is kept for
                // column "Name", while a key "extra" with no such column is dropped.
                if (colExistElement.equalsIgnoreCase(colName)) {
                    found = true;
                    break;
                }
            }
            if (!found)
                colsToRemove.add(colName);
        }

        for (String s : colsToRemove) {
            values.remove(s);
        }

        // The same ContentValues object is changed in place and returned, so the caller's instance
        // loses those keys too.
        return values;

    }

    private static String quoteIdentifier(String identifier) {
        // Embedded double quotes are doubled: a table named my"t becomes "my""t".
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    protected SQLiteOpenHelper getDatabaseHelper() {
        return ApplicationDatabaseManager.getDatabaseHelper(getContext(),
                ResourcesHelper.getDatabaseName(getContext()));
    }

    protected SQLiteDatabase getDatabase() {
        return getDatabaseHelper().getWritableDatabase();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes are not filtered by removeNonExistentColumns; the selection goes straight to
        // SQLite.
        int rowsDeleted = getDatabase().delete(getTable(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);

        return rowsDeleted;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase database = getDatabase();
        String table = getTable(uri);
        // Filtering uses the same database handle just before the insert, so keys naming unknown
        // columns are dropped rather than making the insert fail.
        long id = database.insert(table, null, removeNonExistentColumns(database, table, values));

        getContext().getContentResolver().notifyChange(uri, null);

        return ContentUris.withAppendedId(getContentUri(uri, table), id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase database = getDatabase();
        String table = getTable(uri);
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables(table);
        Cursor cursor = null;
        try {
            cursor = sqLiteQueryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
            // Registering on the request Uri ties the cursor to the notifyChange calls made by the
            // write methods.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Exception e) {
            // a failed query is logged and yields a null cursor
            Log.e("GenericContentProvider.query", e.getMessage());
        }
        // Null when the query threw, so callers must handle a missing cursor.
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase database = getDatabase();
        String table = getTable(uri);
        int rowsUpdated = database.update(table, removeNonExistentColumns(database, table, values), selection, selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);

        return rowsUpdated;
    }
}
