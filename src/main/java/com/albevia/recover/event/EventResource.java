/*
 * Maps one row of the local EventResources table to public fields, one per column, each tagged
 * with its column name, label and data type so the DbObject base can read and write it. The class
 * annotation ties the local table to the server table and names ID as the id column. The two
 * static get methods are the lookups: one by row id, one by the pair of event and resource.
 */
package com.albevia.recover.event;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.albevia.fibre.dbobjects.DbColumnInfo;
import com.albevia.fibre.dbobjects.DbColumnInfo.DataTypeEnum;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.DbTableInfo;
import com.albevia.fibre.helpers.FilterHelper;

import java.util.Date;

/**
 * Row of the local EventResources table, synced with the server table "Event Resources": the
 * resources and rates available to one event.
 */
@DbTableInfo(localTableName=EventResource.LOCAL_TABLE_NAME,serverTableName=EventResource.SERVER_TABLE_NAME,
        idColumnName=EventResource.C_ID,
        labelSingular="Event Resource",labelPlural="Event Resources")
public class EventResource extends DbObject {
    private static final long serialVersionUID = 1L;

    /**
     * Both table names feed the class annotation, so renaming either changes which table the
     * mapping points at; the server name contains a space and the local one does not.
     */
    public static final String LOCAL_TABLE_NAME = "EventResources";
    public static final String SERVER_TABLE_NAME = "Event Resources";

    /**
     * Each C_ constant is used in the matching field's annotation, and C_EVENT_ID and C_RESOURCE
     * also build the filter in get, so a rename must keep all of them in step.
     */
    public static final String C_ID = "ID";
    public static final String C_SITE_NAME = "SiteName";
    public static final String C_CREATED_ON = "CreatedOn";
    public static final String C_CREATED_BY = "CreatedBy";
    public static final String C_MODIFIED_ON = "ModifiedOn";
    public static final String C_MODIFIED_BY = "ModifiedBy";
    public static final String C_EVENT_ID = "EventID";
    public static final String C_RESOURCE = "Resource";
    public static final String C_RESOURCE_TYPE = "ResourceType";
    public static final String C_DESCRIPTION = "Description";
    public static final String C_UNITOF_MEASURE = "UnitofMeasure";
    public static final String C_RATE = "Rate";

    public static EventResource get(SQLiteDatabase db, long id) {
        return getObject(EventResource.class, db, id);
    }

    /**
     * Finds the row matching both EventID and Resource, bound in that order.
     */
    public static EventResource get(SQLiteDatabase db, String eventID, String resource) {
        // The two equality filters are joined and their placeholders are bound by position, so the
        // argument array must list eventID before resource.
        return getObjectBySelection(EventResource.class, db, FilterHelper.combineFilters(
                FilterHelper.getEqualsSelectionArgFilter(C_EVENT_ID),
                FilterHelper.getEqualsSelectionArgFilter(C_RESOURCE)), new String[]{eventID, resource});
    }

    /**
     * Asks the base class for the table name it resolves from this class, for callers that need
     * only the name.
     */
    public static String getObjectTableName()    {	return getTableName(EventResource.class);	}

    public EventResource() { super(); }

    /**
     * All reading of the cursor is left to the DbObject constructor; this class adds no work of
     * its own.
     */
    public EventResource(Cursor cursor) { super(cursor); }

    @DbColumnInfo(columnName=C_ID,label="ID",dataType=DataTypeEnum.Text)
    public String ID;

    @DbColumnInfo(columnName=C_SITE_NAME,label="SiteName",dataType=DataTypeEnum.Text)
    public String SiteName;

    /**
     * CreatedOn and ModifiedOn are the only DateTime columns; every other column apart from Rate
     * is Text.
     */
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

    @DbColumnInfo(columnName=C_RESOURCE,label="Resource",dataType=DataTypeEnum.Text)
    public String Resource;

    /**
     * The label holds a space where the column name does not; labels are display text, column
     * names are what SQL uses.
     */
    @DbColumnInfo(columnName=C_RESOURCE_TYPE,label="Resource Type",dataType=DataTypeEnum.Text)
    public String ResourceType;

    @DbColumnInfo(columnName=C_DESCRIPTION,label="Description",dataType=DataTypeEnum.Text)
    public String Description;

    @DbColumnInfo(columnName=C_UNITOF_MEASURE,label="Unit of Measure",dataType=DataTypeEnum.Text)
    public String UnitofMeasure;

    /**
     * A boxed Double, so a row with no rate can hold null rather than 0; it is the only numeric
     * column.
     */
    @DbColumnInfo(columnName=C_RATE,label="Rate",dataType=DataTypeEnum.Double)
    public Double Rate;
}
