/*
 * Maps the Priority table onto a DbObject subclass, with annotated public fields for audit
 * columns, site name, the priority value and a description. Static helpers hand lookups by numeric
 * id, by ID text or by any column, along with the table name and a delete prompt, to the DbObject
 * base class and cast each result back to Priority.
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
 * serverTableName reuses LOCAL_TABLE_NAME, so both names are "Priority", unlike classes whose
 * server names contain spaces.
 */
@DbTableInfo(localTableName = Priority.LOCAL_TABLE_NAME, serverTableName = Priority.LOCAL_TABLE_NAME, labelSingular = "Priority", labelPlural = "Priorities", idColumnName = "ID")
public class Priority extends DbObject {
    private static final long serialVersionUID = 1L;

    public static final String LOCAL_TABLE_NAME = "Priority";

    public static final String C_ID = "ID";
    public static final String C_CREATED_ON = "CreatedOn";
    public static final String C_CREATED_BY = "CreatedBy";
    public static final String C_MODIFIED_ON = "ModifiedOn";
    public static final String C_MODIFIED_BY = "ModifiedBy";
    public static final String C_SITE_NAME = "SiteName";
    public static final String C_PRIORITY = "Priority";
    public static final String C_DESCRIPTION = "Description";

    @DbColumnInfo(columnName = C_ID, dataType = DataTypeEnum.Text, label = C_ID)
    public String ID;
    @DbColumnInfo(columnName = C_CREATED_ON, dataType = DataTypeEnum.DateTime, label = C_CREATED_ON)
    public Date CreatedOn;
    @DbColumnInfo(columnName = C_CREATED_BY, dataType = DataTypeEnum.Text, label = C_CREATED_BY)
    public String CreatedBy;
    @DbColumnInfo(columnName = C_MODIFIED_ON, dataType = DataTypeEnum.DateTime, label = C_MODIFIED_ON)
    public Date ModifiedOn;
    @DbColumnInfo(columnName = C_MODIFIED_BY, dataType = DataTypeEnum.Text, label = C_MODIFIED_BY)
    public String ModifiedBy;
    @DbColumnInfo(columnName = C_SITE_NAME, dataType = DataTypeEnum.Text, label = C_SITE_NAME)
    public String SiteName;
    /**
     * The priority value is stored as Text, so any ordering of priorities compares strings unless
     * the caller converts them.
     */
    @DbColumnInfo(columnName = C_PRIORITY, dataType = DataTypeEnum.Text, label = C_PRIORITY)
    public String Priority;
    @DbColumnInfo(columnName = C_DESCRIPTION, dataType = DataTypeEnum.Text, label = C_DESCRIPTION)
    public String Description;

    public Priority() {
    }

    /**
     * The base constructor reads this object's fields from the Cursor's current row.
     */
    public Priority(Cursor cursor) {
        super(cursor);
    }

    public static Priority get(SQLiteDatabase db, Long id) {
        return (Priority) getObject(Priority.class, db, id);
    }

    /**
     * The ID column is Text; this overload matches it by string, while the Long overload above
     * uses the base class's numeric lookup. A bare null argument is ambiguous between the two.
     */
    public static Priority get(SQLiteDatabase db, String id) {
        return (Priority) getObject(Priority.class, db, C_ID, id);
    }

    /**
     * Pass a C_ constant as columnName so it names a mapped column.
     */
    public static Priority getByColumnValue(SQLiteDatabase db, String columnName, String columnValue) {
        return (Priority)getObject(Priority.class, db, columnName, columnValue);
    }

    /**
     * Returns getTableName's answer for this class rather than a hard-coded constant.
     */
    public static String getObjectTableName() {
        return getTableName(Priority.class);
    }

    public static void promptDeleteEntry(Context context, DialogInterface.OnClickListener clickListener, DialogInterface.OnClickListener cancelClickListener) {
        DbObject.promptDelete(context, Priority.class, clickListener, cancelClickListener);
    }
}
