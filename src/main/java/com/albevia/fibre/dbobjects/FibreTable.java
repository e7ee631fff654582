/*
 * Holds a table's registry row, which links the local SafeTableName to the server TableName and
 * carries a TableExists flag. Static lookups find a row by either name. getFibreColumns combines
 * the FibreColumn rows for the table with the column names actually present in the local SQLite
 * table, setting ColumnExistsLocally on each column.
 */
package com.albevia.fibre.dbobjects;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

@DbTableInfo(
        localTableName = FibreTable.LOCAL_TABLE_NAME,
        serverTableName = FibreTable.SERVER_TABLE_NAME,
        idColumnName = FibreTable.C_ID,
        labelSingular = "Fibre Table",
        labelPlural = "Fibre Tables"
)
public class FibreTable extends DbObject {
    private static final long serialVersionUID = 3797381022849652298L;

    /**
     * The local name is stored in the "SafeTableName" column and the server name in the
     * "TableName" column.
     */
    public static final String
        LOCAL_TABLE_NAME = "FibreTable",
        SERVER_TABLE_NAME = "Fibre Table",
        C_ID = "ID",
        C_LOCAL_TABLE_NAME = "SafeTableName",
        C_SERVER_TABLE_NAME = "TableName",
        C_TABLE_EXISTS = "TableExists",
        C_KEY_COLUMN_NAME = "KeyColumnName";

    @DbColumnInfo(columnName = FibreTable.C_ID, dataType = DbColumnInfo.DataTypeEnum.Text, label = FibreTable.C_ID)
    public String ID;

    @DbColumnInfo(columnName = FibreTable.C_LOCAL_TABLE_NAME, dataType = DbColumnInfo.DataTypeEnum.Text, label = FibreTable.C_LOCAL_TABLE_NAME)
    public String SafeTableName;

    @DbColumnInfo(columnName = FibreTable.C_SERVER_TABLE_NAME, dataType = DbColumnInfo.DataTypeEnum.Text, label = FibreTable.C_SERVER_TABLE_NAME)
    public String TableName;

    @DbColumnInfo(columnName = FibreTable.C_TABLE_EXISTS, dataType = DbColumnInfo.DataTypeEnum.Boolean, label = FibreTable.C_TABLE_EXISTS)
    public Boolean TableExists;

    @DbColumnInfo(columnName = FibreTable.C_KEY_COLUMN_NAME, dataType = DbColumnInfo.DataTypeEnum.Text, label = FibreTable.C_KEY_COLUMN_NAME)
    public String KeyColumnName;

    public FibreTable() {

    }

    public FibreTable(Cursor dbCursor) {
        super(dbCursor);
    }

    public static boolean tableExistsLocallyAndOnServer(SQLiteDatabase db, String localTableName) {
        return tableExistsLocally(db, localTableName) && tableExistsOnServer(db, localTableName);
    }

    public static boolean tableExistsLocally(SQLiteDatabase db, String localTableName) {
        return DbObject.tableExistsLocally(db, localTableName);
    }

    public static boolean tableExistsOnServer(SQLiteDatabase db, String localTableName) {
        FibreTable fibreTable = getByLocalTableName(db, localTableName);

        // A missing row or a null TableExists both count as false.
        return fibreTable != null && fibreTable.TableExists != null && fibreTable.TableExists;
    }

    public static boolean tableHasData(SQLiteDatabase db, String localTableName) {
        // Because && short-circuits, the row count is only run once the table is known to exist
        // both locally and on the server.
        return tableExistsLocallyAndOnServer(db, localTableName) && DbObject.getCount(db, localTableName, null, null) > 0;
    }

    public static FibreTable getByLocalTableName(SQLiteDatabase readableDb, String localTableName) {
        return (FibreTable)getObject(FibreTable.class, readableDb, C_LOCAL_TABLE_NAME, localTableName);
    }

    public static FibreTable getByServerTableName(SQLiteDatabase readableDb, String serverTableName) {
        return (FibreTable)getObject(FibreTable.class, readableDb, C_SERVER_TABLE_NAME, serverTableName);
    }

    /**
     * Returns null, not an empty list, when no row has this server name. Otherwise it delegates
     * with the row's SafeTableName as the local name.
     */
    public static List<FibreColumn> getFibreColumns(SQLiteDatabase readableDb, String serverTableName) {
        FibreTable fibreTable = getByServerTableName(readableDb, serverTableName);

        if (fibreTable == null) return null;

        return getFibreColumns(readableDb, serverTableName, fibreTable.SafeTableName);
    }

    public static List<FibreColumn> getFibreColumns(
            SQLiteDatabase writableDb,
            String serverTableName,
            String localTableName
    ) {
        // The column list comes from the local-name lookup with the ColumnExists filter applied.
        // It is empty when the local name is not registered.
        List<FibreColumn> fibreColumns = FibreColumn.getFibreColumns(writableDb, localTableName);
        List<String> localColumnNames = FibreColumn.getLocalColumnNames(writableDb, localTableName);

        boolean existsLocally;
        // If the local table reports no columns, every column is marked as not existing locally.
        boolean checkLocally = localColumnNames != null && localColumnNames.size() != 0;

        for (FibreColumn fc : fibreColumns) {
            if (checkLocally) {
                existsLocally = false;

                for (String localColumnName : localColumnNames) {
                    // Matches case-insensitively. For example, local columns [ID, Name] and a
                    // SafeColumnName of "name" give true, while "Notes" gives false.
                    if (fc.SafeColumnName.equalsIgnoreCase(localColumnName)) {
                        existsLocally = true;
                        break;
                    }
                }

                fc.ColumnExistsLocally = existsLocally;
            } else {
                fc.ColumnExistsLocally = false;
            }
        }

        return fibreColumns;
    }

    public static FibreTable get(SQLiteDatabase readableDb, Long id) {
        return (FibreTable)DbObject.getObject(FibreTable.class, readableDb, id);
    }

    public static void promptDeleteEntry(Context context, DialogInterface.OnClickListener deleteListener, DialogInterface.OnClickListener cancelListener) {
        promptDelete(context, FibreTable.class, deleteListener, cancelListener);
    }

    /**
     * Looks up this table again by its server TableName rather than using its own fields directly,
     * so the result is null if no row has that name.
     */
    @Override
    public List<FibreColumn> getFibreColumns(SQLiteDatabase readableDb) {
        return FibreTable.getFibreColumns(readableDb, TableName);
    }
}
