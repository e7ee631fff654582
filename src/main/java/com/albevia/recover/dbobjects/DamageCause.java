/*
 * Maps a damage cause record, holding only an ID and its Cause text, to the local DamageCauses
 * table and the server Damage Causes table through DbObject annotations. get loads a row by
 * numeric ID, and promptDeleteEntry shows the shared delete prompt for this class.
 */
package com.albevia.recover.dbobjects;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.albevia.fibre.dbobjects.DbColumnInfo;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.DbTableInfo;

/**
 * idColumnName is the literal "ID" here rather than C_ID, so the two must change together.
 */
@DbTableInfo(labelSingular ="Damage Cause",labelPlural="Damage Causes",localTableName = DamageCause.LOCAL_TABLE_NAME,serverTableName=DamageCause.SERVER_TABLE_NAME,idColumnName="ID")
public class DamageCause extends DbObject
{
	private static final long serialVersionUID = 1L;
	@DbColumnInfo(columnName = "Cause", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Cause")
	public String Cause;
	/**
	 * Must stay equal to the columnName in the Cause annotation above it.
	 */
	public static final String C_CAUSE = "Cause";
	public static final String SERVER_TABLE_NAME = "Damage Causes";
	public static final String LOCAL_TABLE_NAME = "DamageCauses";
	@DbColumnInfo(columnName = "ID", dataType = DbColumnInfo.DataTypeEnum.Text, label = "ID")
	public String ID;
	public static final String C_ID = "ID";

	public DamageCause() 
	{
		super();
	}

	public DamageCause(Cursor cursor) 
	{
		super(cursor);
	}

    public static DamageCause get(SQLiteDatabase db,Long id)
    {
        return (DamageCause)DbObject.getObject(DamageCause.class, db, id);
    }

    public static void promptDeleteEntry(Context context, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener okListener)
    {
        DbObject.promptDelete(context,DamageCause.class,cancelListener,okListener);
    }

}
