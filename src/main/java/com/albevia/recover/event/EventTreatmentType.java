/*
 * Describes an event treatment type record for the DbObject base class, with the same column
 * layout as EventSubmission plus a unit of measure, a treatment type and a numeric rate. The table
 * annotation and the DbColumnInfo annotations on the fields both use the C_ constants. Lookups go
 * through the inherited getObject, by numeric id or by matching a column to text. A further lookup
 * combines two equality filters to find one row for an event and treatment type pair. Unlike
 * EventSubmission, there is no settings constructor.
 */
package com.albevia.recover.event;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.albevia.fibre.dbobjects.DbColumnInfo;
import com.albevia.fibre.dbobjects.DbColumnInfo.DataTypeEnum;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.DbTableInfo;
import com.albevia.fibre.helpers.FilterHelper;

import java.util.Date;

@DbTableInfo(localTableName=EventTreatmentType.LOCAL_TABLE_NAME,serverTableName=EventTreatmentType.SERVER_TABLE_NAME,
        idColumnName=EventTreatmentType.C_ID,
        labelSingular="Event Treatment Type",labelPlural="Event Treatment Types")
public class EventTreatmentType extends DbObject {
    private static final long serialVersionUID = 1L;

    public static final String LOCAL_TABLE_NAME = "EventTreatmentTypes";
    /**
     * The server table name has spaces, while the local name does not.
     */
    public static final String SERVER_TABLE_NAME = "Event Treatment Types";

    public static final String C_ID = "ID";
    public static final String C_SITE_NAME = "SiteName";
    public static final String C_CREATED_ON = "CreatedOn";
    public static final String C_CREATED_BY = "CreatedBy";
    public static final String C_MODIFIED_ON = "ModifiedOn";
    public static final String C_MODIFIED_BY = "ModifiedBy";
    public static final String C_EVENT_ID = "EventID";
    public static final String C_DESCRIPTION = "Description";
    /**
     * The lowercase "of" is part of the column name and must match it exactly; only the label
     * spells it "Unit of Measure".
     */
    public static final String C_UNITOF_MEASURE = "UnitofMeasure";
    public static final String C_TREATMENT_TYPE = "TreatmentType";
    public static final String C_RATE = "Rate";

    public static EventTreatmentType get(SQLiteDatabase db, Long id) {

        // A null id throws NullPointerException on the unboxing before the query runs.
        return (EventTreatmentType) getObject(EventTreatmentType.class, db, id.longValue());
    }

    public static EventTreatmentType get(SQLiteDatabase db, String id) {
        // Matches the text id against the C_ID column.
        return (EventTreatmentType) getObject(EventTreatmentType.class, db, C_ID, id);
    }

    /**
     * The column string is used as given, so pass a C_ constant.
     */
    public static EventTreatmentType getByColumnValue(SQLiteDatabase db, String column, String value)
    {	return (EventTreatmentType) getObject(EventTreatmentType.class, db, column, value);	}

    /**
     * The selection args must stay in the same order as the filters. For example, get(db, "E1",
     * "Spray") binds "E1" to EventID and "Spray" to TreatmentType. Swapping them would compare
     * each value against the wrong column. No cast is applied here, unlike the other lookups,
     * because the result of getObjectBySelection is returned directly.
     */
    public static EventTreatmentType get(SQLiteDatabase db, String eventID, String treatmentType) {
        return getObjectBySelection(EventTreatmentType.class, db, FilterHelper.combineFilters(
                FilterHelper.getEqualsSelectionArgFilter(C_EVENT_ID),
                FilterHelper.getEqualsSelectionArgFilter(C_TREATMENT_TYPE)), new String[]{eventID,treatmentType});
    }

    public static String getObjectTableName()    {	return getTableName(EventTreatmentType.class);	}

    /*
        constructor
     */
    public EventTreatmentType() { super(); }

    /**
     * Builds the record from the current cursor row.
     */
    public EventTreatmentType(Cursor cursor) { super(cursor); }

    @DbColumnInfo(columnName=C_ID,label="ID",dataType=DataTypeEnum.Text)
    public String ID;

    @DbColumnInfo(columnName=C_SITE_NAME,label="SiteName",dataType=DataTypeEnum.Text)
    public String SiteName;

    @DbColumnInfo(columnName=C_CREATED_ON,label="CreatedOn",dataType=DataTypeEnum.DateTime)
    public Date CreatedOn;

    @DbColumnInfo(columnName=C_CREATED_BY,label="CreatedBy",dataType=DataTypeEnum.Text)
    public String CreatedBy;

    @DbColumnInfo(columnName=C_MODIFIED_ON,label="ModifiedOn",dataType=DataTypeEnum.DateTime)
    public Date ModifiedOn;

    @DbColumnInfo(columnName=C_MODIFIED_BY,label="ModifiedBy",dataType=DataTypeEnum.Text)
    public String ModifiedBy;

    @DbColumnInfo(columnName=C_EVENT_ID,label="EventID",dataType=DataTypeEnum.Text)
    public String EventID;

    @DbColumnInfo(columnName=C_DESCRIPTION,label="Description",dataType=DataTypeEnum.Text)
    public String Description;

    /**
     * The label is the spaced form, while the column name keeps the joined spelling.
     */
    @DbColumnInfo(columnName=C_UNITOF_MEASURE,label="Unit of Measure",dataType=DataTypeEnum.Text)
    public String UnitofMeasure;

    @DbColumnInfo(columnName=C_TREATMENT_TYPE,label="Treatment Type",dataType=DataTypeEnum.Text)
    public String TreatmentType;

    /**
     * Rate is a boxed Double mapped as a Double column, so it can be null where no rate is stored.
     */
    @DbColumnInfo(columnName=C_RATE,label="Rate",dataType=DataTypeEnum.Double)
    public Double Rate;

    public static void promptDeleteEntry(Context context, DialogInterface.OnClickListener deleteListener,
                                         DialogInterface.OnClickListener cancelListener) {

        // Passes this class to DbObject.promptDelete, so the dialog is tied to Event Treatment
        // Type records.
        DbObject.promptDelete(context, EventTreatmentType.class, deleteListener, cancelListener);
    }
}
