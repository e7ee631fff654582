/*
 * Maps an asset type record, holding its ID, Description and AssetType text, to the local
 * AssetTypes table and the server Asset Types table. The annotations tell the DbObject base class
 * which columns to read and write. The static helpers load a row by numeric ID and show the shared
 * delete prompt for this class.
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
 * Local and server table names differ by a space, so each use must pick the matching constant.
 */
@DbTableInfo(labelSingular ="Asset Type",labelPlural="Asset Types",localTableName = AssetType.LOCAL_TABLE_NAME,serverTableName=AssetType.SERVER_TABLE_NAME,idColumnName="ID")
public class AssetType extends DbObject
{
	private static final long serialVersionUID = 1L;
	@DbColumnInfo(columnName = "Description", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Description")
	public String Description;
	@DbColumnInfo(columnName = "AssetType", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Asset Type")
	public String AssetType;
	/**
	 * These column name constants mirror the annotation columnName values and must change together
	 * with them.
	 */
	public static final String C_DESCRIPTION = "Description";
	public static final String C_ASSET_TYPE = "AssetType";
	public static final String SERVER_TABLE_NAME = "Asset Types";
	public static final String LOCAL_TABLE_NAME = "AssetTypes";
	@DbColumnInfo(columnName = "ID", dataType = DbColumnInfo.DataTypeEnum.Text, label = "ID")
	public String ID;
	public static final String C_ID = "ID";

	public AssetType() 
	{
		super();
	}

	public AssetType(Cursor cursor) 
	{
		super(cursor);
	}

    public static AssetType get(SQLiteDatabase db,Long id)
    {
        return (AssetType)DbObject.getObject(AssetType.class, db, id);
    }

    public static void promptDeleteEntry(Context context, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener okListener)
    {
        DbObject.promptDelete(context,AssetType.class,cancelListener,okListener);
    }

}
