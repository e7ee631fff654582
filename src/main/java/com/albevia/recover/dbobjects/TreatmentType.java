/*
 * Maps the local "TreatmentTypes" table, named "Treatment Types" on the server, onto public fields
 * of a DbObject subclass, with column names held once in C_ constants that the annotations
 * reference. Lookup by numeric id, by the text ID column or by any named column, table-name
 * resolution and the delete prompt each pass TreatmentType.class to a DbObject routine and cast
 * the result back.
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

@DbTableInfo(idColumnName = "ID", labelSingular = "Treatment Type", labelPlural = "Treatment Types", localTableName = "TreatmentTypes", serverTableName = "Treatment Types")
public class TreatmentType extends DbObject
{
	private static final long serialVersionUID = 1L;

	public static final String LOCAL_TABLE_NAME = "TreatmentTypes";

	public static final String SERVER_TABLE_NAME = "Treatment Types";

	public static final String C_ID = "ID";
	@DbColumnInfo(columnName = C_ID, label = "ID", dataType = DataTypeEnum.Text)
	public String ID;

	public static final String C_SITE_NAME = "SiteName";
	@DbColumnInfo(columnName = C_SITE_NAME, label = "SiteName", dataType = DataTypeEnum.Text)
	public String SiteName;

	public static final String C_DESCRIPTION = "Description";
	@DbColumnInfo(columnName = C_DESCRIPTION, label = "Description", dataType = DataTypeEnum.Text)
	public String Description;

	public static final String C_RATE = "Rate";
	/**
	 * Boxed Double, so an entry can hold null instead of a numeric rate.
	 */
	@DbColumnInfo(columnName = C_RATE, label = "Rate", dataType = DataTypeEnum.Double)
	public Double Rate;

	public static final String C_UNITOF_MEASURE = "UnitofMeasure";
	@DbColumnInfo(columnName = C_UNITOF_MEASURE, label = "Unit of Measure", dataType = DataTypeEnum.Text)
	public String UnitofMeasure;

	public static final String C_TREATMENT_TYPE = "TreatmentType";
	@DbColumnInfo(columnName = C_TREATMENT_TYPE, label = "Treatment Type", dataType = DataTypeEnum.Text)
	public String TreatmentType;

	public static final String C_CREATED_ON = "CreatedOn";
	@DbColumnInfo(columnName = C_CREATED_ON, label = "CreatedOn", dataType = DataTypeEnum.DateTime)
	public Date CreatedOn;

	public static final String C_CREATED_BY = "CreatedBy";
	@DbColumnInfo(columnName = C_CREATED_BY, label = "CreatedBy", dataType = DataTypeEnum.Text)
	public String CreatedBy;

	public static final String C_MODIFIED_ON = "ModifiedOn";
	@DbColumnInfo(columnName = C_MODIFIED_ON, label = "ModifiedOn", dataType = DataTypeEnum.DateTime)
	public Date ModifiedOn;

	public static final String C_MODIFIED_BY = "ModifiedBy";
	@DbColumnInfo(columnName = C_MODIFIED_BY, label = "ModifiedBy", dataType = DataTypeEnum.Text)
	public String ModifiedBy;

	public TreatmentType()
	{

	}

	public TreatmentType(Cursor cursor)
	{
		// Reads through DbObject from wherever the cursor currently points; this constructor does
		// not move the cursor itself.
		super(cursor);

	}

	public static TreatmentType get(SQLiteDatabase db, Long lID)
	{
		// lID is unboxed here, so a null id throws NullPointerException.
		return (TreatmentType) getObject(TreatmentType.class, db, lID.longValue());
	}

	public static TreatmentType get(SQLiteDatabase db, String sID)
	{
		// Unlike get(db, Long), this matches the string against the ID column named by C_ID.
		return (TreatmentType) getObject(TreatmentType.class, db, C_ID, sID);
	}

	public static TreatmentType getByColumnValue(SQLiteDatabase db, String columnName, String columnVal)
	{
		// columnName goes to DbObject unchanged, so it should be one of the C_ constants above if
		// it is to name an existing column.
		return (TreatmentType) getObject(TreatmentType.class, db, columnName, columnVal);
	}

	public static String getObjectTableName()
	{
		// The name is resolved by DbObject for TreatmentType.class rather than read from
		// LOCAL_TABLE_NAME.
		return getTableName(TreatmentType.class);
	}

	public static void promptDeleteEntry(Context context, OnClickListener positiveClick, OnClickListener negativeClick)
	{
		// Forwards both listeners unchanged to DbObject.promptDelete.
		DbObject.promptDelete(context, TreatmentType.class, positiveClick, negativeClick);
	}
}
