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
 * Row wrapper for the FilterCriteria table. Every column is held as a String, and reads and writes
 * go through the FilterCommonContentProvider URIs.
 */
public class FilterCriteria extends ValueObject {
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "FilterCriteria";

	/* Column Names */
	public static final String C_FILTER_CRITERIA_ID = "FilterCriteriaID";
    public static final String C_AND_OR="AndOr";
    public static final String C_CLOSE_BRACKET="CloseBracket";
    public static final String C_CREATED_BY="CreatedBy";
    public static final String C_CREATED_ON="CreatedOn";
    public static final String C_DBNAME="DBName";
    public static final String C_FILTER_ID="FilterID";
    public static final String C_MODIFIED_BY="ModifiedBy";
    public static final String C_MODIFIED_ON="ModifiedOn";
    public static final String C_OPEN_BRACKET="OpenBracket";
    public static final String C_QUALIFIER="Qualifier";
    public static final String C_SEQUENCE="Sequence";
    public static final String C_SITE_NAME="SiteName";
    public static final String C_VALUE="Value";

    	/* Actual Values */
			public String AndOr;
    		public String CloseBracket;
    		public String CreatedBy;
    		public String CreatedOn;
    		public String DBName;
    		public String FilterCriteriaID;
    		public String FilterID;
    		public String ModifiedBy;
    		public String ModifiedOn;
    		public String OpenBracket;
    		public String Qualifier;
    		public String Sequence;
    		public String SiteName;
    		public String Value;

    	/* Default Constructor */
	public FilterCriteria() {}

	 /* Constructor setting values from Cursor. */
     public FilterCriteria(Cursor cursor) {
     	// Get the RowId
     	setRowId(cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID)));

     	this.AndOr = getStringFromCursor(cursor, C_AND_OR);
	this.CloseBracket = getStringFromCursor(cursor, C_CLOSE_BRACKET);
	this.CreatedBy = getStringFromCursor(cursor, C_CREATED_BY);
	this.CreatedOn = getStringFromCursor(cursor, C_CREATED_ON);
	this.DBName = getStringFromCursor(cursor, C_DBNAME);
	this.FilterCriteriaID = getStringFromCursor(cursor, C_FILTER_CRITERIA_ID);
	this.FilterID = getStringFromCursor(cursor, C_FILTER_ID);
	this.ModifiedBy = getStringFromCursor(cursor, C_MODIFIED_BY);
	this.ModifiedOn = getStringFromCursor(cursor, C_MODIFIED_ON);
	this.OpenBracket = getStringFromCursor(cursor, C_OPEN_BRACKET);
	this.Qualifier = getStringFromCursor(cursor, C_QUALIFIER);
	this.Sequence = getStringFromCursor(cursor, C_SEQUENCE);
	this.SiteName = getStringFromCursor(cursor, C_SITE_NAME);
	this.Value = getStringFromCursor(cursor, C_VALUE);
     }

     /**
      * The table and column names travel as URI query parameters to the lookup provider. No
      * selection arguments are passed, so any values must already be inside selection.
      */
     public static Cursor getLookup(Context context, String columnName, String columnText, String selection, String[] projection) {
 		Uri.Builder builder = GenericLookupContentProvider.CONTENT_URI.buildUpon();
 		builder.appendQueryParameter("TableName", TABLE_NAME);
 		builder.appendQueryParameter("ColumnName", columnName);
 		builder.appendQueryParameter("ColumnText", columnText);
 		return context.getContentResolver().query(builder.build(), projection, selection, null, null);
 	}

 	/**
 	 * Returns -1 when the query gives no cursor or no row, which keeps "query failed" apart from a
 	 * real count of 0.
 	 */
 	public static int getCount(Context context, String selection) {
 		int count = -1;
 		Cursor cursor = null;
 		cursor = getAll(context, new String[] { "COUNT(*) AS RowCount" }, selection, null);
 		if (cursor != null) {
 			if (cursor.moveToFirst())
 				count = cursor.getInt(0);
 			cursor.close();
 		}
 		return count;
 	}

 	/**
 	 * Get a {@link FilterCriteria} object from  the {@link Cursor}
 	 *
 	 * @param cursor {@link Cursor} containing the data
 	 * @return {@link FilterCriteria} object or null
 	 */
 	public static FilterCriteria getFromCursor(Cursor cursor) {
 		// Reads only the first row. Extra rows are ignored, and an empty cursor gives null.
 		if ((cursor != null) && (cursor.moveToFirst())) {
 			return new FilterCriteria(cursor);
 		}
 		return null;
 	}

 	/**
 	 * Get a {@link FilterCriteria} object from the {@link Cursor} and close the cursor
 	 *
 	 * @param cursor {@link Cursor} containing the data
 	 * @return {@link FilterCriteria} object or null
 	 */
 	public static FilterCriteria getFromCursorAndClose(Cursor cursor) {
 		FilterCriteria result = getFromCursor(cursor);
 		if (cursor != null)
 			cursor.close();
 		return result;
 	}

	   /**
 	 * Get a {@link FilterCriteria} object based on the provided row id.
 	 */
 	public static FilterCriteria get(Context context, long id) {
 		// Matches on the local row id, not on FilterCriteriaID. The string overload below matches
 		// on FilterCriteriaID.
 		return getByColumnValue(context, BaseColumns._ID, String.valueOf(id));
 	}

 	public static FilterCriteria get(Context context, String id) {
 		// An empty or null id returns null without querying.
 		if (TextUtils.isEmpty(id))
 			return null;
 		return getByColumnValue(context, getIdColumnName(), id);
 	}

	 	/**
	 	 * Get a {@link FilterCriteria} object based on the provided sql statement.
	 	 * @return {@link FilterCriteria} object if found. Null if not found.
	 	 */
	 	public static FilterCriteria get(Context context, String selection, String[] selectionArgs, String sortOrder) {
	 		Cursor cursor = context.getContentResolver().query(
	 			FilterCommonContentProvider.CONTENT_URI_FILTER_CRITERIA,
	 			null,
	 			selection,
	 			selectionArgs,
	 			sortOrder);
	 		return getFromCursorAndClose(cursor);
	 	}

       	/**
       	 * Get a {@link Cursor} containing all {@link FilterCriteria}s based on the projection and selection. 
       	 */
       	public static Cursor getAll(Context context, String[] projection, String selection, String sortOrder) {
       		Cursor result = context.getContentResolver().query(
       			FilterCommonContentProvider.CONTENT_URI_FILTER_CRITERIA, 
       			projection,		// columns to return (for all columns set to null)
       			selection,		// selection (exclude and include rows)
       			null,		// values for the "where" clause (not required)
       			sortOrder);
       		return result;
       	}

		/**
		 * Get a {@link Cursor} containing all {@link FilterCriteria}s based on the selection and its arguments. 
		 */
		public static Cursor getAll(Context context, String selection, String[] selectionArgs, String sortOrder) {
			Cursor result = context.getContentResolver().query(
				FilterCommonContentProvider.CONTENT_URI_FILTER_CRITERIA, 
				null,		// columns to return (for all columns set to null)
				selection,		// selection (exclude and include rows)
				selectionArgs,		// values for the "where" clause
				sortOrder);
			return result;
		}
		
		/**
		 * Retrieve all {@link FilterCriteria}
		 * @param context
		 * @return {@link Cursor} object or null
		 */
		public static Cursor getAll(Context context) {
			// Passes null selection and sort order, so every row comes back in provider order.
			return getAll(context, null, null);
		}
		
           	/**
           	 * Get a {@link Cursor} containing all {@link FilterCriteria}s based on the selection. 
           	 */
           	public static Cursor getAll(Context context, String selection, String sortOrder) {
           		Cursor result = context.getContentResolver().query(
           			FilterCommonContentProvider.CONTENT_URI_FILTER_CRITERIA, 
           			null,		// columns to return (for all columns set to null)
           			selection,		// selection (exclude and include rows)
           			null,		// values for the "where" clause (not required)
           			sortOrder);
           		return result;
           	}
           	
 	/**
 	 * Get the {@link FilterCriteria} object based off the sql statement. 
 	 * @return {@link FilterCriteria} object if found. Null if not found.
 	 */
 	public static FilterCriteria get(Context context, String selection, String[] selectionArgs) {
 		Cursor cursor = context.getContentResolver().query(
 			FilterCommonContentProvider.CONTENT_URI_FILTER_CRITERIA,
 			null,
 			selection,
 			selectionArgs,
 			null);
 		return getFromCursorAndClose(cursor);
 	}

 	/**
 	 * Get the {@link FilterCriteria} object based on the supplied columnName and columnValue.
 	 * @return {@link FilterCriteria} object if found. Null if not found.
 	 */
 	public static FilterCriteria getByColumnValue(Context context, String columnName, String columnValue) {
 		// An empty value returns null instead of matching rows whose column is empty.
 		if (TextUtils.isEmpty(columnValue))
 				return null;
 		Cursor cursor = context.getContentResolver().query(
 			FilterCommonContentProvider.CONTENT_URI_FILTER_CRITERIA,
 			null,
 			GenericContentProvider.selectionForColumn(FilterCriteria.TABLE_NAME, columnName),
 			GenericContentProvider.selectionArgs(columnValue),
 			null);
 		return getFromCursorAndClose(cursor);
 	} 

 	/**
 	 * Get the {@link Cursor} containing {@link FilterCriteria}s based on the supplied columnName and columnValue.
 	 * @return {@link Cursor} object or null
 	 */
 	public static Cursor getAllByColumnValue(Context context, String columnName, String columnValue) {
 		return getAllByColumnValue(context, columnName, columnValue, null);
 	}

	 	/**
	 	 * Get the {@link Cursor} containing {@link FilterCriteria}s based on the supplied columnName and columnValue.
	 	 * @return {@link Cursor} object or null 
	 	 */
	 	public static Cursor getAllByColumnValue(Context context, String columnName, String columnValue, String sortOrder) {
	 		// Null is returned here for an empty value as well as for a failed query, so callers
	 		// must check for null either way.
	 		if (TextUtils.isEmpty(columnValue))
	 			return null;
	 		Cursor result = context.getContentResolver().query(
	 			FilterCommonContentProvider.CONTENT_URI_FILTER_CRITERIA,
	 			null,
	 			GenericContentProvider.selectionForColumn(FilterCriteria.TABLE_NAME, columnName),
	 			GenericContentProvider.selectionArgs(columnValue),
	 			sortOrder);
	 		return result;
	 	}

        public static String[] getColumnNames() {
        	// Lists every data column but not _ID. copy() relies on this list, so a new column
        	// must be added here too.
        	String[] result = { C_AND_OR, C_CLOSE_BRACKET, C_CREATED_BY, C_CREATED_ON, C_DBNAME, C_FILTER_CRITERIA_ID, C_FILTER_ID, C_MODIFIED_BY, C_MODIFIED_ON, C_OPEN_BRACKET, C_QUALIFIER, C_SEQUENCE, C_SITE_NAME, C_VALUE, };
        	return result;
        }

	/**
	 * Copies only the columns listed above, so the row id is not carried over. Null fields come
	 * back as "" because setValue changes null to "". Saving the copy inserts a new row.
	 */
	public static FilterCriteria copy(FilterCriteria value) {
		FilterCriteria result = new FilterCriteria();
		String[] columnNames = getColumnNames();
		for (String s : columnNames) {
			result.setValue(s, value.getValue(s));
		}
		return result;
	}
	
	public static boolean tableExists(Context context) {
		// Looks for the table by name in sqlite_master. Any match means the table exists.
		final String[] projection = new String[] { "tbl_name" };
		final String selectionFormat = "%s = ?";
		final String selection = String.format(selectionFormat, "tbl_name");
		final String[] selectionArgs = new String[] { TABLE_NAME };
		Cursor cursor = context.getContentResolver().query(FilterCommonContentProvider.CONTENT_URI_SQLITE_MASTER, projection, selection, selectionArgs, null);
		boolean result = false;
		if (cursor != null) {
			result = cursor.moveToFirst();
			cursor.close();
		}
		return result;
    }

	/**
	 * Used to determine if a column exists in the table.
	 */
	public static boolean columnExists(Context context, String columnName) {
		// "1 = 2" matches no rows, so only the column metadata is fetched. The name is compared
		// ignoring case.
		Cursor cursor = context.getContentResolver().query(FilterCommonContentProvider.CONTENT_URI_FILTER_CRITERIA, null, "1 = 2", null, null);
		boolean result = false;
		if (cursor != null) {
			result = CursorHelper.getColumnIndexIgnoreCase(cursor, columnName) != -1;
			cursor.close();
		}
		return result;
	}


	/**
	 * Unlike copy(), this keeps nulls as they are and does not copy the row id.
	 */
	@Override 
	public FilterCriteria clone() { 
		FilterCriteria result = new FilterCriteria();	
		result.AndOr = this.AndOr;
        result.CloseBracket = this.CloseBracket;
        result.CreatedBy = this.CreatedBy;
        result.CreatedOn = this.CreatedOn;
        result.DBName = this.DBName;
        result.FilterCriteriaID = this.FilterCriteriaID;
        result.FilterID = this.FilterID;
        result.ModifiedBy = this.ModifiedBy;
        result.ModifiedOn = this.ModifiedOn;
        result.OpenBracket = this.OpenBracket;
        result.Qualifier = this.Qualifier;
        result.Sequence = this.Sequence;
        result.SiteName = this.SiteName;
        result.Value = this.Value;
    	
        return result;
	}

	public static String getIdColumnName() {
		return C_FILTER_CRITERIA_ID;
	}

	public void setValue(String fieldName, Object value) {
		// A null value is stored as "" rather than null. An unknown field name is ignored
		// silently.
		if (value == null)
			value = "";
		if (fieldName.equalsIgnoreCase(C_AND_OR)) {
			this.AndOr = value.toString();
		} else if (fieldName.equalsIgnoreCase(C_CLOSE_BRACKET)) {
			this.CloseBracket = value.toString();
		} else if (fieldName.equalsIgnoreCase(C_CREATED_BY)) {
			this.CreatedBy = value.toString();
		} else if (fieldName.equalsIgnoreCase(C_CREATED_ON)) {
			this.CreatedOn = value.toString();
		} else if (fieldName.equalsIgnoreCase(C_DBNAME)) {
			this.DBName = value.toString();
		} else if (fieldName.equalsIgnoreCase(C_FILTER_CRITERIA_ID)) {
			this.FilterCriteriaID = value.toString();
		} else if (fieldName.equalsIgnoreCase(C_FILTER_ID)) {
			this.FilterID = value.toString();
		} else if (fieldName.equalsIgnoreCase(C_MODIFIED_BY)) {
			this.ModifiedBy = value.toString();
		} else if (fieldName.equalsIgnoreCase(C_MODIFIED_ON)) {
			this.ModifiedOn = value.toString();
		} else if (fieldName.equalsIgnoreCase(C_OPEN_BRACKET)) {
			this.OpenBracket = value.toString();
		} else if (fieldName.equalsIgnoreCase(C_QUALIFIER)) {
			this.Qualifier = value.toString();
		} else if (fieldName.equalsIgnoreCase(C_SEQUENCE)) {
			this.Sequence = value.toString();
		} else if (fieldName.equalsIgnoreCase(C_SITE_NAME)) {
			this.SiteName = value.toString();
		} else if (fieldName.equalsIgnoreCase(C_VALUE)) {
			this.Value = value.toString();
		}
	}

	public String getValue(String fieldName) {
		// Names are compared ignoring case. An unknown name returns null.
		if (fieldName.equalsIgnoreCase(C_AND_OR)) {
			return this.AndOr;
		} else if (fieldName.equalsIgnoreCase(C_CLOSE_BRACKET)) {
			return this.CloseBracket;
		} else if (fieldName.equalsIgnoreCase(C_CREATED_BY)) {
			return this.CreatedBy;
		} else if (fieldName.equalsIgnoreCase(C_CREATED_ON)) {
			return this.CreatedOn;
		} else if (fieldName.equalsIgnoreCase(C_DBNAME)) {
			return this.DBName;
		} else if (fieldName.equalsIgnoreCase(C_FILTER_CRITERIA_ID)) {
			return this.FilterCriteriaID;
		} else if (fieldName.equalsIgnoreCase(C_FILTER_ID)) {
			return this.FilterID;
		} else if (fieldName.equalsIgnoreCase(C_MODIFIED_BY)) {
			return this.ModifiedBy;
		} else if (fieldName.equalsIgnoreCase(C_MODIFIED_ON)) {
			return this.ModifiedOn;
		} else if (fieldName.equalsIgnoreCase(C_OPEN_BRACKET)) {
			return this.OpenBracket;
		} else if (fieldName.equalsIgnoreCase(C_QUALIFIER)) {
			return this.Qualifier;
		} else if (fieldName.equalsIgnoreCase(C_SEQUENCE)) {
			return this.Sequence;
		} else if (fieldName.equalsIgnoreCase(C_SITE_NAME)) {
			return this.SiteName;
		} else if (fieldName.equalsIgnoreCase(C_VALUE)) {
			return this.Value;
		}
		return null;
	}

	/**
 	 * Make the ContentValues object to be used for inserts and updates.
 	 */
 	@Override
 	public ContentValues getContentValues() {
		// Starts from the base class values, then adds every column.
		ContentValues values = super.getContentValues();	
		putNullableString(values, C_AND_OR, this.AndOr);
		putNullableString(values, C_CLOSE_BRACKET, this.CloseBracket);
		putNullableString(values, C_CREATED_BY, this.CreatedBy);
		putNullableString(values, C_CREATED_ON, this.CreatedOn);
		putNullableString(values, C_DBNAME, this.DBName);
		putNullableString(values, C_FILTER_CRITERIA_ID, this.FilterCriteriaID);
		putNullableString(values, C_FILTER_ID, this.FilterID);
		putNullableString(values, C_MODIFIED_BY, this.ModifiedBy);
		putNullableString(values, C_MODIFIED_ON, this.ModifiedOn);
		putNullableString(values, C_OPEN_BRACKET, this.OpenBracket);
		putNullableString(values, C_QUALIFIER, this.Qualifier);
		putNullableString(values, C_SEQUENCE, this.Sequence);
		putNullableString(values, C_SITE_NAME, this.SiteName);
		putNullableString(values, C_VALUE, this.Value);
		return values;
	}

	/**
	 * Delete this {@link FilterCriteria} in the content resolver
	 */
	public void delete(Context context) {
		ContentResolver resolver = context.getContentResolver();
		String selection = String.format("%s = ?", getIdColumnName());
		resolver.delete(
			FilterCommonContentProvider.CONTENT_URI_FILTER_CRITERIA, 
			selection, 
			new String[] { getValue(getIdColumnName()) });
	}

	public void save(Context context) {
		ContentResolver resolver = context.getContentResolver();
		// A null row id means the record has never been stored, so it is inserted. The provider
		// must return a URI that ends in the numeric _id, or parseLong throws.
		if (getRowId() == null) {
			// Insert as this is a new record
			Uri stringUri = resolver.insert(FilterCommonContentProvider.CONTENT_URI_FILTER_CRITERIA, getContentValues());
			// Get the _id
			long id = Long.parseLong(stringUri.getLastPathSegment());
			setRowId(id);
		} else {
			// Update record
			resolver.update(
				FilterCommonContentProvider.CONTENT_URI_FILTER_CRITERIA, 
				getContentValues(), 
				GenericContentProvider.selectionForId(TABLE_NAME, getIdColumnName()),
				GenericContentProvider.selectionArgs(FilterCriteriaID));
		}
	}
}
