/*
 * Maps one row of the local RiskAssessmentRows table, whose server name is "Risk Assessment Rows",
 * to public fields. Each row has a text ID, a site name, a numeric row position, a caption, fore
 * and back colours, and created/modified stamps. Instances are filled from a cursor by DbObject.
 * Static helpers return a cursor of the entries for a site plus global ones, ordered by position.
 * Others load single entries by numeric id, ID or any column, and open a delete prompt.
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
        localTableName = "RiskAssessmentRows",
        serverTableName = "Risk Assessment Rows",
        idColumnName = RiskAssessmentRow.C_ID,
        labelSingular = "Risk Assessment Row",
        labelPlural = "Risk Assessment Rows"
)
public class RiskAssessmentRow extends DbObject
{
    private static final long serialVersionUID = 1L;

    public static final String C_ID = "ID";
    public static final String C_SITE_NAME = "SiteName";
    public static final String C_ROW = "Row";
    public static final String C_BACKCOLOUR = "Backcolour";
    public static final String C_FORECOLOUR = "Forecolour";
    public static final String C_ROW_CAPTION = "RowCaption";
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

    @DbColumnInfo(columnName = C_ROW, label = "Row", dataType = DbColumnInfo.DataTypeEnum.Integer)
    public Integer Row;

    @DbColumnInfo(columnName = C_ROW_CAPTION, label = "Row Caption", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String RowCaption;

    @DbColumnInfo(columnName = C_CREATED_BY, label = "CreatedBy", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String CreatedBy;

    @DbColumnInfo(columnName = C_CREATED_ON, label = "CreatedOn", dataType = DbColumnInfo.DataTypeEnum.DateTime)
    public Date CreatedOn;

    @DbColumnInfo(columnName = C_MODIFIED_BY, label = "ModifiedBy", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String ModifiedBy;

    @DbColumnInfo(columnName = C_MODIFIED_ON, label = "ModifiedOn", dataType = DbColumnInfo.DataTypeEnum.DateTime)
    public Date ModifiedOn;

    public RiskAssessmentRow()
    {
        super();
    }

    public RiskAssessmentRow(Cursor cursor)
    {
        super(cursor);
    }

    public static Cursor getOrdered(SQLiteDatabase database, String siteId)
    {
        // siteId is compared with the SiteName column. The OR also takes any SiteName ending in
        // "GLOBAL" after at least two characters, because "_" in LIKE matches any one character.
        String filter = FilterHelper.combineOrFilters(FilterHelper.getEqualsFilter(C_SITE_NAME, siteId), String.format("%s LIKE '%s_GLOBAL'", C_SITE_NAME, "%"), false);

        // %S upper-cases the table and column names, which SQLite accepts. Casting Row to NUMERIC
        // orders "2" before "10", which a text sort would reverse.
        String sqlStr = String.format("SELECT * FROM %S WHERE %s ORDER BY CAST(%S AS NUMERIC)", getTableName(RiskAssessmentRow.class), filter, C_ROW);
        // The filter already holds its values, so no selection arguments are needed.
        return getCursor(database, sqlStr, null);
    }

    /**
     * controlRowId must not be null; it is unboxed before the lookup.
     */
    public static RiskAssessmentRow get(SQLiteDatabase database, Long controlRowId)
    { return (RiskAssessmentRow) getObject(RiskAssessmentRow.class, database, controlRowId.longValue()); }

    /**
     * The string is matched against the ID column.
     */
    public static RiskAssessmentRow get(SQLiteDatabase database, String rowId)
    { return (RiskAssessmentRow) getObject(RiskAssessmentRow.class, database, C_ID, rowId); }

    /**
     * Looks up by any caller-named column, with the value passed as text.
     */
    public static RiskAssessmentRow getByColumnValue(SQLiteDatabase database, String columnName, String columnValue)
    { return (RiskAssessmentRow) getObject(RiskAssessmentRow.class, database, columnName, columnValue); }

    public static String getObjectTableName()
    { return getTableName(RiskAssessmentRow.class); }

    /**
     * Shows the shared delete prompt for this type; the listeners act on the user's choice.
     */
    public static void promptDeleteEntry(Context context, DialogInterface.OnClickListener deleteListener, DialogInterface.OnClickListener cancelListener)
    { promptDelete(context, RiskAssessmentRow.class, deleteListener, cancelListener); }
}
