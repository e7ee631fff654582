/*
 * Maps the local "WorkTeams" table, "Work Teams" on the server, onto public fields of a DbObject
 * subclass. Column names live in C_ constants and display labels in L_ constants, while the
 * annotations take their columnName from C_ and repeat the label literals. Static helpers pass
 * WorkTeam.class to DbObject for lookups, table-name resolution and the delete prompt, and a
 * settings-based constructor also forwards to DbObject.
 */
package com.albevia.recover.dbobjects;

import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.DbColumnInfo;
import com.albevia.fibre.dbobjects.DbColumnInfo.DataTypeEnum;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.DbTableInfo;

import java.util.Date;

@DbTableInfo(idColumnName = WorkTeam.ID_COLUMN_NAME, labelSingular = "Work Team", labelPlural = "Work Teams", localTableName = "WorkTeams", serverTableName = "Work Teams")
public class WorkTeam extends DbObject
{
	private static final long serialVersionUID = 1L;

	public static final String C_ID = "ID";
	public static final String C_SITE_NAME = "SiteName";
	public static final String C_DESCRIPTION = "Description";
	public static final String C_WORK_TEAM = "WorkTeam";
	public static final String C_CREATED_ON = "CreatedOn";
	public static final String C_CREATED_BY = "CreatedBy";
	public static final String C_MODIFIED_ON = "ModifiedOn";
	public static final String C_MODIFIED_BY = "ModifiedBy";

	/**
	 * Display labels, which can differ from column names: L_WORK_TEAM has a space where
	 * C_WORK_TEAM does not.
	 */
	public static final String L_ID = "ID";
	public static final String L_SITE_NAME = "SiteName";
	public static final String L_DESCRIPTION = "Description";
	public static final String L_WORK_TEAM = "Work Team";
	public static final String L_CREATED_ON = "CreatedOn";
	public static final String L_CREATED_BY = "CreatedBy";
	public static final String L_MODIFIED_ON = "ModifiedOn";
	public static final String L_MODIFIED_BY = "ModifiedBy";

	/**
	 * ID_COLUMN_NAME feeds both the class annotation's idColumnName and the string lookup below,
	 * so changing it changes both.
	 */
	public final static String ID_COLUMN_NAME = "ID";
	public final static String LABEL_SINGLE = "Work Team";
	public final static String LABEL_PLURAL = "Work Teams";
	public final static String LOCAL_TABLE_NAME = "WorkTeams";
	public final static String SERVER_TABLE_NAME = "Work Teams";

	@DbColumnInfo(label = "ID", dataType = DataTypeEnum.Text, columnName = C_ID)
	public String ID;

	@DbColumnInfo(label = "SiteName", dataType = DataTypeEnum.Text, columnName = C_SITE_NAME)
	public String SiteName;

	@DbColumnInfo(label = "Description", dataType = DataTypeEnum.Text, columnName = C_DESCRIPTION)
	public String Description;

	@DbColumnInfo(label = "Work Team", dataType = DataTypeEnum.Text, columnName = C_WORK_TEAM)
	public String WorkTeam;

	@DbColumnInfo(label = "CreatedOn", dataType = DataTypeEnum.DateTime, columnName = C_CREATED_ON)
	public Date CreatedOn;

	@DbColumnInfo(label = "CreatedBy", dataType = DataTypeEnum.Text, columnName = C_CREATED_BY)
	public String CreatedBy;

	@DbColumnInfo(label = "ModifiedOn", dataType = DataTypeEnum.DateTime, columnName = C_MODIFIED_ON)
	public Date ModifiedOn;

	@DbColumnInfo(label = "ModifiedBy", dataType = DataTypeEnum.Text, columnName = C_MODIFIED_BY)
	public String ModifiedBy;

	public WorkTeam()
	{

	}

	/**
	 * Reads field values from the cursor through DbObject without moving it.
	 */
	public WorkTeam(Cursor cursor)
	{
		super(cursor);
	}

	/**
	 * Accepts any FibreSettings subtype and passes it to the DbObject constructor unchanged.
	 */
	public <S extends FibreSettings> WorkTeam(S settings)
	{
		super(settings);
	}

	public static WorkTeam get(SQLiteDatabase db, Long lID)
	{
		// A null lID throws NullPointerException when unboxed.
		return (WorkTeam) DbObject.getObject(WorkTeam.class, db, lID.longValue());
	}

	public static WorkTeam get(SQLiteDatabase db, String sID)
	{
		// Matches sID against ID_COLUMN_NAME, which holds the same "ID" as C_ID.
		return (WorkTeam) getObject(WorkTeam.class, db, ID_COLUMN_NAME, sID);
	}

	public static WorkTeam getByColumnValue(SQLiteDatabase db, String columnName, String columnVal)
	{
		// columnName is passed to DbObject unchanged; the C_ constants give valid names.
		return (WorkTeam) getObject(WorkTeam.class, db, columnName, columnVal);
	}

	public static String getObjectTableName()
	{
		return getTableName(WorkTeam.class);
	}

	public static void promptDeleteEntry(Context context, OnClickListener positiveClick, OnClickListener negativeClick)
	{
		// Both listeners are forwarded unchanged to DbObject.promptDelete together with this
		// class.
		DbObject.promptDelete(context, WorkTeam.class, positiveClick, negativeClick);
	}
}
