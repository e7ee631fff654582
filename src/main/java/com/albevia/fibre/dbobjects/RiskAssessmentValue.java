/*
 * Maps one cell of a risk assessment grid, identified by row, column and site name, onto a local
 * table, with colour values and audit columns held in annotated fields. The simple lookups pass
 * this class to the shared DbObject helpers. The row, column and site lookup builds its own SQL so
 * that an entry for the given site and a site-wide "_GLOBAL" entry can both satisfy the search.
 */
package com.albevia.fibre.dbobjects;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.albevia.fibre.helpers.FilterHelper;

import java.util.Date;

/**
 * Names the text ID column as the record key, while get(database, Long) looks rows up by a numeric
 * id instead.
 */
@DbTableInfo(idColumnName = RiskAssessmentValue.C_ID, serverTableName = "Risk Assessment Values", localTableName = "RiskAssessmentValues", labelSingular = "Risk Assessment Value", labelPlural = "Risk Assessment Values")

public class RiskAssessmentValue extends DbObject {

	private static final long serialVersionUID = 1L;

    @DbColumnInfo(columnName = C_ID, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_ID)
    public String ID;
	public static final String C_ID = "ID";

    @DbColumnInfo(columnName = C_COLUMN, dataType = DbColumnInfo.DataTypeEnum.Integer, label = C_COLUMN)
    public Integer Column;
    public static final String C_COLUMN = "Column";

    @DbColumnInfo(columnName = C_BACKCOLOUR, dataType = DbColumnInfo.DataTypeEnum.Integer, label = C_BACKCOLOUR)
    public Integer Backcolour;
    public static final String C_BACKCOLOUR = "Backcolour";

    @DbColumnInfo(columnName = C_FORECOLOUR, dataType = DbColumnInfo.DataTypeEnum.Integer, label = C_FORECOLOUR)
    public Integer Forecolour;
    public static final String C_FORECOLOUR = "Forecolour";

    @DbColumnInfo(columnName = C_ROW, dataType = DbColumnInfo.DataTypeEnum.Integer, label = C_ROW)
    public Integer Row;
    public static final String C_ROW = "Row";

    @DbColumnInfo(columnName = C_SITE_NAME, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_SITE_NAME)
    public String SiteName;
    public static final String C_SITE_NAME = "SiteName";

    @DbColumnInfo(columnName = C_VALUE, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_VALUE)
    public String Value;
    public static final String C_VALUE = "Value";

    @DbColumnInfo(columnName = C_CREATED_BY, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_CREATED_BY)
    public String CreatedBy;
    public static final String C_CREATED_BY = "CreatedBy";

    @DbColumnInfo(columnName = C_CREATED_ON, dataType = DbColumnInfo.DataTypeEnum.DateTime, label = C_CREATED_ON)
    public Date CreatedOn;
    public static final String C_CREATED_ON = "CreatedOn";

    @DbColumnInfo(columnName = C_MODIFIED_BY, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_MODIFIED_BY)
    public String ModifiedBy;
    public static final String C_MODIFIED_BY = "ModifiedBy";

    @DbColumnInfo(columnName = C_MODIFIED_ON, dataType = DbColumnInfo.DataTypeEnum.DateTime, label = C_MODIFIED_ON)
    public Date ModifiedOn;
    public static final String C_MODIFIED_ON = "ModifiedOn";

	public RiskAssessmentValue() {

	}

    /**
     * Reading the row is left entirely to the DbObject constructor.
     */
    public RiskAssessmentValue(Cursor cursor) {
	    super(cursor);
    }

	public static RiskAssessmentValue get(SQLiteDatabase database, Long id) {

		return getObject(RiskAssessmentValue.class, database, id);
	}
	
	/**
	 * Matches on the text ID column rather than the numeric id used by the Long overload.
	 */
	public static RiskAssessmentValue get(SQLiteDatabase database, String id) {
		
		return getObject(RiskAssessmentValue.class, database, C_ID, id);
	}
	
	/**
	 * columnName goes to the shared lookup as given, so callers should pass one of the C_
	 * constants above.
	 */
	public static RiskAssessmentValue getByColumnValue(SQLiteDatabase database, String columnName, String value) {
		
		return getObject(RiskAssessmentValue.class, database, columnName, value);
	}
	
	public static String getObjectTableName() {
		
		return getTableName(RiskAssessmentValue.class);
	}
	
	public static void promptDeleteEntry(Context parent, DialogInterface.OnClickListener okClicked, DialogInterface.OnClickListener cancelClicked) {
			
	    promptDelete(parent, RiskAssessmentValue.class, okClicked, cancelClicked);
	}

    /**
     * Finds the cell at a row and column for one site, and also accepts rows whose site name ends
     * in GLOBAL. For row 2, column 3 and site "North", the filter requires Row = 2, Column = 3,
     * and either SiteName = 'North' or SiteName LIKE '%_GLOBAL'.
     */
    public static RiskAssessmentValue get(SQLiteDatabase database, int row, int column, String siteName) {

        String siteFilter =
                FilterHelper.combineOrFilters(
                        FilterHelper.getEqualsFilter(C_SITE_NAME, siteName),
                        String.format("%s LIKE '%s_GLOBAL'", C_SITE_NAME, "%"),
                        true);

        String filter = FilterHelper.combineFilters(
                FilterHelper.getEqualsFilter(C_ROW, String.valueOf(row)),
                FilterHelper.getEqualsFilter(C_COLUMN, String.valueOf(column)),
                siteFilter
        );

        // Every value is already written into the filter text by the helpers, which is why the
        // call below passes no selection arguments.
        String query = String.format("SELECT * FROM %s WHERE %s", RiskAssessmentValue.getTableName(RiskAssessmentValue.class), filter);

        return (RiskAssessmentValue) getObject(RiskAssessmentValue.class, database, query, (String[]) null);
    }
}
