/*
 * Reads a stored maximum number for one table, site and prefix from the local MaxNumber table and
 * returns it, with 0 when the table, the matching row or its value is absent. Instances are either
 * empty or filled from a Cursor row by the DbObject base class, and the remaining static helpers
 * hand a single id lookup and a delete prompt to that base class.
 */
package com.albevia.recover.dbobjects;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.DbColumnInfo;
import com.albevia.fibre.dbobjects.DbColumnInfo.DataTypeEnum;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.DbTableInfo;
import com.albevia.fibre.helpers.FilterHelper;

/**
 * serverTableName reuses LOCAL_TABLE_NAME, so both names are "MaxNumber", while the labels carry a
 * "vw" prefix.
 */
@DbTableInfo(localTableName = MaxNumber.LOCAL_TABLE_NAME, serverTableName = MaxNumber.LOCAL_TABLE_NAME, labelSingular = "vwMaxNumber", labelPlural = "vwMaxNumbers", idColumnName = "ID")
public class MaxNumber extends DbObject {
    private static final long serialVersionUID = 1L;
    public static final String LOCAL_TABLE_NAME = "MaxNumber";

    public static final String C_ID = "ID";
    public static final String C_TABLE_NAME = "TableName";
    public static final String C_MAX_NUMBER = "MaxNumber";
    public static final String C_SITENAME = "Sitename";
    public static final String C_PREFIX = "Prefix";

    @DbColumnInfo(columnName = C_ID, dataType = DataTypeEnum.Text, label = C_ID)
    public String ID;
    @DbColumnInfo(columnName = C_TABLE_NAME, dataType = DataTypeEnum.Text, label = C_TABLE_NAME)
    public String TableName;
    /**
     * Boxed Integer so a NULL column can stay null; getServerMaxNumber turns that null into 0.
     */
    @DbColumnInfo(columnName = C_MAX_NUMBER, dataType = DataTypeEnum.Integer, label = C_MAX_NUMBER)
    public Integer MaxNumber;
    @DbColumnInfo(columnName = C_SITENAME, dataType = DataTypeEnum.Text, label = C_SITENAME)
    public String Sitename;
    @DbColumnInfo(columnName = C_PREFIX, dataType = DataTypeEnum.Text, label = C_PREFIX)
    public String Prefix;

    public MaxNumber() {
    }

    public MaxNumber(Cursor cursor) { super(cursor); }

    /**
     * Same lookup against the settings' default database.
     */
    public static Integer getServerMaxNumber(FibreSettings settings, String tableName, String prefix) {
        return getServerMaxNumber(settings, settings.getDefaultDatabase(), tableName, prefix);
    }

    public static Integer getServerMaxNumber(FibreSettings settings, SQLiteDatabase database, String tableName, String prefix) {
        // Starts at 0 so every path that finds nothing (no table, no row, null value) returns 0
        // rather than null.
        Integer maxNumber = 0;

        // The table is checked before querying, so a missing table gives 0 instead of a failed
        // query.
        if (DbObject.tableExistsLocally(database, MaxNumber.class)) {
            // The three filters are in the order TableName, Sitename, Prefix, and the selection
            // arguments on the next line must follow that same order, or values bind to the wrong
            // columns.
            String selection = FilterHelper.combineFilters(new String[] { FilterHelper.getEqualsSelectionArgFilter(C_TABLE_NAME), FilterHelper.getEqualsSelectionArgFilter(C_SITENAME), FilterHelper.getEqualsSelectionArgFilter(C_PREFIX) });
            // The site value comes from the current publication in settings, not from a parameter.
            // For example, tableName "Jobs" and prefix "J" bind as {"Jobs", <publication site
            // name>, "J"}.
            MaxNumber maxNumberObject = (MaxNumber) DbObject.getObject(MaxNumber.class, database, String.format("SELECT * FROM %s WHERE %s", DbObject.getTableName(MaxNumber.class), selection), new String[] { tableName, settings.getCurrentPublication().siteName, prefix });

            if (maxNumberObject != null && maxNumberObject.MaxNumber != null) {
                maxNumber = maxNumberObject.MaxNumber;
            }
        }

        return maxNumber;
    }

    /**
     * Numeric id lookup handed to the base class.
     */
    public static MaxNumber get(SQLiteDatabase database, Long id) {
        return (MaxNumber) DbObject.getObject(MaxNumber.class, database, id);
    }

    public static void promptDeleteEntry(Context context, DialogInterface.OnClickListener clickListener, DialogInterface.OnClickListener cancelClickListener) {
        DbObject.promptDelete(context, MaxNumber.class, clickListener, cancelClickListener);
    }
}
