/*
 * Base for table-backed objects. It holds the provider row id that decides between insert and
 * update, and turns fields into ContentValues with helpers that write SQL NULL for nulls. It reads
 * typed values from cursors by case-insensitive column name, so a missing column gives a default
 * instead of an exception. Static helpers also show a yes/no delete dialog and generate the next
 * prefixed sequence number for a column.
 */
package com.albevia.fibre.classes;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.albevia.common.helpers.CursorHelper;
import com.albevia.common.helpers.DateFormatHelper;
import com.albevia.fibre.helpers.FilterHelper;
import com.albevia.shared.R;

import java.io.Serializable;
import java.util.Date;

public abstract class ValueObject implements Serializable
{
	private static final long serialVersionUID = 3614609377589955444L;

	public static final String PRIMARY_KEY = "_id";

	/**
	 * Null until the object is read from a cursor or inserted. Subclasses treat null as "not yet
	 * stored".
	 */
	private Long rowId;

	/**
	 * Static, so one value is shared by every subclass. It starts empty and nothing here assigns
	 * it.
	 */
	protected static String TableName = "";

	/**
	 * Only shows the dialog; any deletion happens in whichever listener the caller passes for Yes.
	 */
	public static void promptDelete(Context context, String entityType, DialogInterface.OnClickListener onNo, DialogInterface.OnClickListener onYes)
	{
		// provide the user with a delete option
		AlertDialog.Builder deleteAlert = new AlertDialog.Builder(context);
		deleteAlert.setTitle(entityType);
		deleteAlert.setMessage("This cannot be undone. Continue?");
		deleteAlert.setIcon(R.drawable.ic_action_content_discard);

		deleteAlert.setNegativeButton("No", onNo);
		deleteAlert.setPositiveButton("Yes", onYes);
		deleteAlert.create().show();
	}

	public static String getTableName()
	{
		return TableName;
	}

	/**
	 * Returns the cursor's own spelling of the name, so asking for "windowname" returns
	 * "WindowName". Falls back to the requested name when nothing matches.
	 */
	protected static String getActualColumnName(Cursor cursor, String columnName)
	{
		// Work out the actual column name, based on all the fields in the cursor.
		String actualColumnName = columnName;
		for (String field : cursor.getColumnNames())
		{
			if (field.equalsIgnoreCase(columnName))
			{
				actualColumnName = field;

				break;
			}
		}

		return actualColumnName;
	}

	protected static String getStringFromCursor(Cursor cursor, String columnName)
	{
		// A missing column gives an empty string, while a column that is present but NULL gives
		// whatever the cursor returns.
		String value = "";

		String actualColumnName = getActualColumnName(cursor, columnName);

		int index = CursorHelper.getColumnIndexIgnoreCase(cursor, actualColumnName);
		if (index != -1)
		{
			value = cursor.getString(cursor.getColumnIndexOrThrow(actualColumnName));
		}

		return value;
	}

	protected static Double getDoubleFromCursor(Cursor cursor, String columnName)
	{
		// Unlike the string reader, a missing column gives null.
		Double value = null;

		String actualColumnName = getActualColumnName(cursor, columnName);

		int index = CursorHelper.getColumnIndexIgnoreCase(cursor, actualColumnName);
		if (index != -1)
		{
			value = cursor.getDouble(cursor.getColumnIndexOrThrow(actualColumnName));
		}

		return value;
	}

	protected static Integer getIntFromCursor(Cursor cursor, String columnName)
	{
		Integer value = null;

		String actualColumnName = getActualColumnName(cursor, columnName);

		int index = CursorHelper.getColumnIndexIgnoreCase(cursor, actualColumnName);
		if (index != -1)
		{
			value = cursor.getInt(cursor.getColumnIndexOrThrow(actualColumnName));
		}
		return value;
	}

	protected static boolean getBooleanFromCursor(Cursor cursor, String columnName, boolean defaultValue)
	{
		boolean value = defaultValue;

		String actualColumnName = getActualColumnName(cursor, columnName);

		int index = CursorHelper.getColumnIndexIgnoreCase(cursor, actualColumnName);
		if (index != -1)
		{
			// Boolean.valueOf is true only for the text "true" in any case, so a stored "1" or a
			// NULL reads as false.
			value = Boolean.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(actualColumnName)));
		}
		return value;
	}

	public static String getNextNumber(Context context, Uri uri, String field, String currentEntityType, int minimum)
	{
		return getNextNumber(context, uri, field, currentEntityType, null, minimum);
	}

	public static String getNextNumber(Context context, Uri uri, String field, String currentEntityType, String filter, int minimum)
	{
		// Example: field Number, prefix DF, and rows DF00007 and DF00042. SUBSTR from character 3
		// strips two characters, CAST gives 7 and 42, and MAX gives 42, so with minimum 0 the
		// result is DF00043. Exactly two characters are stripped whatever the prefix length.
		String maxField = String.format("Max%s", field);
		// Get the maximum numeric portion of the field.
		// Don't include the leading 2 chars.
		String maxNumericExpression = String.format("MAX(CAST(SUBSTR(%1$s, 3, LENGTH(%1$s) - 2) AS NUMERIC))", field);
		String selectExpression = String.format("%s AS %s", maxNumericExpression, maxField);
		// get the maximum so far
		long newNumberValue;

		ContentResolver resolver = context.getContentResolver();

		// Narrows the query to rows whose field matches the prefix, combining the caller's filter
		// with FilterHelper's LIKE filter.
		filter = FilterHelper.combineFilters(filter, FilterHelper.getLikeFilter(field, currentEntityType, true));

		Cursor cursor = resolver.query(uri, new String[] { selectExpression }, filter, null, null);

		// Without a cursor still create a number - just start from the beginning.
		long maxNumberSoFar = 0L;
		// A null cursor or an empty result leaves 0, so the first number is minimum + 1; for
		// example, minimum 100 gives DF00101.
		if (cursor != null)
		{
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				maxNumberSoFar = (cursor.getLong(CursorHelper.getColumnIndexIgnoreCase(cursor, maxField)));
			}
			cursor.close();
		}

		long maxNumber = Math.max(maxNumberSoFar, minimum);

		// The minimum acts as a floor, and %05d pads to at least five digits: 43 prints as 00043,
		// while 123456 prints in full.
		newNumberValue = maxNumber + 1L;

		// Convert the number to a string.
		String newEntityNumber = String.format("%s%05d", currentEntityType, newNumberValue);

		return newEntityNumber;
	}

	public Long getRowId()
	{
		return rowId;
	}

	public final void setRowId(Long rowId)
	{
		this.rowId = rowId;
	}

	/**
	 * While the row id is unset this yields the text "_id=null".
	 */
	public final String getWhereClause()
	{
		return PRIMARY_KEY + "=" + getRowId();
	}

	public ContentValues getContentValues()
	{
		ContentValues values = new ContentValues();
		// _id is put even when the row id is null.
		values.put(PRIMARY_KEY, getRowId());
		return values;
	}

	protected void putNullableString(ContentValues values, String columnName, String value)
	{
		// A null value writes SQL NULL explicitly, so an update clears the column instead of
		// leaving it unchanged.
		if (value == null)
			values.putNull(columnName);
		else
			values.put(columnName, value);
	}

	protected void putStringOnlyIfNotEmpty(ContentValues values, String columnName, String value)
	{
		// A null or empty value leaves the key out, so an update keeps whatever is stored.
		if (!TextUtils.isEmpty(value))
			values.put(columnName, value);
	}

	protected void putNullableDate(ContentValues values, String columnName, Date date)
	{
		if (date == null)
			values.putNull(columnName);
		else
			putNullableString(values, columnName, DateFormatHelper.formatDate(date, "yyyy-MM-dd 00:00"));
	}

	protected void putNullableInt(ContentValues values, String columnName, Integer intValue)
	{
		// Numbers are stored as text, so 7 becomes "7" and 2.5 becomes "2.5".
		if (intValue == null)
			values.putNull(columnName);
		else
			putNullableString(values, columnName, String.valueOf(intValue));
	}

	protected void putNullableDouble(ContentValues values, String columnName, Double doubleValue)
	{
		if (doubleValue == null)
			values.putNull(columnName);
		else
			putNullableString(values, columnName, String.valueOf(doubleValue));
	}
}
