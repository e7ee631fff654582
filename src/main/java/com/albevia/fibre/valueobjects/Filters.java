package com.albevia.fibre.valueobjects;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.albevia.common.helpers.CursorHelper;
import com.albevia.fibre.classes.ValueObject;
import com.albevia.fibre.contentproviders.FilterCommonContentProvider;
import com.albevia.fibre.contentproviders.GenericContentProvider;
import com.albevia.fibre.contentproviders.GenericLookupContentProvider;

/**
 * Database columns methods for {@value #TABLE_NAME} table.
 */
public class Filters extends ValueObject {
    private static final long serialVersionUID = -8497374649839150187L;

    // Column Names
    public static final String TABLE_NAME             = "Filters";
    public static final String C_CREATED_BY           = "CreatedBy";
    public static final String C_CREATED_ON           = "CreatedOn";
    public static final String C_FILTER_ID            = "FilterID";
    public static final String C_FILTER_NAME          = "FilterName";
    public static final String C_GLOBAL               = "Global";
    public static final String C_MODIFIED_BY          = "ModifiedBy";
    public static final String C_MODIFIED_ON          = "ModifiedOn";
    public static final String C_SITE_NAME            = "SiteName";
    public static final String C_USER_NAME            = "UserName";
    public static final String C_VIEW_NAME            = "ViewName";

    public String CreatedBy;
    public String CreatedOn;
    public String FilterID;
    public String FilterName;
    public String Global;
    public String ModifiedBy;
    public String ModifiedOn;
    public String SiteName;
    public String UserName;
    public String ViewName;

    //<editor-fold defaultstate="collapsed" desc="constructors">
    /**
     * Create a new instance of this class.
     */
    public Filters() {
    }

    /**
     * Create a new instance from a cursor. The cursor must be parked on the desired record
     * when being passed.
     * @param cursor Cursor.
     */
    public Filters(Cursor cursor){
        // Throws IllegalArgumentException if the cursor lacks the _ID column, so projections used
        // with this constructor must include it.
        setRowId(cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID)));
        // The cursor must already be on a row; this constructor does not move it.
        CreatedBy = getStringFromCursor(cursor, C_CREATED_BY);
        CreatedOn = getStringFromCursor(cursor, C_CREATED_ON);
        FilterID  = getStringFromCursor(cursor, C_FILTER_ID);
        FilterName = getStringFromCursor(cursor, C_FILTER_NAME);
        Global     = getStringFromCursor(cursor, C_GLOBAL);
        ModifiedBy = getStringFromCursor(cursor, C_MODIFIED_BY);
        ModifiedOn = getStringFromCursor(cursor, C_MODIFIED_ON);
        SiteName  = getStringFromCursor(cursor, C_SITE_NAME);
        UserName   = getStringFromCursor(cursor, C_USER_NAME);
        ViewName   = getStringFromCursor(cursor,C_VIEW_NAME);
    }
    //</editor-fold>

    //<editor-fold desc="static methods">
    /**
     * Lookup query Cursor by a single column value
     *
     * @param context Context
     * @param column  String
     * @param value  String
     * @param selection String. The where clause for the query.
     * @param projection {@link String} value array.
     *
     * @return Cursor
     */
    public static Cursor getLookup(Context context, String column, String value, String selection, String [] projection) {
        // The table, column and text travel as URI query parameters for the lookup provider to
        // interpret; the column is not checked against this table's columns.
        Uri.Builder builder = GenericLookupContentProvider.CONTENT_URI.buildUpon();
        builder.appendQueryParameter("TableName", TABLE_NAME);
        builder.appendQueryParameter("ColumnName", column);
        builder.appendQueryParameter("ColumnText", value);
        // Selection arguments are always null here, so any values must be written into the
        // selection itself.
        return context.getContentResolver().query(builder.build(), projection, selection, null, null);
    }

    /**
     * Retrieve the result count of any where clause on the database table.
     * @param context Context.
     * @param whereClause String. The where clause to use when retrieving the count.
     * @return int. The number of records returned from the query.
     */
    public static int getCount(Context context, String whereClause) {
        // The projection is a single aggregate, so the count is read from column index 0.
        Cursor cursor = getAll(context, new String[]{"COUNT(*) AS RowCount"}, whereClause, null);
        // -1 signals that the provider returned no cursor or no row, which tells a failed query
        // apart from a true count of zero.
        int count = -1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Retrieve a single record from a cursor. If more than one record exists, only
     * return the first record. The cursor will be left parked on the record specified
     * by the cursor.
     * @param cursor Cursor.
     * @return Filters. The instance created from the record specified in the cursor.
     */
    public static Filters getFromCursor(Cursor cursor) {
        Filters filters = null;
        // Returns null for a null or empty cursor; the instance is built from the first row only.
        if (cursor != null && cursor.moveToFirst()) {
            filters = new Filters(cursor);
        }
        return filters;
    }

    /**
     * Retrieve a single record from a cursor. If more than one record exists, only
     * return the first record. The cursor will be closed.
     * @param cursor Cursor.
     * @return Filters. The instance created from the record specified in the cursor.
     */
    public static Filters getFromCursorAndClose(Cursor cursor) {
        Filters filters = getFromCursor(cursor);
        // Closes even when the cursor was empty, so callers must not reuse the cursor afterwards.
        if (cursor != null) {
            cursor.close();
        }
        return filters;
    }

    /**
     * Retrieve the a single {@link Filters} record associated with the specified {@code rowId}.
     * If no record is found {@code null} will be returned.
     * @param ctx Context.
     * @param rowId Long.
     * @return Filters. The instance created from the record specified in the cursor.
     */
    public static Filters get(Context ctx, long rowId) {
        // Goes through getByColumnValue on _ID; the id is never empty as a string, so a missing
        // row is the only null case.
        return getByColumnValue(ctx, BaseColumns._ID, String.valueOf(rowId));
    }
    /**
     * Retrieve a single record. The cursor will be closed after the record
     * is retrieved.
     * @param context Context.
     * @return Filters. The instance created from the record specified in the cursor.
     */
    public static Filters get(Context context, String id) {
        // Empty or null ids return null without querying the provider.
        if (TextUtils.isEmpty(id))
            return null;
        // Looks up by FilterID, not by the row id; see get(Context, long) for the row id.
        return getByColumnValue(context, getIdColumnName(), id);
    }
    public static Filters get(Context context, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = context.getContentResolver().query(
                FilterCommonContentProvider.CONTENT_URI_FILTERS, null, selection, selectionArgs, sortOrder);
        return getFromCursorAndClose(cursor);
    }

    /**
     * Retrieve a cursor pointing to the result set for a Filters table query.
     * The projection must be specified.
     * @param ctx Context.
     * @param projection String array. The fields to include in the result set / cursor.
     * @param whereClause String. The where clause for the query.
     * @param sortOrder String. Order by statement for the cursor.
     * @return Cursor. Only the fields supplied will be available for use.
     */
    public static Cursor getAll(Context ctx, String[] projection, String whereClause, String sortOrder) {
        return ctx.getContentResolver().query(
                FilterCommonContentProvider.CONTENT_URI_FILTERS, projection, whereClause, null, sortOrder);
    }
    /**
     * Retrieve a cursor pointing to the result set for a Filters table query.
     * @param context Context.
     * @param selection String. String containing the where clause for the query.
     * @param selectionArgs String array. Values to add to the selection clause.
     * @param sortOrder String. Order by statement for the cursor.
     * @return Cursor. Cursor available upon successful retrieval of record set.
     */
    public static Cursor getAll(Context context, String selection, String[] selectionArgs, String sortOrder) {
        return context.getContentResolver().query(
                FilterCommonContentProvider.CONTENT_URI_FILTERS, null, selection, selectionArgs, sortOrder);
    }

    /**
     * Retrieve all the {@link Filters} records in the table. The cursor will remain open
     * after this function has been called.
     * @param ctx Content
     * @return Cursor.
     */
    public static Cursor getAll(Context ctx) {
        return getAll(ctx, null, null);
    }

    /**
     * Retrieve all the {@link Filters} records in the table. The cursor will remain open
     * after this function has been called.
     * @param ctx Content
     * @param selection. The where selection for the query.
     * @param sortOrder order by clause for the query.
     * @return Cursor.
     */
    public static Cursor getAll(Context ctx, String selection, String sortOrder) {
        return ctx.getContentResolver().query(FilterCommonContentProvider.CONTENT_URI_FILTERS, null, selection, null, sortOrder);
    }
    /**
     * Retrieve a single record from a table. The cursor will be closed after the record
     * is retrieved.
     * @param context Context.
     * @param selection String. Select statement for the query. Question marks can be used
     *                  for value sets that will be defined by the selectionArgs param.
     * @param selectionArgs String . Values to add to the selection clause.
     * @return Filters. The instance created from the first record, or {@code null} if none exists.
     */
    public static Filters get(Context context, String selection, String[] selectionArgs) {
        Cursor cursor = context.getContentResolver().query(
                FilterCommonContentProvider.CONTENT_URI_FILTERS, null, selection, selectionArgs, null);
        return getFromCursorAndClose(cursor);
    }

    /**
     * Retrieve a single record based on a single column value. The implication here
     * is that the value will be unique. If more than one record exists, only the first
     * is returned; if no records exist, or the value is empty, {@code null} will be returned.
     * @param context Context.
     * @param column String. The column to use as the filters.
     * @param value String. The value that will be used in the filters.
     * @return Filters. The instance created from the first matching record.
     */
    public static Filters getByColumnValue(Context context, String column, String value) {
        // Empty values return null instead of querying, so a blank id never matches rows with an
        // empty column.
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(
                FilterCommonContentProvider.CONTENT_URI_FILTERS, null,
                GenericContentProvider.selectionForColumn(TABLE_NAME, column),
                GenericContentProvider.selectionArgs(value), null);
        return getFromCursorAndClose(cursor);
    }

    /**
     * Retrieve a cursor for all records based on a single column value.
     * @param context Context.
     * @param column String. The column to use as the where clause.
     * @param value String. The value that will be used in the where clause.
     * @return Cursor. Cursor available upon successful retrieval of record set.
     */
    public static Cursor getAllByColumnValue(Context context, String column, String value) {
        return getAllByColumnValue(context, column, value, null);
    }

    /**
     * Retrieve a cursor for all records based on a single column value with sort order.
     * @param ctx Context.
     * @param column String. The column to use as the where clause.
     * @param value String. The value that will be used in the where clause.
     * @return Cursor. Cursor available upon successful retrieval of record set.
     */
    public static Cursor getAllByColumnValue(Context ctx, String column, String value, String sortOrder) {
        // Callers must handle a null cursor both for an empty value and for a failed query.
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return ctx.getContentResolver().query(
                FilterCommonContentProvider.CONTENT_URI_FILTERS, null,
                GenericContentProvider.selectionForColumn(TABLE_NAME, column),
                GenericContentProvider.selectionArgs(value), sortOrder);
    }

    /**
     * Retrieve all column names from the database table. This list will include all
     * public static fields that represent a table column.
     * @return String[].
     */
    public static String[] getColumnNames() {
        // _ID is not listed, so copy() and the loops over these names never touch the row id.
        return new String[]{
                C_CREATED_BY,
                C_CREATED_ON,
                C_FILTER_ID,
                C_FILTER_NAME,
                C_GLOBAL,
                C_MODIFIED_BY,
                C_MODIFIED_ON,
                C_SITE_NAME,
                C_USER_NAME,
                C_VIEW_NAME
        };
    }

    /**
     * Searches the master sqlite table to determine if the Filters table exists.
     * @param ctx Context.
     * @return boolean. true if the object table exists, false otherwise.
     */
    public static boolean tableExists(Context ctx) {
        //Only return the actual table name field in the result set
        String[] projection = { "tbl_name" };
        //Ensure that we look for our specific table name
        String filters = String.format("%s = ?", new Object[] { "tbl_name" });
        //Map the exact table name wwe are looking for to the placeholder
        String[] selectionArgs = new String[]{ TABLE_NAME };
        //Call the content provider to retrieve the data
        Cursor cursor = ctx.getContentResolver().query(
                FilterCommonContentProvider.CONTENT_URI_SQLITE_MASTER,
                projection,
                filters,
                selectionArgs,
                null);
        // Any row returned means the table is present; the cursor is closed either way.
        boolean exists = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                exists = true;
            }
            cursor.close();
        }
        return exists;
    }

    /**
     * Determine whether a column exists on the table.
     * @param ctx Context.
     * @param column String. The name of the column to check.
     * @return boolean. true if the column exist, false otherwise.
     */
    public static boolean columnExists(Context ctx, String column) {
        Cursor cursor = ctx.getContentResolver().query(
                FilterCommonContentProvider.CONTENT_URI_FILTERS, null, "1 = 2", null, null);
        boolean columnExists = false;
        if (cursor != null) {
            int index = CursorHelper.getColumnIndexIgnoreCase(cursor, column);
            // The match ignores case, so "filtername" finds the FilterName column.
            columnExists = index == -1 ? false : true;
            cursor.close();
        }
        return columnExists;
    }

    /**
     * Only the columns in getColumnNames() are copied; the row id is not, and null fields become
     * empty strings because setValue() replaces null with "".
     */
    public static Filters copy(Filters filters) {
        Filters copy = new Filters();
        for (String columnName : getColumnNames()) {
            copy.setValue(columnName, filters.getValue(columnName));
        }
        return copy;
    }

    @Override
    public Filters clone() {
        // Unlike copy(), null fields stay null here; the row id is still not carried over.
        Filters clone = new Filters();

        clone.CreatedBy = this.CreatedBy;
        clone.CreatedOn = this.CreatedOn;
        clone.FilterID = this.FilterID;
        clone.FilterName = this.FilterName;
        clone.Global = this.Global;
        clone.ModifiedBy = this.ModifiedBy;
        clone.ModifiedOn = this.ModifiedOn;
        clone.SiteName = this.SiteName;
        clone.UserName = this.UserName;
        clone.ViewName = this.ViewName;

        return clone;
    }
    //</editor-fold>

    //<editor-fold desc="instance methods">
    public void setValue(String columnName, Object value){
        // Null is stored as an empty string, so reading a value back after setValue(name, null)
        // gives "" rather than null.
        if (value==null)
            value="";
        // Column names match case-insensitively; an unknown column is ignored without error.
        if (columnName.equalsIgnoreCase(C_CREATED_BY)){
            this.CreatedBy = value.toString();
        }else if (columnName.equalsIgnoreCase(C_CREATED_ON)){
            this.CreatedOn = value.toString();
        }else if (columnName.equalsIgnoreCase(C_FILTER_ID)){
            this.FilterID = value.toString();
        }else if (columnName.equalsIgnoreCase(C_FILTER_NAME)){
            this.FilterName = value.toString();
        }else if (columnName.equalsIgnoreCase(C_GLOBAL)){
            this.Global = value.toString();
        }else if (columnName.equalsIgnoreCase(C_MODIFIED_BY)){
            this.ModifiedBy = value.toString();
        }else if (columnName.equalsIgnoreCase(C_MODIFIED_ON)){
            this.ModifiedOn = value.toString();
        }else if (columnName.equalsIgnoreCase(C_SITE_NAME)){
            this.SiteName = value.toString();
        }else if (columnName.equalsIgnoreCase(C_USER_NAME)){
            this.UserName = value.toString();
        }else if (columnName.equalsIgnoreCase(C_VIEW_NAME)){
            this.ViewName = value.toString();
        }
    }
    /**
     * Returns null both for an unknown column and for a known column whose field is null.
     */
    public String getValue(String columnName) {
        if (columnName.equalsIgnoreCase(C_CREATED_BY)){
            return this.CreatedBy;
        }
        if (columnName.equalsIgnoreCase(C_CREATED_ON)){
            return this.CreatedOn;
        }
        if (columnName.equalsIgnoreCase(C_FILTER_ID)){
            return this.FilterID;
        }
        if (columnName.equalsIgnoreCase(C_FILTER_NAME)){
            return this.FilterName;
        }
        if (columnName.equalsIgnoreCase(C_GLOBAL)){
            return this.Global;
        }
        if (columnName.equalsIgnoreCase(C_MODIFIED_BY)){
            return this.ModifiedBy;
        }
        if (columnName.equalsIgnoreCase(C_MODIFIED_ON)){
            return this.ModifiedOn;
        }
        if (columnName.equalsIgnoreCase(C_SITE_NAME)){
            return this.SiteName;
        }
        if (columnName.equalsIgnoreCase(C_USER_NAME)){
            return this.UserName;
        }
        if (columnName.equalsIgnoreCase(C_VIEW_NAME)){
            return this.ViewName;
        }
        return null;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base class values so any columns it adds are kept alongside the ones
        // below.
        ContentValues values = super.getContentValues();

        putNullableString(values, C_CREATED_BY,  this.CreatedBy);
        putNullableString(values, C_CREATED_ON,  this.CreatedOn);
        putNullableString(values, C_FILTER_ID,  this.FilterID);
        putNullableString(values, C_FILTER_NAME,  this.FilterName);
        putNullableString(values, C_GLOBAL,  this.Global);
        putNullableString(values, C_MODIFIED_BY,  this.ModifiedBy);
        putNullableString(values, C_MODIFIED_ON,  this.ModifiedOn);
        putNullableString(values, C_SITE_NAME,  this.SiteName);
        putNullableString(values, C_USER_NAME,  this.UserName);
        putNullableString(values, C_VIEW_NAME,  this.ViewName);

        return values;
    }

    public void delete(Context ctx) {
        ContentResolver resolver = ctx.getContentResolver();
        String filters = String.format("%s = ?", getIdColumnName());
        // Deletes by FilterID, so every row sharing this FilterID is removed, not only this
        // instance's row.
        resolver.delete(FilterCommonContentProvider.CONTENT_URI_FILTERS, filters, new String [] { getValue(getIdColumnName()) });
    }

    /**
     * Save the updates to the database. If the row doesn't exists the ContentValues will be inserted, if the row
     * already exists it will be updated. Use the instance methods to modify the entity and then call save() methods to
     * persist the changes.
     * @param ctx Context
     */
    public void save(Context ctx) {

        ContentResolver cr = ctx.getContentResolver();
        // getRowId() being null is what separates insert from update; an instance built with the
        // no-argument constructor, copy() or clone() has no row id, so saving it always inserts a
        // new row.
        if (getRowId() == null) { //Create
            // The provider's returned URI must end in the numeric row id; a null URI throws
            // NullPointerException and a non-numeric last segment throws NumberFormatException.
            setRowId(Long.parseLong(cr.insert(
                    FilterCommonContentProvider.CONTENT_URI_FILTERS, getContentValues()).getLastPathSegment()));
        } else { //Update
            // Updates match on FilterID, not on the row id, so a null or changed FilterID updates
            // no row or the wrong one even though a row id is set.
            cr.update(FilterCommonContentProvider.CONTENT_URI_FILTERS, getContentValues(),
                    GenericContentProvider.selectionForId(TABLE_NAME, getIdColumnName()),
                    GenericContentProvider.selectionArgs(FilterID));
        }
    }
    //</editor-fold>

    //<editor-fold desc="get/set">
    /**
     * Retrieve the name of the column that represents the entity's unique identifier on the database.
     * @return String. A non-empty string containing the table's unique identifier column name.
     */
    public static String getIdColumnName() {
        // FilterID is the identifier used by get(Context, String), delete() and save(); it is
        // distinct from the _ID row id.
        return C_FILTER_ID;
    }

    //</editor-fold>
}
