/*
 * Maps one row of the UserSettings table, a setting value keyed by setting name, site name and
 * user name, and moves it through content-provider URIs. create builds an unsaved row scoped to
 * the current publication's site and the signed-in user, getBySettingName finds an existing row,
 * and save inserts or updates it. Reads go through a Cursor whose first row is copied into the
 * fields, and writes go through getContentValues. setValue and getValue match column names without
 * regard to case.
 */
package com.albevia.fibre.valueobjects;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.albevia.common.helpers.CursorHelper;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.ValueObject;
import com.albevia.fibre.contentproviders.GenericContentProvider;
import com.albevia.fibre.contentproviders.GenericLookupContentProvider;

import java.util.UUID;

public class UserSettings extends ValueObject {

	public final static String TABLE_NAME = "UserSettings";
	
	public final static String C_ID = "ID";
	public final static String C_SETTING_NAME = "SettingName";
	public final static String C_SETTING_VALUE = "SettingValue";
	public final static String C_SITE_NAME = "SiteName";
	public final static String C_USER_NAME = "UserName";
	private final static long serialVersionUID = 5503942466772575723L;

	public String ID;
	public String SettingName;
	public String SettingValue;
	public String SiteName;
	public String UserName;

	public UserSettings() {
	}
	
	/**
	 * The cursor must already sit on a row and must have an _id column, or getColumnIndexOrThrow
	 * throws; that _id becomes the row id that save uses to choose update over insert.
	 */
	public UserSettings(Cursor cursor) {
		this.setRowId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
		
		this.ID = getStringFromCursor(cursor, UserSettings.C_ID);
		this.SettingName = getStringFromCursor(cursor, UserSettings.C_SETTING_NAME);
		this.SettingValue = getStringFromCursor(cursor, UserSettings.C_SETTING_VALUE);
		this.SiteName = getStringFromCursor(cursor, UserSettings.C_SITE_NAME);
		this.UserName = getStringFromCursor(cursor, UserSettings.C_USER_NAME);	
	}
	
	
	/**
	 * The ID is a fresh random UUID and SettingValue stays null until it is set; no row id is set
	 * here, unlike in the Cursor constructor.
	 */
	public static UserSettings create(FibreSettings settings, String settingName) {
		String siteName = settings.getCurrentPublication().siteName;
		String userName = settings.getUsername();

		UserSettings userSettings = new UserSettings();
		userSettings.ID = UUID.randomUUID().toString();
		userSettings.SettingName = settingName;
		userSettings.SiteName = siteName;
		userSettings.UserName = userName;

		return userSettings;
	}
	
	/**
	 * Returns null when the table is missing or no row matches; with several matches only the
	 * first row returned is used.
	 */
	public static UserSettings getBySettingName(FibreSettings settings, Uri uri, Context context, String settingName) {
		if (tableExists(context, uri) == false) {
			return null;
		}

		String siteName = settings.getCurrentPublication().siteName;
		String userName = settings.getUsername();

		String selection = String.format("%s = ? AND %s = ? AND %s = ?", UserSettings.C_SETTING_NAME, UserSettings.C_SITE_NAME, UserSettings.C_USER_NAME);
		String[] selectionArgs = {settingName, siteName, userName};

		UserSettings userSettings = UserSettings.get(context, uri, selection, selectionArgs);
		return userSettings;
	}
	
	/**
	 * The table and the value and text columns travel as query parameters for
	 * GenericLookupContentProvider; selection is passed with no arguments, so any values must be
	 * written into it.
	 */
	public static Cursor getLookup(Context context, String columnName, String columnText, String selection, String[] projection) {

		Uri.Builder builder = GenericLookupContentProvider.CONTENT_URI.buildUpon();
		builder.appendQueryParameter("TableName", UserSettings.TABLE_NAME);
		builder.appendQueryParameter("ColumnName", columnName);
		builder.appendQueryParameter("ColumnText", columnText);

		Cursor cursor = context.getContentResolver().query(builder.build(), projection, selection, null, null);
		return cursor;
	}
	
	/**
	 * Reads only the first row and leaves the cursor open; returns null for a null or empty
	 * cursor.
	 */
	public static UserSettings getFromCursor(Cursor cursor) {
		UserSettings userSettings = null;

		if (cursor != null) {
			if (cursor.moveToFirst()) {				
				userSettings = new UserSettings(cursor);
			}
		}

		return userSettings;
	}

	public static UserSettings getFromCursorAndClose(Cursor cursor) {
		UserSettings userSettings = UserSettings.getFromCursor(cursor);
		if (cursor != null) {
			cursor.close();
		}

		return userSettings;
	}
	
	public static UserSettings get(Context context, Uri rootUri, String selection, String[] selectionArgs) {
		Cursor cursor = context.getContentResolver().query(rootUri, null, selection, selectionArgs, null);
		return UserSettings.getFromCursorAndClose(cursor);
	}
	
	public static String getIdColumnName() { return UserSettings.C_ID; }
	
	public static String[] getColumnNames() {
		return new String[]{
				UserSettings.C_ID, UserSettings.C_SETTING_NAME, UserSettings.C_SETTING_VALUE, UserSettings.C_SITE_NAME, UserSettings.C_USER_NAME
		};
	}
	
	/**
	 * Goes through setValue, so null columns in the source become empty strings in the copy; the
	 * row id is not among the listed columns and is not copied.
	 */
	public static UserSettings copy(UserSettings value) {
		UserSettings copy= new UserSettings();	
		for(String columnName : UserSettings.getColumnNames()) {
			copy.setValue(columnName, value.getValue(columnName));					
		}
		return copy;	
	}
	
	/**
	 * Queries the given URI for a row whose tbl_name equals UserSettings; any returned row counts
	 * as the table being present.
	 */
	public static boolean tableExists(Context context, Uri rootUri) {
		String[] projection = new String[]{ "tbl_name" };
		String selection = String.format("%s = ?", "tbl_name");
		String[] selectionArgs = new String[]{ UserSettings.TABLE_NAME };

		Cursor cursor = context.getContentResolver().query(rootUri, projection, selection, selectionArgs, null);
		boolean tableExists = false;
		if (cursor != null) {
			tableExists = cursor.moveToFirst();
			cursor.close();
		}

		return tableExists;
	}


	/**
	 * Name matching is case-insensitive, and a null cursor counts as the column being absent.
	 */
	public static boolean columnExists(Context context, Uri rootUri, String name) {
		// a query that matches no rows, used only to read the column names
		String selection = "1 = 2";
		Cursor cursor = context.getContentResolver().query(rootUri, null, selection, null, null);

		boolean columnExists = false;
		if (cursor != null) {
			int columnIndex = CursorHelper.getColumnIndexIgnoreCase(cursor, name);
			columnExists = columnIndex != -1;
			cursor.close();
		}

		return columnExists;
	}
	
	
	/**
	 * Copies the five columns unchanged, nulls included, but not the row id set through setRowId.
	 */
	@Override
	public UserSettings clone() {
		UserSettings clone = new UserSettings();
		
		clone.ID = this.ID;
		clone.SettingName = this.SettingName;
		clone.SettingValue = this.SettingValue;
		clone.SiteName = this.SiteName;
		clone.UserName = this.UserName;
						
		return clone;
	}

	/**
	 * Unknown names are ignored, and null becomes an empty string, e.g. setValue("sitename", null)
	 * sets SiteName to "".
	 */
	public void setValue(String name, Object value) {
		if (value == null) {
			value = "";
		}

		if (name.equalsIgnoreCase("ID")) {
			this.ID = value.toString();
		}
		else if (name.equalsIgnoreCase("SettingName")) {
			this.SettingName = value.toString();
		}
		else if (name.equalsIgnoreCase("SettingValue")) {
			this.SettingValue = value.toString();
		}
		else if (name.equalsIgnoreCase("SiteName")) {
			this.SiteName = value.toString();
		}
		else if (name.equalsIgnoreCase("UserName")) {
			this.UserName = value.toString();		
		}
	}

	/**
	 * Returns null for a name that matches none of the five columns, so a null result can mean
	 * either an unknown name or an unset field.
	 */
	public String getValue(String name) {
		if (name.equalsIgnoreCase("ID")) {
			return this.ID;
		}
		else if (name.equalsIgnoreCase("SettingName")) {
			return this.SettingName;
		}
		else if (name.equalsIgnoreCase("SettingValue")) {
			return this.SettingValue;
		}
		else if (name.equalsIgnoreCase("SiteName")) {
			return this.SiteName;
		}
		else if (name.equalsIgnoreCase("UserName")) {
			return this.UserName;		
		}
		else {
			return null;
		}
	}
	
	/**
	 * Adds the five columns to the values supplied by the ValueObject base.
	 */
	@Override
	public ContentValues getContentValues() {
		ContentValues values = super.getContentValues();

		putNullableString(values, "ID", this.ID);
		putNullableString(values, "SettingName", this.SettingName);
		putNullableString(values, "SettingValue", this.SettingValue);
		putNullableString(values, "SiteName", this.SiteName);
		putNullableString(values, "UserName", this.UserName);

		return values;
	}
	
	/**
	 * With no row id the row is inserted and its id is parsed from the last segment of the
	 * returned URI, e.g. a URI ending in /17 gives 17, and a non-numeric segment throws
	 * NumberFormatException. Otherwise the update matches on the ID column, not on the row id.
	 */
	public void save(Context context, Uri uri) {
		ContentResolver resolver = context.getContentResolver();

		if (this.getRowId() == null) {
			ContentValues values = this.getContentValues();
			Uri newUri = resolver.insert(uri, values);
			long rowId = Long.parseLong(newUri.getLastPathSegment());
			this.setRowId(rowId);
		}
		else {
			ContentValues values = this.getContentValues();
			resolver.update(
					uri,
					values,
					GenericContentProvider.selectionForId(UserSettings.TABLE_NAME, UserSettings.getIdColumnName()),
					GenericContentProvider.selectionArgs(this.ID));
		}
	}

}
