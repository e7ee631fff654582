/*
 * Maps the primary-locations table onto a DbObject subclass, with one annotated public field per
 * column and static helpers that hand lookups, the table-name query and a delete prompt to the
 * base class. Rows are found by a numeric id, by the text ID column, or by any named column, and
 * each result is cast back to PrimaryLocation.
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
 * The local name has no space ("PrimaryLocations"), but the server name does ("Primary
 * Locations"), so the two must not be swapped.
 */
@DbTableInfo(localTableName = PrimaryLocation.LOCAL_TABLE_NAME, serverTableName = PrimaryLocation.SERVER_TABLE_NAME, labelSingular = "Primary Location", labelPlural = "Primary Locations", idColumnName = "ID")
public class PrimaryLocation extends DbObject {
    private static final long serialVersionUID = 1L;

    public static final String SERVER_TABLE_NAME = "Primary Locations";
    public static final String LOCAL_TABLE_NAME = "PrimaryLocations";

    public static final String C_ID = "ID";
    public static final String C_CREATED_ON = "CreatedOn";
    public static final String C_CREATED_BY = "CreatedBy";
    public static final String C_MODIFIED_ON = "ModifiedOn";
    public static final String C_MODIFIED_BY = "ModifiedBy";
    public static final String C_PRIMARY_LOCATION_TYPE = "PrimaryLocationType";
    public static final String C_PRIMARY_LOCATION = "PrimaryLocation";
    public static final String C_JOB_NUMBER = "JobNumber";
    public static final String C_MAP_REF = "MapRef";
    public static final String C_DESCRIPTION = "Description";
    public static final String C_SITE_NAME = "SiteName";

    /**
     * The ID column is Text; the String overload of get matches against it, while the Long
     * overload goes through the base class's numeric id lookup.
     */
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
    @DbColumnInfo(columnName = C_PRIMARY_LOCATION_TYPE, dataType = DataTypeEnum.Text, label = "Primary Location Type")
    public String PrimaryLocationType;
    @DbColumnInfo(columnName = C_PRIMARY_LOCATION, dataType = DataTypeEnum.Text, label = "Primary Location")
    public String PrimaryLocation;
    @DbColumnInfo(columnName = C_JOB_NUMBER, dataType = DataTypeEnum.Text, label = "Job Number")
    public String JobNumber;
    /**
     * Label text is shown as "Map Ref #" even though the column is MapRef.
     */
    @DbColumnInfo(columnName = C_MAP_REF, dataType = DataTypeEnum.Text, label = "Map Ref #")
    public String MapRef;
    @DbColumnInfo(columnName = C_DESCRIPTION, dataType = DataTypeEnum.Text, label = "Description")
    public String Description;
    @DbColumnInfo(columnName = C_SITE_NAME, dataType = DataTypeEnum.Text, label = C_SITE_NAME)
    public String SiteName;

    public PrimaryLocation() {
    }

    /**
     * Field values are filled from the current Cursor row by the base constructor, so the cursor
     * must already be positioned on a row.
     */
    public PrimaryLocation(Cursor cursor) {
        super(cursor);
    }

    public static PrimaryLocation get(SQLiteDatabase db, Long id) {
        return (PrimaryLocation) getObject(PrimaryLocation.class, db, id);
    }

    /**
     * With both a Long and a String overload, calling get(db, null) does not compile because the
     * call is ambiguous; cast the null to pick one.
     */
    public static PrimaryLocation get(SQLiteDatabase db, String id) {
        return (PrimaryLocation) getObject(PrimaryLocation.class, db, C_ID, id);
    }

    /**
     * columnName should be one of the C_ constants so it names a mapped column; columnValue is
     * compared as a string.
     */
    public static PrimaryLocation getByColumnValue(SQLiteDatabase db, String columnName, String columnValue) {
        return (PrimaryLocation)getObject(PrimaryLocation.class, db, columnName, columnValue);
    }

    /**
     * Returns whatever getTableName reports for this class, so callers need not choose between the
     * local and server constants.
     */
    public static String getObjectTableName() {
        return getTableName(PrimaryLocation.class);
    }

    /**
     * Both listeners pass straight through, so the caller decides what happens on confirm and on
     * cancel.
     */
    public static void promptDeleteEntry(Context context, DialogInterface.OnClickListener clickListener, DialogInterface.OnClickListener cancelClickListener) {
        DbObject.promptDelete(context, PrimaryLocation.class, clickListener, cancelClickListener);
    }
}
