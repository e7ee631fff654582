/*
 * Records a point-in-time snapshot of another DbObject as a History row. writeHistory serializes
 * the object to JSON, stores it with the owning table name, the object's id, the current user and
 * the current time, and saves the row. Nothing is written when the object's local table is not
 * found as a FibreTable. History overrides getWriteToHistory to return false, so its own rows
 * report that they should not be recorded.
 */
package com.albevia.fibre.dbobjects;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.DbColumnInfo.DataTypeEnum;

import java.util.Date;

/**
 * Uses the same name for the local and server table and is keyed by the text column ID.
 */
@DbTableInfo(
        localTableName = "History",
        serverTableName = "History",
        idColumnName = "ID",
        labelSingular = "History",
        labelPlural = "Histories")
public class History extends DbObject {
    private static final long serialVersionUID = 1L;

    public static final String C_ID = "ID";
    public static final String C_SITE_NAME = "SiteName";
    public static final String C_PARENT_TABLE = "ParentTable";
    public static final String C_PARENT_ID = "ParentID";
    public static final String C_REVISED_DATE = "RevisedDate";
    public static final String C_REVISED_BY = "RevisedBy";
    public static final String C_DATA = "Data";

    @DbColumnInfo(columnName = C_ID, dataType = DataTypeEnum.Text, label = C_ID)
    public String ID;
    @DbColumnInfo(columnName = C_SITE_NAME, dataType = DataTypeEnum.Text, label = C_SITE_NAME)
    public String SiteName;
    @DbColumnInfo(columnName = C_PARENT_TABLE, dataType = DataTypeEnum.Text, label = C_PARENT_TABLE)
    public String ParentTable;
    @DbColumnInfo(columnName = C_PARENT_ID, dataType = DataTypeEnum.Text, label = C_PARENT_ID)
    public String ParentID;
    @DbColumnInfo(columnName = C_REVISED_DATE, dataType = DataTypeEnum.DateTime, label = C_REVISED_DATE)
    public Date RevisedDate;
    @DbColumnInfo(columnName = C_REVISED_BY, dataType = DataTypeEnum.Text, label = C_REVISED_BY)
    public String RevisedBy;
    @DbColumnInfo(columnName = C_DATA, dataType = DataTypeEnum.Text, label = C_DATA)
    public String Data;

    public History() {
        super();
    }

    public History(Cursor c) {
        super(c);
    }

    /**
     * The settings object supplies the database used to look up the table, along with the context,
     * the username and the target that save writes to.
     */
    public static <S extends FibreSettings, T extends DbObject> void writeHistory(S settings, T dbObject) {
        // only write history for objects whose table is a known fibre table
        FibreTable history = FibreTable.getByLocalTableName(settings.getDefaultDatabase(), dbObject.getLocalTableName());

        if(history == null) {
            return;
        }

        // The FibreTable's TableName is stored as ParentTable, not the object's local table name.
        String historyTableName = history.TableName;

        String dbObjectAsJson = dbObject.getDbJsonString();

        History e = new History();
        // The assignments below run after initialise, so they overwrite any of these fields it may
        // have set.
        e.initialise(settings);

        e.ParentID = dbObject.getIdValue(settings.getContext());
        e.ParentTable = historyTableName;
        e.RevisedBy = settings.getUsername();
        e.RevisedDate = new Date();
        e.Data = dbObjectAsJson;

        e.save(settings);
    }

    /**
     * History rows report that they are not themselves to be written to history.
     */
    @Override
    public boolean getWriteToHistory() {
        return false;
    }

    public static History get(SQLiteDatabase db, Long id) {
        return (History) DbObject.getObject(History.class, db, id.longValue());
    }

    public static History get(SQLiteDatabase db, String id) {
        return (History) DbObject.getObject(History.class, db, C_ID, id);
    }

    public static History getByColumnValue(SQLiteDatabase db, String column, String value) {
        return (History) DbObject.getObject(History.class, db, column, value);
    }

    public static String getObjectTableName() {
        return DbObject.getTableName(History.class);
    }

    public static void promptDeleteEntry(Context context, DialogInterface.OnClickListener positiveActionListener, DialogInterface.OnClickListener negativeActionListener) {
        promptDelete(context, History.class, positiveActionListener, negativeActionListener);
    }
}
