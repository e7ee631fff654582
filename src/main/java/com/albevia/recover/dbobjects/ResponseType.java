/*
 * Maps the local "ResponseTypes" table, known on the server as "Response Types", onto three text
 * fields of a DbObject subclass. Lookup by numeric id and the delete prompt are both delegated to
 * DbObject.
 */
package com.albevia.recover.dbobjects;

import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.albevia.fibre.dbobjects.DbColumnInfo;
import com.albevia.fibre.dbobjects.DbColumnInfo.DataTypeEnum;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.DbTableInfo;

@DbTableInfo(idColumnName = "ID", labelSingular = "Response Type", labelPlural = "Response Types", localTableName = "ResponseTypes", serverTableName = "Response Types")
public class ResponseType extends DbObject
{
	private static final long serialVersionUID = 1L;

	public static final String LOCAL_TABLE_NAME = "ResponseTypes";

	public static final String SERVER_TABLE_NAME = "Response Types";

	public static final String C_ID = "ID";
	/**
	 * The annotations reference the C_ constants instead of repeating literals, so changing a
	 * constant also changes the mapped column.
	 */
	@DbColumnInfo(columnName = C_ID, label = "ID", dataType = DataTypeEnum.Text)
	public String ID;

	public static final String C_DESCRIPTION = "Description";
	@DbColumnInfo(columnName = C_DESCRIPTION, label = "Description", dataType = DataTypeEnum.Text)
	public String Description;

	public static final String C_RESPONSE_TYPE = "ResponseType";
	@DbColumnInfo(columnName = C_RESPONSE_TYPE, label = "Response Type", dataType = DataTypeEnum.Text)
	public String ResponseType;

	public ResponseType()
	{

	}

	public ResponseType(Cursor cursor)
	{
		// Field values come from the cursor through DbObject; the cursor is not moved here.
		super(cursor);

	}

	public static ResponseType get(SQLiteDatabase db, Long lID)
	{
		// Throws NullPointerException when lID is null, since longValue unboxes it before
		// DbObject.getObject is reached.
		return (ResponseType) DbObject.getObject(ResponseType.class, db, lID.longValue());
	}

	public static void promptDeleteEntry(Context context, OnClickListener positiveClick, OnClickListener negativeClick)
	{
		DbObject.promptDelete(context, ResponseType.class, positiveClick, negativeClick);
	}
}
