/*
 * Maps rows of the local "Resources" table onto public fields of a DbObject subclass, one field
 * per column, with each column's name kept both in a C_ constant and in its DbColumnInfo
 * annotation. The static helpers hold no logic of their own: each passes Resource.class to a
 * DbObject routine and casts the result back. Lookups, table-name resolution and the delete prompt
 * therefore all go through the shared base class.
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

import java.util.Date;

@DbTableInfo(idColumnName = "", labelSingular = "Resource", labelPlural = "Resources", localTableName = "Resources", serverTableName = "Resources")
public class Resource extends DbObject
{
	private static final long serialVersionUID = 1L;

	// Local database table name.
	public static final String LOCAL_TABLE_NAME = "Resources";

	/**
	 * Each C_ constant repeats the columnName literal of the annotation below it rather than being
	 * referenced by it, so renaming a column means changing both strings.
	 */
	public static final String C_ID = "ID";
	@DbColumnInfo(columnName = "ID", label = "ID", dataType = DataTypeEnum.Text)
	public String ID;

	public static final String C_DESCRIPTION = "Description";
	@DbColumnInfo(columnName = "Description", label = "Description", dataType = DataTypeEnum.Text)
	public String Description;

	public static final String C_RATE = "Rate";
	/**
	 * Boxed Double rather than double, so the field can hold null as well as a rate.
	 */
	@DbColumnInfo(columnName = "Rate", label = "Rate", dataType = DataTypeEnum.Double)
	public Double Rate;

	public static final String C_UNITOF_MEASURE = "UnitofMeasure";
	@DbColumnInfo(columnName = "UnitofMeasure", label = "Unit of Measure", dataType = DataTypeEnum.Text)
	public String UnitofMeasure;

	public static final String C_INTERNALOR_CONTRACT = "InternalorContract";
	@DbColumnInfo(columnName = "InternalorContract", label = "Internal or Contract", dataType = DataTypeEnum.Text)
	public String InternalorContract;

	public static final String C_RESOURCE = "Resource";
	@DbColumnInfo(columnName = "Resource", label = "Resource", dataType = DataTypeEnum.Text)
	public String Resource;

	public static final String C_CREATED_ON = "CreatedOn";
	/**
	 * DateTime columns are mapped to java.util.Date fields.
	 */
	@DbColumnInfo(columnName = "CreatedOn", label = "CreatedOn", dataType = DataTypeEnum.DateTime)
	public Date CreatedOn;

	public static final String C_CREATED_BY = "CreatedBy";
	@DbColumnInfo(columnName = "CreatedBy", label = "CreatedBy", dataType = DataTypeEnum.Text)
	public String CreatedBy;

	public static final String C_MODIFIED_ON = "ModifiedOn";
	@DbColumnInfo(columnName = "ModifiedOn", label = "ModifiedOn", dataType = DataTypeEnum.DateTime)
	public Date ModifiedOn;

	public static final String C_MODIFIED_BY = "ModifiedBy";
	@DbColumnInfo(columnName = "ModifiedBy", label = "ModifiedBy", dataType = DataTypeEnum.Text)
	public String ModifiedBy;

	public static final String C_RESOURCE_TYPE = "ResourceType";
	@DbColumnInfo(columnName = "ResourceType", label = "Resource Type", dataType = DataTypeEnum.Text)
	public String ResourceType;

	public static final String C_SITE_NAME = "SiteName";
	@DbColumnInfo(columnName = "SiteName", label = "SiteName", dataType = DataTypeEnum.Text)
	public String SiteName;

	public Resource()
	{

	}

	/**
	 * Fills the fields from the cursor through the base class without moving it; callers position
	 * the cursor first, as UserSetting.getBySettingName does with moveToFirst.
	 */
	public Resource(Cursor cursor)
	{
		super(cursor);
	}

	public static Resource get(SQLiteDatabase db, Long lID)
	{
		// Unboxing with longValue throws NullPointerException when lID is null, before any query
		// runs.
		return (Resource) DbObject.getObject(Resource.class, db, lID.longValue());
	}

	public static Resource get(SQLiteDatabase db, String ID)
	{
		// Looks up by the ID column (C_ID).
		return (Resource) getObject(Resource.class, db, C_ID, ID);
	}

	/**
	 * columnName is used exactly as given, so passing one of the C_ constants keeps it matched to
	 * a real column.
	 */
	public static Resource getByColumnValue(SQLiteDatabase db, String columnName, String columnVal)
	{
		return (Resource) getObject(Resource.class, db, columnName, columnVal);
	}

	public static String getObjectTableName()
	{
		return getTableName(Resource.class);
	}

	/**
	 * Hands this class and both listeners to DbObject.promptDelete; the listeners handle the
	 * dialog's positive and negative buttons.
	 */
	public static void promptDeleteEntry(Context context, OnClickListener positiveClick, OnClickListener negativeClick)
	{
		DbObject.promptDelete(context, Resource.class, positiveClick, negativeClick);
	}
}
