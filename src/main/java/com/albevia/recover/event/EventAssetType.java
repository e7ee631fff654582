/*
 * Database record of an asset type defined for an event. The DbTableInfo and DbColumnInfo
 * annotations map it to the EventAssetTypes local table and a separately named server table. Each
 * public field is one column. The static lookups load a single record by row id, by ID, by event
 * and asset type, or by any named column, and all of them delegate to DbObject's generic loaders.
 * The column-name constants are shared by the annotations and the lookup filters.
 */
package com.albevia.recover.event;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.albevia.fibre.dbobjects.DbColumnInfo;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.DbTableInfo;
import com.albevia.fibre.helpers.FilterHelper;

import java.util.Date;

@SuppressWarnings({"unused", "WeakerAccess"})
@DbTableInfo(
        localTableName = EventAssetType.LOCAL_TABLE_NAME,
        serverTableName = EventAssetType.SERVER_TABLE_NAME,
        labelPlural = "Event Asset Types",
        labelSingular = "Event Asset Type",
        idColumnName = EventAssetType.C_ID)
public class EventAssetType extends DbObject {

    //region Properties

    @DbColumnInfo(columnName = C_SITE_NAME, dataType = DbColumnInfo.DataTypeEnum.Text, label = "SiteName")
    public String SiteName;

    // ID is also the idColumnName named in the class annotation, so the ID lookup and the table
    // key use the same column.
    @DbColumnInfo(columnName = C_ID, dataType = DbColumnInfo.DataTypeEnum.Text, label = "ID")
    public String ID;

    @DbColumnInfo(columnName = C_EVENT_ID, dataType = DbColumnInfo.DataTypeEnum.Text, label = "EventID")
    public String EventID;

    @DbColumnInfo(columnName = C_ASSET_TYPE, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Asset Type")
    public String AssetType;

    @DbColumnInfo(columnName = C_DESCRIPTION, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Description")
    public String Description;

    @DbColumnInfo(columnName = C_CREATED_ON, dataType = DbColumnInfo.DataTypeEnum.DateTime, label = "CreatedOn")
    public Date CreatedOn;

    @DbColumnInfo(columnName = C_MODIFIED_ON, dataType = DbColumnInfo.DataTypeEnum.DateTime, label = "ModifiedOn")
    public Date ModifiedOn;

    @DbColumnInfo(columnName = C_CREATED_BY, dataType = DbColumnInfo.DataTypeEnum.Text, label = "CreatedBy")
    public String CreatedBy;

    @DbColumnInfo(columnName = C_MODIFIED_BY, dataType = DbColumnInfo.DataTypeEnum.Text, label = "ModifiedBy")
    public String ModifiedBy;

    //endregion

    //region Constructors

    public EventAssetType() {
    }

    public EventAssetType(Cursor pCursor) {
        super(pCursor);
    }

    //endregion

    //region Methods

    public static EventAssetType get(SQLiteDatabase pDatabase, Long pRowId) {
        // Looks up by the local row id, not by the ID column.
        return (EventAssetType) getObject(EventAssetType.class, pDatabase, pRowId);
    }

    public static EventAssetType get(SQLiteDatabase pDatabase, String pID) {
        return (EventAssetType) getObject(EventAssetType.class, pDatabase, C_ID, pID);
    }

    public static EventAssetType get(SQLiteDatabase pDatabase, String pEventID, String pAssetType) {
        // Builds equals filters on EventID and AssetType with placeholders. The argument array
        // must follow the same order: event ID first, then asset type.
        String lFilter = FilterHelper.combineFilters(FilterHelper.getEqualsSelectionArgFilter(C_EVENT_ID), FilterHelper.getEqualsSelectionArgFilter(C_ASSET_TYPE));
        return (EventAssetType) getObjectBySelection(EventAssetType.class, pDatabase, lFilter, new String[]{pEventID, pAssetType});
    }

    public static EventAssetType getByColumnValue(SQLiteDatabase pDatabase, String pColumnName, String pValue) {
        // pColumnName goes straight into the lookup, so callers should pass one of the C_
        // constants below.
        return (EventAssetType) getObject(EventAssetType.class, pDatabase, pColumnName, pValue);
    }

    public static String getObjectTableName() {
        return getTableName(EventAssetType.class);
    }

    public static void promptDeleteEntry(Context pContext, DialogInterface.OnClickListener pYesClick, DialogInterface.OnClickListener pNoClick) {
        // Both listeners are passed unchanged to DbObject's delete prompt for this class.
        promptDelete(pContext, EventAssetType.class, pYesClick, pNoClick);
    }

    //endregion

    private static final long serialVersionUID = 1L;

    //region Constants

    public static final String LOCAL_TABLE_NAME = "EventAssetTypes";
    // The server name contains spaces and differs from the local one, which is why the annotation
    // carries both.
    public static final String SERVER_TABLE_NAME = "Event Asset Types";

    // Every C_ value below is used both as an annotation columnName and in lookups, so each must
    // match the stored column exactly.
    public static final String C_SITE_NAME = "SiteName";
    public static final String C_ID = "ID";
    public static final String C_EVENT_ID = "EventID";
    public static final String C_ASSET_TYPE = "AssetType";
    public static final String C_DESCRIPTION = "Description";
    public static final String C_CREATED_ON = "CreatedOn";
    public static final String C_MODIFIED_ON = "ModifiedOn";
    public static final String C_CREATED_BY = "CreatedBy";
    public static final String C_MODIFIED_BY = "ModifiedBy";

    //endregion

}
