package com.albevia.fibre.dbobjects;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A journal entry records an action on a row of a named table and is keyed by RowId.
 */
@DbTableInfo(
        labelSingular = "Journal",
        labelPlural = "Journal",
        serverTableName = "Journal",
        localTableName = "Journal",
        idColumnName = Journal.C_ROW_ID)
public class Journal extends DbObject {

    private static final long serialVersionUID = 1L;

    public static final String C_TABLE_NAME = "TableName";
    public static final String C_ACTION = "Action";
    public static final String C_ROW_ID = "RowId";

    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Text, columnName = C_TABLE_NAME, label = "TableName")
    public String TableName;
    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Text, columnName = C_ACTION, label = "Action")
    public String Action;
    /**
     * RowId is the ID column of this table, unlike the Text type used for the other columns.
     */
    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.ID, columnName = C_ROW_ID, label = "RowId")
    public String RowId;

    /**
     * Instantiates a new Journal.
     */
    public Journal() {
        super();
    }

    /**
     * Instantiates a new Journal.
     */
    public Journal(Cursor c) {
        super(c);
    }

    /**
     * Gets the.
     *
     * @param db
     *            the db
     * @param id
     *            the id
     * @return the journal
     */
    public static Journal get(SQLiteDatabase db, Long id) {
        return (Journal) getObject(Journal.class, db, id.longValue());
    }

    /**
     * Gets the.
     *
     * @param db
     *            the db
     * @param id
     *            the id
     * @return the journal
     */
    public static Journal get(SQLiteDatabase db, String id) {
        // This looks up the entry by RowId, not by the numeric local ID used by the Long overload.
        return (Journal) getObject(Journal.class, db, C_ROW_ID, id);
    }

    /**
     * Gets the by column value.
     *
     * @param db
     *            the db
     * @param propertyName
     *            the property name
     * @param columnValue
     *            the column value
     * @return the journal
     */
    public static Journal getByColumnValue(SQLiteDatabase db, String propertyName, String columnValue) {
        return (Journal) getObject(Journal.class, db, propertyName, columnValue);
    }

    /**
     * Gets the object table name.
     *
     * @return the object table name
     */
    public static String getObjectTableName() {
        return getTableName(Journal.class);
    }

    /**
     * Prompt delete entry confirmation.
     *
     * @param context
     *               the activity context
     * @param deleteAction
     *               the action to run if the user chooses to delete the object
     * @param cancelAction
     *               the action to run if the user chooses not to delete the object
     */
    public static void promptDeleteEntry(Context context, DialogInterface.OnClickListener deleteAction, DialogInterface.OnClickListener cancelAction)
    {
        promptDelete(context, Journal.class, deleteAction, cancelAction);
    }
}
