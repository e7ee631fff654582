/*
 * Maps one row of the local RiskAssessmentColumns table, whose server name is "Risk Assessment
 * Columns", to public fields. Each row has a text ID, a site name, a numeric column position, a
 * caption, fore and back colours, and created/modified stamps. Instances are filled from a cursor
 * by DbObject. Static helpers return a cursor of the entries for a site plus global ones, ordered
 * by position. Others load single entries by numeric id, ID or any column, and open a delete
 * prompt.
 */
package com.albevia.fibre.dbobjects;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.albevia.fibre.helpers.FilterHelper;

import java.util.Date;

//============================================================================================================================================

@DbTableInfo(
        localTableName = "RiskAssessmentColumns",
        serverTableName = "Risk Assessment Columns",
        idColumnName = RiskAssessmentColumn.C_ID,
        labelSingular = "Risk Assessment Column",
        labelPlural = "Risk Assessment Columns"
)
public class RiskAssessmentColumn extends DbObject
{
    private static final long serialVersionUID = 1L;

    public static final String C_ID = "ID";
    public static final String C_SITE_NAME = "SiteName";
    public static final String C_COLUMN = "Column";
    public static final String C_BACKCOLOUR = "Backcolour";
    public static final String C_FORECOLOUR = "Forecolour";
    public static final String C_COLUMN_CAPTION = "ColumnCaption";
    public static final String C_CREATED_BY = "CreatedBy";
    public static final String C_CREATED_ON = "CreatedOn";
    public static final String C_MODIFIED_BY = "ModifiedBy";
    public static final String C_MODIFIED_ON = "ModifiedOn";

    @DbColumnInfo(columnName = C_ID, label = "ID", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String ID;

    @DbColumnInfo(columnName = C_SITE_NAME, label = "SiteName", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String SiteName;

    @DbColumnInfo(columnName = C_FORECOLOUR, label = "Forecolour", dataType = DbColumnInfo.DataTypeEnum.Integer)
    public Integer Forecolour;

    @DbColumnInfo(columnName = C_BACKCOLOUR, label = "Backcolour", dataType = DbColumnInfo.DataTypeEnum.Integer)
    public Integer Backcolour;

    @DbColumnInfo(columnName = C_COLUMN, label = "Column", dataType = DbColumnInfo.DataTypeEnum.Integer)
    public Integer Column;

    @DbColumnInfo(columnName = C_COLUMN_CAPTION, label = "Column Caption", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String ColumnCaption;

    @DbColumnInfo(columnName = C_CREATED_BY, label = "CreatedBy", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String CreatedBy;

    @DbColumnInfo(columnName = C_CREATED_ON, label = "CreatedOn", dataType = DbColumnInfo.DataTypeEnum.DateTime)
    public Date CreatedOn;

    @DbColumnInfo(columnName = C_MODIFIED_BY, label = "ModifiedBy", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String ModifiedBy;

    @DbColumnInfo(columnName = C_MODIFIED_ON, label = "ModifiedOn", dataType = DbColumnInfo.DataTypeEnum.DateTime)
    public Date ModifiedOn;

    public RiskAssessmentColumn()
    {
        super();
    }

    public RiskAssessmentColumn(Cursor cursor)
    {
        super(cursor);
    }

    public static Cursor getOrdered(SQLiteDatabase database, String siteName)
    {
        // Matches rows for the given site OR rows whose SiteName ends in "GLOBAL" after at least
        // one character and one more. In LIKE, "_" is a one-character wildcard, so both
        // "ALL_GLOBAL" and "ALLXGLOBAL" match.
        String filter = FilterHelper.combineOrFilters(FilterHelper.getEqualsFilter(C_SITE_NAME, siteName), String.format("%s LIKE '%s_GLOBAL'", C_SITE_NAME, "%"), false);

        // %S upper-cases the table and column names, which SQLite accepts because identifiers are
        // case-insensitive. The numeric cast makes a Column of "10" sort after "2" instead of
        // before it.
        String sqlStr = String.format("SELECT * FROM %S WHERE %s ORDER BY CAST(%S AS NUMERIC)", RiskAssessmentColumn.getTableName(RiskAssessmentColumn.class), filter, C_COLUMN);
        // No selection arguments are passed, since the site value is already in the filter text.
        return getCursor(database, sqlStr, null);
    }

    /**
     * controlColumnId must not be null; it is unboxed before the lookup.
     */
    public static RiskAssessmentColumn get(SQLiteDatabase database, Long controlColumnId)
    { return (RiskAssessmentColumn) getObject(RiskAssessmentColumn.class, database, controlColumnId.longValue()); }

    /**
     * The string is matched against the ID column.
     */
    public static RiskAssessmentColumn get(SQLiteDatabase database, String rowId)
    { return (RiskAssessmentColumn) getObject(RiskAssessmentColumn.class, database, C_ID, rowId); }

    /**
     * Looks up by any column name the caller gives, with the value passed as text.
     */
    public static RiskAssessmentColumn getByColumnValue(SQLiteDatabase database, String columnName, String columnValue)
    { return (RiskAssessmentColumn) getObject(RiskAssessmentColumn.class, database, columnName, columnValue); }

    public static String getObjectTableName()
    { return getTableName(RiskAssessmentColumn.class); }

    /**
     * Opens the shared delete prompt for this type; the chosen listener handles the outcome.
     */
    public static void promptDeleteEntry(Context context, DialogInterface.OnClickListener deleteListener, DialogInterface.OnClickListener cancelListener)
    { promptDelete(context, RiskAssessmentColumn.class, deleteListener, cancelListener); }
}
