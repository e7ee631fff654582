/*
 * Maps the proposed-restoration-details table onto a DbObject subclass: audit columns, site name
 * and one text column holding the detail itself, each bound by a DbColumnInfo annotation. Its
 * static helpers resolve a row by numeric id, by ID text or by any named column through the base
 * class, and report the table name and show a delete prompt the same way.
 */
package com.albevia.recover.dbobjects;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.albevia.fibre.dbobjects.DbColumnInfo;
import com.albevia.fibre.dbobjects.DbColumnInfo.DataTypeEnum;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.DbTableInfo;

import java.util.Date;

/**
 * Like PrimaryLocation, the server name contains spaces ("Proposed Restoration Details") and the
 * local name does not; the class name is singular while both table names are plural.
 */
@DbTableInfo(localTableName = ProposedRestorationDetail.LOCAL_TABLE_NAME, serverTableName = ProposedRestorationDetail.SERVER_TABLE_NAME, labelSingular = "Proposed Restoration Detail", labelPlural = "Proposed Restoration Details", idColumnName = "ID")
public class ProposedRestorationDetail extends DbObject {
    private static final long serialVersionUID = 1L;

    public static final String SERVER_TABLE_NAME = "Proposed Restoration Details";
    public static final String LOCAL_TABLE_NAME = "ProposedRestorationDetails";

    public static final String C_ID = "ID";
    public static final String C_CREATED_ON = "CreatedOn";
    public static final String C_CREATED_BY = "CreatedBy";
    public static final String C_MODIFIED_ON = "ModifiedOn";
    public static final String C_MODIFIED_BY = "ModifiedBy";
    /**
     * This column's text equals LOCAL_TABLE_NAME ("ProposedRestorationDetails"), so a search for
     * that string finds both the table and the column.
     */
    public static final String C_PROPOSED_RESTORATION_DETAILS = "ProposedRestorationDetails";
    public static final String C_SITE_NAME = "SiteName";

    @DbColumnInfo(columnName = ProposedRestorationDetail.C_ID, dataType = DataTypeEnum.Text, label = ProposedRestorationDetail.C_ID)
    public String ID;
    @DbColumnInfo(columnName = ProposedRestorationDetail.C_CREATED_ON, dataType = DataTypeEnum.DateTime, label = ProposedRestorationDetail.C_CREATED_ON)
    public Date CreatedOn;
    @DbColumnInfo(columnName = ProposedRestorationDetail.C_CREATED_BY, dataType = DataTypeEnum.Text, label = ProposedRestorationDetail.C_CREATED_BY)
    public String CreatedBy;
    @DbColumnInfo(columnName = ProposedRestorationDetail.C_MODIFIED_ON, dataType = DataTypeEnum.DateTime, label = ProposedRestorationDetail.C_MODIFIED_ON)
    public Date ModifiedOn;
    @DbColumnInfo(columnName = ProposedRestorationDetail.C_MODIFIED_BY, dataType = DataTypeEnum.Text, label = ProposedRestorationDetail.C_MODIFIED_BY)
    public String ModifiedBy;
    /**
     * The label adds spaces for display; the column name stays unspaced.
     */
    @DbColumnInfo(columnName = ProposedRestorationDetail.C_PROPOSED_RESTORATION_DETAILS, dataType = DataTypeEnum.Text, label = "Proposed Restoration Details")
    public String ProposedRestorationDetails;
    @DbColumnInfo(columnName = ProposedRestorationDetail.C_SITE_NAME, dataType = DataTypeEnum.Text, label = ProposedRestorationDetail.C_SITE_NAME)
    public String SiteName;

    public ProposedRestorationDetail() {
    }

    /**
     * Fields are filled from the Cursor's current row, which must already be positioned.
     */
    public ProposedRestorationDetail(Cursor cursor) {
        super(cursor);
    }

    public static ProposedRestorationDetail get(SQLiteDatabase db, Long id) {
        return (ProposedRestorationDetail) getObject(ProposedRestorationDetail.class, db, id);
    }

    /**
     * Looks up the Text ID column by string, which is separate from the numeric-id overload above;
     * get(db, null) is ambiguous and will not compile without a cast.
     */
    public static ProposedRestorationDetail get(SQLiteDatabase db, String id) {
        return (ProposedRestorationDetail) getObject(ProposedRestorationDetail.class, db, C_ID, id);
    }

    /**
     * columnName should be a C_ constant so it matches a mapped column.
     */
    public static ProposedRestorationDetail getByColumnValue(SQLiteDatabase db, String columnName, String columnValue) {
        return (ProposedRestorationDetail)getObject(ProposedRestorationDetail.class, db, columnName, columnValue);
    }

    /**
     * Reports the base class's table name for this type.
     */
    public static String getObjectTableName() {
        return getTableName(ProposedRestorationDetail.class);
    }

    /**
     * The caller's confirm and cancel listeners pass through unchanged.
     */
    public static void promptDeleteEntry(Context context, DialogInterface.OnClickListener clickListener, DialogInterface.OnClickListener cancelClickListener) {
        DbObject.promptDelete(context, ProposedRestorationDetail.class, clickListener, cancelClickListener);
    }
}
