/*
 * Maps a damage comment record, with its comment text, site name and created and modified stamps,
 * to the local DamageComments table and the server Damage Comments table through DbObject
 * annotations. Rows can be loaded by numeric ID, by text ID matched against the ID column, or by
 * any column and value pair. getObjectTableName asks the base class for this class's table name.
 */
package com.albevia.recover.dbobjects;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.albevia.fibre.dbobjects.DbColumnInfo;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.DbTableInfo;

import java.util.Date;

/**
 * The annotation uses C_ID for the id column, which ties the key to the same constant that the
 * text-ID lookup uses.
 */
@DbTableInfo(idColumnName = DamageComment.C_ID, labelPlural = "Damage Comments", labelSingular = "Damage Comment", localTableName = DamageComment.LOCAL_TABLE_NAME, serverTableName = DamageComment.SERVER_TABLE_NAME)
public class DamageComment extends DbObject {

	/**
	 * Package-private, unlike LOCAL_TABLE_NAME, so code outside this package cannot name the
	 * server table through this constant.
	 */
	static final String SERVER_TABLE_NAME = "Damage Comments";

	public static final String LOCAL_TABLE_NAME = "DamageComments";

	@DbColumnInfo(columnName = C_ID, label = "ID", dataType = DbColumnInfo.DataTypeEnum.Text)
	public String ID;

	@DbColumnInfo(columnName = "Comments", label = "Comments", dataType = DbColumnInfo.DataTypeEnum.Text)
	public String Comments;

	@DbColumnInfo(columnName = "SiteName", label = "SiteName", dataType = DbColumnInfo.DataTypeEnum.Text)
	public String SiteName;

	/**
	 * CreatedOn and ModifiedOn are DateTime columns held as Date, unlike the text columns around
	 * them.
	 */
	@DbColumnInfo(columnName = "CreatedOn", label = "CreatedOn", dataType = DbColumnInfo.DataTypeEnum.DateTime)
	public Date CreatedOn;

	@DbColumnInfo(columnName = "CreatedBy", label = "CreatedBy", dataType = DbColumnInfo.DataTypeEnum.Text)
	public String CreatedBy;

	@DbColumnInfo(columnName = "ModifiedBy", label = "ModifiedBy", dataType = DbColumnInfo.DataTypeEnum.Text)
	public String ModifiedBy;

	@DbColumnInfo(columnName = "ModifiedOn", label = "ModifiedOn", dataType = DbColumnInfo.DataTypeEnum.DateTime)
	public Date ModifiedOn;

	public DamageComment() {
		super();
	}

	public DamageComment(Cursor cursor) {
		super(cursor);
	}

	public static DamageComment get(SQLiteDatabase db, Long id) {
		return (DamageComment) getObject(DamageComment.class, db, id);
	}

	/**
	 * Overloads get(db, Long): a String argument selects this column-based lookup on ID.
	 */
	public static DamageComment get(SQLiteDatabase db, String id) {
		return (DamageComment) getObject(DamageComment.class, db, DamageComment.C_ID, id);
	}
	
	/**
	 * Takes any column name; the C_ constants below give the mapped ones.
	 */
	public static DamageComment getByColumnValue(SQLiteDatabase db, String columnName, String value) 
	{
		return (DamageComment) getObject(DamageComment.class, db, columnName, value);
	}		
	
	public static String getObjectTableName()
	{
		return DbObject.getTableName(DamageComment.class);
	}

	public static void promptDeleteEntry(Context context,
			DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener okListener) {
		DbObject.promptDelete(context, DamageComment.class, cancelListener,
				okListener);
	}

	public static final String C_ID = "ID";
	public static final String C_COMMENTS = "Comments";
	public static final String C_SITE_NAME = "SiteName";
	public static final String C_CREATED_BY = "CreatedBy";
	public static final String C_CREATED_ON = "CreatedOn";
	public static final String C_MODIFIED_BY = "ModifiedBy";
	public static final String C_MODIFIED_ON = "ModifiedOn";


	private static final long serialVersionUID = 1L;
}
