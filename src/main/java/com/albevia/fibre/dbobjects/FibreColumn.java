/*
 * Holds one row of column metadata and the helpers that read it from SQLite. Static methods first
 * find a table's FibreTable row by local name, then select its FibreColumn rows sorted by
 * ColumnOrder, and turn each cursor row into an object. A column can be matched by either
 * ColumnName or SafeColumnName. The instance methods turn the DataType text into a base type, a
 * control type and a SQL quote character. getQuote relies on getBaseDataType, and the
 * business-rule overload of getControlType falls back to the plain one.
 */
package com.albevia.fibre.dbobjects;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.albevia.fibre.classes.ColumnBusinessRule;
import com.albevia.fibre.helpers.FilterHelper;

import java.util.ArrayList;
import java.util.List;

@DbTableInfo(
        localTableName = FibreColumn.LOCAL_TABLE_NAME,
        serverTableName = FibreColumn.SERVER_TABLE_NAME,
        idColumnName = FibreColumn.C_ID,
        labelSingular = "FibreColumn",
        labelPlural = "Fibre Columns"
)
public class FibreColumn extends DbObject {
    private static final long serialVersionUID = -9152379437076941146L;

    public static final String
        LOCAL_TABLE_NAME = "FibreColumn",
        SERVER_TABLE_NAME = "FibreColumn",
        C_ID = "ID",
        C_TABLE_ID = "TableID",
        C_TABLE_NAME = "TableName",
        C_COLUMN_NAME = "ColumnName",
        C_COLUMN_ORDER = "ColumnOrder",
        C_SAFE_COLUMN_NAME = "SafeColumnName",
        C_COLUMN_EXISTS = "ColumnExists",
        C_DATA_TYPE = "DataType",
        C_DATA_LENGTH = "DataLength";

    /**
     * Server data type names, compared against DataType in lower case.
     */
    public static final String
            BIGINT = "bigint",
            BINARY = "binary",
            BIT = "bit",
            CHAR = "char",
            DATETIME = "datetime",
            DECIMAL = "decimal",
            FLOAT = "float",
            IMAGE = "image",
            INT = "int",
            MONEY = "money",
            NCHAR = "nchar",
            NTEXT = "ntext",
            NUMERIC = "numeric",
            NVARCHAR = "nvarchar",
            REAL = "real",
            SMALLDATETIME = "smalldatetime",
            SMALLINT = "smallint",
            SMALLMONEY = "smallmoney",
            SQL_VARIANT = "sql_variant",
            TEXT = "text",
            TIMESTAMP = "timestamp",
            TINYINT = "tinyint",
            UNIQUE_IDENTIFIER = "uniqueidentifier",
            VARBINARY = "varbinary",
            VARCHAR = "varchar",
            XML = "xml";

    @DbColumnInfo(columnName = FibreColumn.C_ID, label = FibreColumn.C_ID, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String ID;

    @DbColumnInfo(columnName = FibreColumn.C_TABLE_ID, label = FibreColumn.C_TABLE_ID, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String TableID;

    @DbColumnInfo(columnName = FibreColumn.C_TABLE_NAME, label = FibreColumn.C_TABLE_NAME, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String TableName;

    @DbColumnInfo(columnName = FibreColumn.C_COLUMN_NAME, label = FibreColumn.C_COLUMN_NAME, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String ColumnName;

    @DbColumnInfo(columnName = FibreColumn.C_COLUMN_ORDER, label = FibreColumn.C_COLUMN_ORDER, dataType = DbColumnInfo.DataTypeEnum.Integer)
    public Integer ColumnOrder;

    @DbColumnInfo(columnName = FibreColumn.C_SAFE_COLUMN_NAME, label = FibreColumn.C_SAFE_COLUMN_NAME, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String SafeColumnName;

    @DbColumnInfo(columnName = FibreColumn.C_COLUMN_EXISTS, label = FibreColumn.C_COLUMN_EXISTS, dataType = DbColumnInfo.DataTypeEnum.Boolean)
    public Boolean ColumnExists;

    @DbColumnInfo(columnName = FibreColumn.C_DATA_TYPE, label = FibreColumn.C_DATA_TYPE, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String DataType;

    @DbColumnInfo(columnName = FibreColumn.C_DATA_LENGTH, label = FibreColumn.C_DATA_LENGTH, dataType = DbColumnInfo.DataTypeEnum.Integer)
    public Integer DataLength;

    /**
     * Has no DbColumnInfo annotation. FibreTable.getFibreColumns fills it by checking whether
     * SafeColumnName appears among the local table's actual columns.
     */
    public Boolean ColumnExistsLocally;

    public enum BaseDataTypeEnum {
        Text, Integer, Decimal, Date, Time, Boolean
    }

    public enum ControlTypeEnum {
        Unknown, Text, Integer, Decimal, Date, DateTime, Time, TextLookup, Lookup, LatLng, Boolean, Chainage, Edit
    }

    public FibreColumn() {

    }

    public FibreColumn(Cursor dbCursor) {
        super(dbCursor);
    }

    /**
     * Returns an empty list, not null, when the local table has no FibreTable row, because the
     * cursor is then null. Only columns whose ColumnExists filter passes are returned, since the
     * default overload of getCursorByTableName passes true.
     */
    public static List<FibreColumn> getFibreColumns(SQLiteDatabase readableDb, String localTableName) {
        List<FibreColumn> result = new ArrayList<>();

        Cursor fibreColumnCursor = FibreColumn.getCursorByTableName(readableDb, localTableName);

        if (fibreColumnCursor != null) {
            // Each row becomes one FibreColumn through the cursor constructor. The cursor is
            // closed once every row has been read.
            fibreColumnCursor.moveToFirst();

            while (!fibreColumnCursor.isAfterLast()) {
                FibreColumn fibreColumn = new FibreColumn(fibreColumnCursor);
                result.add(fibreColumn);

                fibreColumnCursor.moveToNext();
            }

            fibreColumnCursor.close();
        }

        return result;
    }

    public static List<FibreColumn> getFibreColumns(SQLiteDatabase readableDb, FibreTable fibreTable) {
        List<FibreColumn> result = new ArrayList<>();

        // Unlike the by-name overload, this one needs the FibreTable already loaded, so no lookup
        // by name is done.
        Cursor fibreColumnCursor = FibreColumn.getCursorByFibreTableID(readableDb, fibreTable.ID, true);

        if (fibreColumnCursor != null) {
            fibreColumnCursor.moveToFirst();

            while (!fibreColumnCursor.isAfterLast()) {
                FibreColumn fibreColumn = new FibreColumn(fibreColumnCursor);
                result.add(fibreColumn);

                fibreColumnCursor.moveToNext();
            }

            fibreColumnCursor.close();
        }

        return result;
    }

    /**
     * Reads the column names from the query's result header rather than from any rows. This works
     * because the query matches nothing but still describes every column of the local table.
     */
    public static List<String> getLocalColumnNames(SQLiteDatabase readableDb, String localTableName) {
        List<String> result = new ArrayList<>();

        Cursor cursor = getCursor(readableDb, getColumnExistsSql(localTableName), null);

        if (cursor != null) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String columnName = cursor.getColumnName(i);
                result.add(columnName);
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Returns the first column whose ColumnName or SafeColumnName equals the argument, ignoring
     * case. A null list or an empty name gives null.
     */
    public static FibreColumn getFibreColumn(List<FibreColumn> fibreColumns, String safeColumnName) {
        if (fibreColumns != null && !TextUtils.isEmpty(safeColumnName)) {
            for (FibreColumn fc : fibreColumns) {
                if (fc.ColumnName.equalsIgnoreCase(safeColumnName) || fc.SafeColumnName.equalsIgnoreCase(safeColumnName)) {
                    return fc;
                }
            }
        }
        return null;
    }

    public static Cursor getCursorByTableName(SQLiteDatabase db, String localTableName) {
        return getCursorByTableName(db, localTableName, true);
    }

    /**
     * Returns null when the local table name has no FibreTable row, and callers treat that as "no
     * columns".
     */
    public static Cursor getCursorByTableName(SQLiteDatabase db, String localTableName, boolean columnsExistLocallyOnly) {
        FibreTable fibreTable = FibreTable.getByLocalTableName(db, localTableName);

        if (fibreTable == null) return null;

        return getCursorByFibreTableID(db, fibreTable.ID, columnsExistLocallyOnly);
    }

    /**
     * When the flag is true, an equality filter on ColumnExists against "1" is appended. Order by
     * CAST(ColumnOrder AS NUMERIC) sorts numerically, so an order of 2 comes before 10 even if the
     * values are stored as text.
     */
    public static Cursor getCursorByFibreTableID(SQLiteDatabase db, String fibreTableID, boolean columnsExistOnServerOnly) {
        String sql = String.format(
                "SELECT * FROM [%s] WHERE [%s] = ?",
                getTableName(FibreColumn.class),
                FibreColumn.C_TABLE_ID
        );

        if (columnsExistOnServerOnly) {
            sql = String.format(
                    "%s AND %s",
                    sql,
                    FilterHelper.getEqualsFilter(FibreColumn.C_COLUMN_EXISTS, "1")
            );
        }

        sql = String.format(
                "%s ORDER BY CAST([%s] AS NUMERIC)",
                sql,
                FibreColumn.C_COLUMN_ORDER
        );

        // The table ID is bound as a parameter rather than formatted into the SQL.
        Cursor cursor = getCursor(db, sql, new String[] { fibreTableID });

        return cursor;
    }

    // Selects no rows; only used to read the table's column names.
    private static String getColumnExistsSql(String localTableName) {
        // An empty table name gives null instead of SQL.
        if (!TextUtils.isEmpty(localTableName)) {
            String sql = String.format("SELECT * FROM [%s] WHERE 1 = 2", localTableName);
            return sql;
        }
        return null;
    }

    /**
     * The FibreColumn table itself always counts as present. Otherwise the local name is resolved
     * to the server TableName, and the column row is looked up by that name plus SafeColumnName.
     */
    public static boolean columnExistsOnServer(SQLiteDatabase readableDb, String localTableName, String localColumnName) {
        if (localTableName.equalsIgnoreCase(LOCAL_TABLE_NAME)) return true;

        FibreTable fibreTable = FibreTable.getByLocalTableName(readableDb, localTableName);

        if (fibreTable == null) return false;

        String sql =
                String.format(
                        "SELECT * FROM [%s] WHERE [%s] = ? AND [%s] = ?",
                        getTableName(FibreColumn.class),
                        FibreColumn.C_TABLE_NAME,
                        FibreColumn.C_SAFE_COLUMN_NAME
                );

        FibreColumn fibreColumn = getObject(FibreColumn.class, readableDb, sql, new String[] { fibreTable.TableName, localColumnName });

        // A null ColumnExists counts as false, as does a column row that was not found.
        if (fibreColumn != null) return fibreColumn.ColumnExists != null && fibreColumn.ColumnExists;

        return false;
    }

    public static FibreColumn get(SQLiteDatabase readableDb, Long id) {
        return (FibreColumn)DbObject.getObject(FibreColumn.class, readableDb, id);
    }

    public static void promptDeleteEntry(Context context, DialogInterface.OnClickListener deleteListener, DialogInterface.OnClickListener cancelListener) {
        promptDelete(context, FibreColumn.class, deleteListener, cancelListener);
    }

    /**
     * Boolean, Decimal and Integer values are written unquoted. Text, Date and Time values get a
     * single quote; for example, "varchar" maps to Text and gives "'".
     */
    public String getQuote() {
        switch (getBaseDataType()) {
            case Boolean:
            case Decimal:
            case Integer:
                return "";
            default:
                return "'";
        }
    }

    public boolean isBoolean() {
        return (!TextUtils.isEmpty(DataType) && DataType.equalsIgnoreCase("bit"));
    }

    public boolean isDate() {
        return (!TextUtils.isEmpty(DataType) && (DataType.equalsIgnoreCase("datetime") || DataType.equalsIgnoreCase("smalldatetime")));
    }

    /**
     * Uses an exact, case-insensitive match against nine type names, with no substring tests like
     * those in getBaseDataType.
     */
    public boolean isNumeric() {
        return (!TextUtils.isEmpty(DataType)
                && (DataType.equalsIgnoreCase("decimal")
                || DataType.equalsIgnoreCase("float")
                || DataType.equalsIgnoreCase("int")
                || DataType.equalsIgnoreCase("money")
                || DataType.equalsIgnoreCase("numeric")
                || DataType.equalsIgnoreCase("real")
                || DataType.equalsIgnoreCase("smallint")
                || DataType.equalsIgnoreCase("smallmoney")
                || DataType.equalsIgnoreCase("tinyint"))
        );
    }

    /**
     * The branch order matters because of the substring tests. "nvarchar" and "ntext" hit the
     * first branch as Text, and "tinyint" and "bigint" reach the "int" test as Integer.
     * "smallmoney" becomes Decimal through "money". A date type becomes Time when the column name
     * contains "time": "datetime" on a column named "StartTime" gives Time, and on "Created" it
     * gives Date. Types matching no branch, such as "image" or "xml", give Unknown.
     */
    public ControlTypeEnum getControlType() {
        String dt = DataType.toLowerCase();
        String cn = ColumnName.toLowerCase();

        if (dt.equals(UNIQUE_IDENTIFIER) || dt.contains("char") || dt.contains("text")) {
            return ControlTypeEnum.Text;
        } else if (dt.contains("int")) {
            return ControlTypeEnum.Integer;
        } else if (dt.equals("double") || dt.equals("decimal") || dt.equals("numeric") || dt.contains("money") || dt.equals("float") || dt.equals("real")) {
            return ControlTypeEnum.Decimal;
        } else if (dt.contains("date")) {
            if (cn.contains("time")) {
                return ControlTypeEnum.Time;
            } else {
                return ControlTypeEnum.Date;
            }
        } else if (dt.equals("bit")) {
            return ControlTypeEnum.Boolean;
        }

        return ControlTypeEnum.Unknown;
    }

    /**
     * The LatLng, Lookup, TextLookup, Chainage and Edit action types take precedence over the data
     * type. A null rule, or any other action type, falls through to the mapping based on DataType.
     */
    public ControlTypeEnum getControlType(ColumnBusinessRule columnBusinessRule) {
        if (columnBusinessRule != null) {
            switch (columnBusinessRule.getActionType()) {
                case LatLng:
                    return ControlTypeEnum.LatLng;
                case Lookup:
                    return ControlTypeEnum.Lookup;
                case TextLookup:
                    return ControlTypeEnum.TextLookup;
                case Chainage:
                    return ControlTypeEnum.Chainage;
                case Edit:
                    return ControlTypeEnum.Edit;
            }
        }

        return getControlType();
    }

    /**
     * Mirrors the branch order of getControlType, with the same Time-versus-Date rule based on the
     * column name. The difference is that unmatched types such as "timestamp" or "image" fall back
     * to Text instead of Unknown.
     */
    public BaseDataTypeEnum getBaseDataType() {
        String dt = DataType.toLowerCase();
        String cn = ColumnName.toLowerCase();

        if (dt.equals(UNIQUE_IDENTIFIER) || dt.contains("char") || dt.contains("text")) {
            return BaseDataTypeEnum.Text;
        } else if (dt.contains("int")) {
            return BaseDataTypeEnum.Integer;
        } else if (dt.equals("double") || dt.equals("decimal") || dt.equals("numeric") || dt.contains("money") || dt.equals("float") || dt.equals("real")) {
            return BaseDataTypeEnum.Decimal;
        } else if (dt.contains("date")) {
            if (cn.contains("time")) {
                return BaseDataTypeEnum.Time;
            } else {
                return BaseDataTypeEnum.Date;
            }
        } else if (dt.equals("bit")) {
            return BaseDataTypeEnum.Boolean;
        }

        return BaseDataTypeEnum.Text;
    }
}
