/*
 * Serves a read-only lookup list from a SQLite table through the Android content provider
 * interface. A caller builds a URI with getLookupUri that carries the table, column, optional
 * expression and numeric flag as query parameters. The URI matcher recognises that URI, and query
 * turns the parameters into one SELECT that yields one row per distinct non-empty value, ready for
 * a cursor adapter. The database and matcher come from protected hooks that subclasses may
 * override. Delete, insert and update change nothing.
 */
package com.albevia.fibre.contentproviders;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.albevia.common.helpers.ResourcesHelper;
import com.albevia.fibre.classes.ApplicationDatabaseManager;
import com.albevia.fibre.helpers.FilterHelper;

public class GenericLookupContentProvider extends ContentProvider {

    // ========================================================
    // Constants
    // ========================================================

    public static final String AUTHORITY_ROOT = "com.albevia.common.contentproviders.";
    public static final String PROVIDER_NAME = "GenericLookupContentProvider";
    /**
     * Built once from the shared root, so the authority is the root followed by
     * "GenericLookupContentProvider"; it must match the authority the provider is registered
     * under, or the matcher never returns LOOKUP.
     */
    public static final String AUTHORITY = AUTHORITY_ROOT + PROVIDER_NAME;

    public static final String BASE_PATH = "GenericLookup";
    /**
     * Lookup parameters are never part of the path; they travel as query parameters on this single
     * URI, so every lookup matches the same route.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

    /**
     * Match code that the static block registers for AUTHORITY/GenericLookup on a matcher built
     * with NO_MATCH as its root; any other path matches as NO_MATCH.
     */
    public static final int LOOKUP = 10;
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + BASE_PATH;

    public static final String PARAMETER_TABLE_NAME = "TableName";
    public static final String PARAMETER_COLUMN_NAME = "ColumnName";
    public static final String PARAMETER_COLUMN_EXPRESSION = "ColumnExpression";
    public static final String PARAMETER_DISPLAY_COLUMN_NAME = "DisplayColumnName";
    public static final String PARAMETER_COLUMN_TEXT = "ColumnText";
    public static final String PARAMETER_IS_NUMERIC = "IsNumeric";

    /**
     * Alias used for the second copy of the value column when the URI carries no
     * DisplayColumnName; getLookupUri never sets that parameter, so its URIs always fall back to
     * this name.
     */
    public static final String DEFAULT_DISPLAY_COLUMN_NAME = "Display";

    // ========================================================
    // URI building
    // ========================================================

    public static Uri getLookupUri(final String tableName, final String columnName, final String columnExpression, final String columnText, final boolean isNumeric) {
        // appendQueryParameter encodes each value, so expressions containing spaces or brackets
        // survive the round trip through getQueryParameter in query. The flag is written as "true"
        // or "false" for Boolean.parseBoolean to read back.
        Uri.Builder builder = CONTENT_URI.buildUpon();
        builder.appendQueryParameter(PARAMETER_TABLE_NAME, tableName);
        builder.appendQueryParameter(PARAMETER_COLUMN_NAME, columnName);
        builder.appendQueryParameter(PARAMETER_COLUMN_EXPRESSION, columnExpression);
        builder.appendQueryParameter(PARAMETER_COLUMN_TEXT, columnText);
        builder.appendQueryParameter(PARAMETER_IS_NUMERIC, String.valueOf(isNumeric));
        return builder.build();
    }

    // ========================================================
    // Static constructor
    // ========================================================

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // lookup
        uriMatcher.addURI(AUTHORITY, BASE_PATH, LOOKUP);
    }

    // ========================================================
    // Exposed calls
    // ========================================================

    @Override
    public int delete(@NonNull final Uri uri, final String selection, final String[] selectionArgs) {
        // Returns zero without touching any data, so callers see every delete as affecting no
        // rows.
        int rowsAffectedCount = 0;

        return rowsAffectedCount;
    }

    /**
     * Looks the URI up through getUriMatcher and getContentType, so a subclass that overrides
     * those hooks changes what this reports. Any URI other than the lookup route leaves type null
     * and throws IllegalArgumentException rather than returning null.
     */
    @Override
    public String getType(@NonNull final Uri uri) {
        String type = null;
        switch (getUriMatcher().match(uri)) {
            case LOOKUP:
                type = getContentType();
        }

        if (type == null) {
            throw new IllegalArgumentException("Unsupported URI: " + uri.toString());
        }
        return type;
    }

    @Override
    public Uri insert(@NonNull final Uri uri, final ContentValues values) {
        return null;
    }

    /**
     * Returning false does not stop the provider being used; query opens the database on demand
     * through getDatabase.
     */
    @Override
    public boolean onCreate() {
        return false;
    }

    /**
     * Query the database
     *
     * @param uri           the uri to query
     * @param projection    the list of columns to select
     * @param selection     the query where clause
     * @param selectionArgs the where clause arguments
     * @param sortOrder     the sort order
     * @return a Cursor containing the query results
     */
    @Override
    public Cursor query(@NonNull final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        // Stays null when the URI is not the lookup route, so callers get a null cursor rather
        // than an exception.
        Cursor cursor = null;

        if (getUriMatcher().match(uri) == LOOKUP) {

            // get user specified information from the uri
            String tableName = uri.getQueryParameter(PARAMETER_TABLE_NAME);
            String columnExpression = uri.getQueryParameter(PARAMETER_COLUMN_EXPRESSION);
            String columnName = uri.getQueryParameter(PARAMETER_COLUMN_NAME);
            String displayColumnName = uri.getQueryParameter(PARAMETER_DISPLAY_COLUMN_NAME);
            // A missing or unrecognised IsNumeric value parses as false, which selects the plain
            // text ordering below.
            boolean isNumeric = Boolean.parseBoolean(uri.getQueryParameter(PARAMETER_IS_NUMERIC));

            // Lets a caller pass only a column name: with ColumnName "Town" and no expression,
            // "Town" is both the selected expression and its alias.
            if (TextUtils.isEmpty(columnExpression)) {
                // If no column expression was specified, use the column name
                columnExpression = columnName;
            }

            if (TextUtils.isEmpty(displayColumnName)) {
                // If no display column name was specifed, set it to the default
                displayColumnName = DEFAULT_DISPLAY_COLUMN_NAME;
            }

            // Add the ID and some stuff that is required for a cursor adapter
            String selectSql = String.format("SELECT DISTINCT _id, %1$s AS %2$s, %1$s AS %3$s", columnExpression, columnName, displayColumnName);

            // Add any other column data that is needed
            if (projection != null) {
                // Each projection entry is appended verbatim after the three fixed columns, so
                // callers may pass expressions as well as plain column names.
                for (String column : projection) {
                    selectSql = String.format("%s, %s", selectSql, column);
                }
            }

            // Table
            selectSql = String.format("%s FROM %s", selectSql, tableName);

            // whereclause
            String whereClause = FilterHelper.combineFilters(selection, String.format("IFNULL(%s, '') != ''", columnExpression));
            // FilterHelper merges the caller's selection with a clause that drops rows whose value
            // is NULL or an empty string, so the lookup never offers a blank entry. selectionArgs
            // are bound later by rawQuery against any placeholders in that selection.
            if (!TextUtils.isEmpty(whereClause)) {
                selectSql = String.format("%s WHERE %s", selectSql, whereClause);
            }

            // group by expression
            selectSql = String.format("%s GROUP BY %s", selectSql, columnExpression);

            // order by
            if (!TextUtils.isEmpty(sortOrder)) {
                // order by has been supplied so use it
                selectSql = String.format("%s ORDER BY %s", selectSql, sortOrder);
            } else if (isNumeric) {
                // no order supplied but it is numeric so order by the display column as a number
                selectSql = String.format("%s ORDER BY CAST(%s AS NUMERIC)", selectSql, displayColumnName);
            } else {
                // no order by supplied so just order by the display column name
                selectSql = String.format("%s ORDER BY %s", selectSql, displayColumnName);
            }

            // For table "Sites", column "Town" and no selection or sort, the finished statement
            // reads SELECT DISTINCT _id, Town AS Town, Town AS Display FROM Sites WHERE
            // IFNULL(Town, '') != '' GROUP BY Town ORDER BY Display. GROUP BY yields one row per
            // distinct value, and with IsNumeric true the order becomes CAST(Display AS NUMERIC),
            // so "10" sorts after "9" rather than before it.
            SQLiteDatabase database = getDatabase();
            cursor = database.rawQuery(selectSql, selectionArgs);
            // Ties the cursor to the request URI, so a change notified on that same URI, query
            // string included, marks the cursor for reloading.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    public int update(@NonNull final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        return 0;
    }

    // ========================================================
    // Protected Methods
    //
    // Can be overriden by subclasses
    // ========================================================

    protected SQLiteOpenHelper getDatabaseHelper() {
        // Opens whichever database ResourcesHelper names for this context; subclasses override
        // this hook to point at another file.
        return ApplicationDatabaseManager.getDatabaseHelper(getContext(), ResourcesHelper.getDatabaseName(getContext()));
    }

    protected SQLiteDatabase getDatabase() {
        // Every query goes through this writable handle from the helper returned by
        // getDatabaseHelper.
        return getDatabaseHelper().getWritableDatabase();
    }

    /**
     * Get the static UriMatcher
     *
     * @return the UriMatcher from this class
     */
    protected UriMatcher getUriMatcher() {
        // query and getType both reach the matcher through this hook rather than the field, so a
        // subclass can supply its own routes.
        return uriMatcher;
    }

    protected String getBasePath() {
        return BASE_PATH;
    }

    protected String getContentType() {
        return CONTENT_TYPE;
    }
}
