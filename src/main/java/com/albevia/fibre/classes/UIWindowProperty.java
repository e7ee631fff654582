/*
 * Maps rows of the UIWindowProperty table (window name, property name, visibility flag and display
 * order) to objects and back, through the settings content provider. Static finders build a
 * selection and query the provider URI. They either return the raw Cursor, which the caller must
 * close, or read the first row into an object and close the cursor. Each instance holds every
 * column as a string plus the inherited row id. save inserts while the row id is unset and
 * otherwise updates by matching the Id column, so an object must come from a cursor or an earlier
 * save before it can update.
 */
package com.albevia.fibre.classes;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.albevia.common.helpers.CursorHelper;
import com.albevia.fibre.contentproviders.GenericContentProvider;
import com.albevia.fibre.contentproviders.SettingsContentProvider;
import com.albevia.fibre.helpers.FilterHelper;

import java.util.UUID;

public class UIWindowProperty extends ValueObject
{
	private static final long serialVersionUID = 3586686254312339712L;

	public static final String TABLE_NAME = "UIWindowProperty";
	public static final String C_DISPLAY_ORDER = "DisplayOrder";
	public static final String C_ID = "Id";
	public static final String C_IS_VISIBLE = "IsVisible";
	public static final String C_PROPERTY_NAME = "PropertyName";
	public static final String C_WINDOW_NAME = "WindowName";

	public String DisplayOrder;
	public String Id;
	public String IsVisible;
	public String PropertyName;
	public String WindowName;

	public UIWindowProperty()
	{
	}

	/**
	 * Reads each column by case-insensitive name, and the cursor must already sit on the wanted
	 * row. A column missing from the cursor comes back as an empty string, but a missing _id
	 * column throws, because it is read with getColumnIndexOrThrow.
	 */
	public UIWindowProperty(Cursor cursor)
	{
		setRowId(cursor.getLong(cursor.getColumnIndexOrThrow(PRIMARY_KEY)));

		DisplayOrder = getStringFromCursor(cursor, C_DISPLAY_ORDER);
		Id = getStringFromCursor(cursor, C_ID);
		IsVisible = getStringFromCursor(cursor, C_IS_VISIBLE);
		PropertyName = getStringFromCursor(cursor, C_PROPERTY_NAME);
		WindowName = getStringFromCursor(cursor, C_WINDOW_NAME);
	}

	/**
	 * Builds an unsaved object with a fresh random UUID as Id, visible ("1"), and the order as
	 * decimal text, so 3 becomes "3". Its row id stays null, so the first save takes the insert
	 * path.
	 */
	public static UIWindowProperty create(String windowName, String propertyName, int displayOrderAsInt)
	{
		UIWindowProperty uiWindowProperty = new UIWindowProperty();
		uiWindowProperty.Id = UUID.randomUUID().toString();
		uiWindowProperty.WindowName = windowName;
		uiWindowProperty.PropertyName = propertyName;
		uiWindowProperty.IsVisible = "1";
		uiWindowProperty.DisplayOrder = String.valueOf(displayOrderAsInt);
		return uiWindowProperty;
	}

	public static UIWindowProperty get(Context context, String windowName, String propertyName)
	{
		// The two placeholders are bound in order, window name then property name. Only the first
		// matching row is returned, or null when none match.
		String columnNames = String.format("%s = ? AND %s = ?", C_WINDOW_NAME, C_PROPERTY_NAME);
		return get(context, columnNames, new String[] { windowName, propertyName });
	}

	public static int getWindowPropertyCount(Context context, String windowName)
	{
		// The count goes through getCount below, so a missing cursor or missing row shows up as -1
		// rather than 0.
		String filter = FilterHelper.getEqualsFilter(C_WINDOW_NAME, windowName);

		return getCount(context, filter);
	}

	public static void deleteWindowProperties(Context context, String windowName)
	{
		// Removes every row for the window in one provider call. The number of deleted rows is not
		// passed back to the caller.
		String localSelection = String.format("%s = ?", C_WINDOW_NAME);
		String[] selectionArgs = new String[] { windowName };

		ContentResolver resolver = context.getContentResolver();
		resolver.delete(SettingsContentProvider.CONTENT_URI_UI_WINDOW_PROPERTY, localSelection, selectionArgs);
	}

	public static Cursor getWindowProperties(Context context, String windowName)
	{
		// Returns null without querying when windowName is null or empty. Otherwise the caller
		// owns the open cursor and must close it.
		return getAllByColumnValue(context, C_WINDOW_NAME, windowName);
	}

	public static int getCount(Context context, String where)
	{
		// The where text is used as-is with no bound arguments, and the single COUNT(*) column is
		// read by index 0. The result is -1 when the provider gives no cursor or no row, which
		// keeps "unknown" apart from a real count of 0.
		Cursor cursor = getAll(context, new String[] { "COUNT(*) AS RowCount" }, where, null);
		int count = -1;
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return count;
	}

	public static UIWindowProperty getFromCursor(Cursor cursor)
	{
		// Reads only the first row and leaves the cursor open. Returns null for a null or empty
		// cursor.
		UIWindowProperty t = null;
		if ((cursor != null) && (cursor.moveToFirst()))
		{
			t = new UIWindowProperty(cursor);
		}
		return t;
	}

	/**
	 * Closes the cursor even when the result is null, so callers must not use the cursor
	 * afterwards.
	 */
	public static UIWindowProperty getFromCursorAndClose(Cursor cursor)
	{
		UIWindowProperty newT = UIWindowProperty.getFromCursor(cursor);

		if (cursor != null)
			cursor.close();

		return newT;
	}

	/**
	 * Matches on the integer _id, so row id 42 is looked up as the text "42".
	 */
	public static UIWindowProperty get(Context context, long rowId)
	{
		return getByColumnValue(context, PRIMARY_KEY, String.valueOf(rowId));
	}

	/**
	 * Looks up by the UUID Id column, not by row id. Null or empty text returns null without
	 * running a query.
	 */
	public static UIWindowProperty get(Context context, String value)
	{
		if (TextUtils.isEmpty(value))
			return null;

		return getByColumnValue(context, getIdColumnName(), value);
	}

	public static UIWindowProperty get(Context context, String selection, String[] selectionArgs, String sortOrder)
	{
		Cursor cursor = context.getContentResolver().query(SettingsContentProvider.CONTENT_URI_UI_WINDOW_PROPERTY, null, selection, selectionArgs, sortOrder);
		return getFromCursorAndClose(cursor);
	}

	/**
	 * This is the only overload that takes a projection. Its where text has no bound arguments, so
	 * any values must already be in the text.
	 */
	public static Cursor getAll(Context context, String[] columnNames, String where, String sortOrder)
	{
		return context.getContentResolver().query(SettingsContentProvider.CONTENT_URI_UI_WINDOW_PROPERTY, columnNames, where, null, sortOrder);
	}

	public static Cursor getAll(Context context, String selection, String[] selectionArgs, String sortOrder)
	{
		return context.getContentResolver().query(SettingsContentProvider.CONTENT_URI_UI_WINDOW_PROPERTY, null, selection, selectionArgs, sortOrder);
	}

	/**
	 * Resolves to the (selection, sortOrder) overload with both null, which returns every row in
	 * the provider's default order.
	 */
	public static Cursor getAll(Context context)
	{
		return getAll(context, null, null);
	}

	public static Cursor getAll(Context context, String selection, String sortOrder)
	{
		return context.getContentResolver().query(SettingsContentProvider.CONTENT_URI_UI_WINDOW_PROPERTY, null, selection, null, sortOrder);
	}

	public static UIWindowProperty get(Context context, String selection, String[] selectionArgs)
	{
		Cursor cursor = context.getContentResolver().query(SettingsContentProvider.CONTENT_URI_UI_WINDOW_PROPERTY, null, selection, selectionArgs, null);
		return getFromCursorAndClose(cursor);
	}

	public static UIWindowProperty getByColumnValue(Context context, String columnName, String value)
	{
		// An empty value short-circuits to null. Otherwise the selection text and its single
		// argument come from GenericContentProvider for this table.
		if (TextUtils.isEmpty(value))
			return null;

		Cursor cursor = context.getContentResolver().query(SettingsContentProvider.CONTENT_URI_UI_WINDOW_PROPERTY, null, GenericContentProvider.selectionForColumn(TABLE_NAME, columnName), GenericContentProvider.selectionArgs(value), null);
		return getFromCursorAndClose(cursor);
	}

	public static Cursor getAllByColumnValue(Context context, String columnName, String value)
	{
		return getAllByColumnValue(context, columnName, value, null);
	}

	public static Cursor getAllByColumnValue(Context context, String columnName, String value, String orderBy)
	{
		if (TextUtils.isEmpty(value))
			return null;

		return context.getContentResolver().query(SettingsContentProvider.CONTENT_URI_UI_WINDOW_PROPERTY, null, GenericContentProvider.selectionForColumn(TABLE_NAME, columnName), GenericContentProvider.selectionArgs(value), orderBy);
	}

	public static String[] getColumnNames()
	{
		// copy walks this list; _id is not in it, so copies start without a row id.
		return new String[] { C_DISPLAY_ORDER, C_ID, C_IS_VISIBLE, C_PROPERTY_NAME, C_WINDOW_NAME };
	}

	public static UIWindowProperty copy(UIWindowProperty oldObj)
	{
		// Copies column by column through getValue and setValue. The result has the same Id but a
		// null row id, so saving it takes the insert path.
		UIWindowProperty newT = new UIWindowProperty();
		for (String column : UIWindowProperty.getColumnNames())
			newT.setValue(column, oldObj.getValue(column));
		return newT;
	}

	public static boolean tableExists(Context context)
	{
		String column = "tbl_name";
		String selection = String.format("%s = ?", column);
		String[] selectionArgs = new String[] { TABLE_NAME };
		boolean columnExists = false;

		// Looks in the sqlite master listing for a row whose tbl_name equals the table name. Any
		// row means the table exists, and a null cursor counts as missing.
		Cursor cursor = context.getContentResolver().query(SettingsContentProvider.CONTENT_URI_SQLITE_MASTER, new String[] { column }, selection, selectionArgs, null);
		if (cursor != null)
		{
			columnExists = cursor.moveToFirst();

			cursor.close();
		}

		return columnExists;
	}

	public static boolean columnExists(Context context, String columnName)
	{
		// The always-false "1 = 2" filter returns no rows but the cursor still carries the full
		// column list. The name is then matched ignoring case.
		Cursor cursor = context.getContentResolver().query(SettingsContentProvider.CONTENT_URI_UI_WINDOW_PROPERTY, null, "1 = 2", null, null);

		boolean columnExists = false;

		if (cursor != null)
		{
			columnExists = (CursorHelper.getColumnIndexIgnoreCase(cursor, columnName) != -1);

			cursor.close();
		}

		return columnExists;
	}

	@Override
	public UIWindowProperty clone()
	{
		// A field-by-field copy that, like copy, leaves the row id unset.
		UIWindowProperty newT = new UIWindowProperty();

		newT.DisplayOrder = DisplayOrder;
		newT.Id = Id;
		newT.IsVisible = IsVisible;
		newT.PropertyName = PropertyName;
		newT.WindowName = WindowName;

		return newT;
	}

	public void setValue(String columnName, Object value)
	{
		// Names match ignoring case, so "windowname" sets WindowName; an unknown name is ignored.
		// Values are stored through toString, so an Integer 5 becomes "5".
		if (columnName.equalsIgnoreCase(C_DISPLAY_ORDER))
			DisplayOrder = value.toString();
		else if (columnName.equalsIgnoreCase(C_ID))
			Id = value.toString();
		else if (columnName.equalsIgnoreCase(C_IS_VISIBLE))
			IsVisible = value.toString();
		else if (columnName.equalsIgnoreCase(C_PROPERTY_NAME))
			PropertyName = value.toString();
		else if (columnName.equalsIgnoreCase(C_WINDOW_NAME))
			WindowName = value.toString();
	}

	public String getValue(String columnName)
	{
		// An unknown column returns null, the same result as an unset field.
		if (columnName.equalsIgnoreCase(C_DISPLAY_ORDER))
			return DisplayOrder;
		else if (columnName.equalsIgnoreCase(C_ID))
			return Id;
		else if (columnName.equalsIgnoreCase(C_IS_VISIBLE))
			return IsVisible;
		else if (columnName.equalsIgnoreCase(C_PROPERTY_NAME))
			return PropertyName;
		else if (columnName.equalsIgnoreCase(C_WINDOW_NAME))
			return WindowName;

		return null;
	}

	@Override
	public ContentValues getContentValues()
	{
		// Starts from the base values, which already hold _id, then adds each column. Null fields
		// are written as SQL NULL rather than left out.
		ContentValues retValue = super.getContentValues();
		putNullableString(retValue, C_DISPLAY_ORDER, DisplayOrder);
		putNullableString(retValue, C_ID, Id);
		putNullableString(retValue, C_IS_VISIBLE, IsVisible);
		putNullableString(retValue, C_PROPERTY_NAME, PropertyName);
		putNullableString(retValue, C_WINDOW_NAME, WindowName);
		return retValue;
	}

	public void delete(Context context)
	{
		ContentResolver resolver = context.getContentResolver();
		String localSelection = String.format("%s = ?", getIdColumnName());
		// Deletes by the Id column bound to this object's Id; the row id is not used.
		resolver.delete(SettingsContentProvider.CONTENT_URI_UI_WINDOW_PROPERTY, localSelection, new String[] { getValue(getIdColumnName()) });
	}

	public void save(Context context)
	{
		ContentResolver resolver = context.getContentResolver();
		if (getRowId() == null)
		{
			// Insert a new record and keep the row id the provider assigned.
			Uri newUri = resolver.insert(SettingsContentProvider.CONTENT_URI_UI_WINDOW_PROPERTY, getContentValues());

			// The provider's returned URI ends in the new row id, so a last segment "42" sets row
			// id 42. Without it, a later save would insert again instead of updating.
			setRowId(Long.parseLong(newUri.getLastPathSegment()));
		}
		else
		{
			// The update matches by the Id column rather than _id, using the selection text built
			// by GenericContentProvider.
			resolver.update(SettingsContentProvider.CONTENT_URI_UI_WINDOW_PROPERTY, getContentValues(), GenericContentProvider.selectionForId(TABLE_NAME, getIdColumnName()), GenericContentProvider.selectionArgs(getValue(getIdColumnName())));
		}
	}

	public static String getCreateTableSql()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE [" + TABLE_NAME + "] (");
		// _id autoincrements as the real key, and Id is UNIQUE text. IsVisible defaults to 1 only
		// for an insert that leaves that column out.
		sb.append("[" + PRIMARY_KEY + "] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		sb.append("[" + C_ID + "] TEXT  UNIQUE NULL, ");
		sb.append("[" + C_WINDOW_NAME + "] TEXT  NULL, ");
		sb.append("[" + C_PROPERTY_NAME + "] TEXT  NULL, ");
		sb.append("[" + C_IS_VISIBLE + "] INTEGER DEFAULT '1' NULL, ");
		sb.append("[" + C_DISPLAY_ORDER + "] INTEGER  NULL)");

		return sb.toString();
	}

	public static String getIdColumnName()
	{
		// The single place that names the lookup column used by get, delete and save.
		return C_ID;
	}
}
