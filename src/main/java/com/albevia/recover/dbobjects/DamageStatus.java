/*
 * Maps a damage status record, with its Status text, Description and Sequence, to the local
 * DamageStatus table and the server Damage Status table through DbObject annotations. get loads a
 * row by numeric ID, and promptDeleteEntry shows the shared delete prompt for this class.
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
 * The singular and plural labels are both "Damage Status", and the local and server table names
 * differ only by a space.
 */
@DbTableInfo(labelSingular ="Damage Status",labelPlural="Damage Status",localTableName = DamageStatus.LOCAL_TABLE_NAME,serverTableName=DamageStatus.SERVER_TABLE_NAME,idColumnName="ID")
public class DamageStatus extends DbObject
{
	private static final long serialVersionUID = 1L;
	@DbColumnInfo(columnName = "Description", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Description")
	public String Description;
	@DbColumnInfo(columnName = "Status", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Status")
	public String Status;
	public static final String C_DESCRIPTION = "Description";
	public static final String C_STATUS = "Status";
	public static final String SERVER_TABLE_NAME = "Damage Status";
	public static final String LOCAL_TABLE_NAME = "DamageStatus";
	/**
	 * Each field's C_ constant matches its columnName and must change with it.
	 */
	@DbColumnInfo(columnName = "Sequence", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Sequence")
	public String Sequence;
	public static final String C_SEQUENCE = "Sequence";
	@DbColumnInfo(columnName = "ID", dataType = DbColumnInfo.DataTypeEnum.Text, label = "ID")
	public String ID;
	public static final String C_ID = "ID";

	public DamageStatus() 
	{
		super();
	}

	public DamageStatus(Cursor cursor) 
	{
		super(cursor);
	}

    /**
     * Returns whatever the base loader finds, cast to DamageStatus.
     */
    public static DamageStatus get(SQLiteDatabase db,Long id)
    {
        return (DamageStatus)DbObject.getObject(DamageStatus.class, db, id);
    }

    public static void promptDeleteEntry(Context context, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener okListener)
    {
        DbObject.promptDelete(context,DamageStatus.class,cancelListener,okListener);
    }

}
