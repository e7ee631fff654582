package com.albevia.fibre.classes;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.albevia.common.helpers.AlertHelper;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.FibreColumn;
import com.albevia.fibre.helpers.FilterHelper;
import com.albevia.fibre.helpers.SqlHelper;

import java.io.Serializable;

/**
 * Describes one lookup source: which table and columns to read, the filter, and the sort order. It
 * is Serializable, so every field must stay serializable.
 */
public class LookupSetting implements Serializable {
	private static final long serialVersionUID = 4961100784803994849L;
	public static final String SEQUENCE = "Sequence";
	private String tableName;
	private String filter;
	private String columnName;
	private String columnName2;
	private String returnValueColumnName;
	private String orderBy;
	private boolean columnIsExpression;
	private boolean column2IsExpression;
	private boolean useSequenceIfExists;

	/**
	 * This constructor uses a single column name.
	 * OrderBy defaults to the first column.
	 * No filter is applied.
	 * 
	 * @param tableName
	 */
	public LookupSetting(String tableName, String columnName) {
		super();
		this.tableName = tableName;
		this.columnName = columnName;
		this.orderBy = columnName;
		this.columnName2 = null;
		this.filter = null;
		// The Sequence ordering is on by default in every constructor. Callers that want only
		// orderBy must turn it off through setUseSequenceIfExists(false).
		this.useSequenceIfExists = true; // apply if exists
	}

	/**
	 * This constructor uses a column name and value column name.
	 * OrderBy defaults to the first column.
	 * No filter is applied.
	 * 
	 * @param tableName
	 */
	public LookupSetting(String tableName, String columnName, String columnName2) {
		super();
		this.tableName = tableName;
		this.columnName = columnName;
		this.orderBy = columnName;
		// This constructor leaves filter null, the same as the single-column one, so getSelection
		// adds only the not-empty condition.
		this.columnName2 = columnName2;
		this.useSequenceIfExists = true; // apply if exists
	}

	/**
	 * This constructor uses a column name and value column name.
	 * The filter can be specified.
	 * OrderBy defaults to the first column.
	 * 
	 * @param tableName
	 * @param filter
	 */
	public LookupSetting(String tableName, String columnName, String columnName2, String filter) {
		super();
		this.tableName = tableName;
		this.columnName = columnName;
		this.orderBy = columnName;
		this.columnName2 = columnName2;
		this.filter = filter;
		this.useSequenceIfExists = true; // apply if exists
	}

	/**
	 * This constructor uses a column name and value column name, and a separate return value column name.
	 * OrderBy defaults to the first column.
	 * The filter can be specified.
	 * 
	 * @param tableName
	 * @param filter
	 */
	public LookupSetting(String tableName, String columnName, String columnName2, String returnValueColumnName, String filter) {
		super();
		this.tableName = tableName;
		this.columnName = columnName;
		this.orderBy = columnName;
		this.columnName2 = columnName2;
		this.returnValueColumnName = returnValueColumnName;
		this.filter = filter;
		this.useSequenceIfExists = true; // apply if exists
	}

	/**
	 * All parameters can be specified.
	 * 
	 * @param tableName
	 * @param columnName
	 * @param columnName2
	 * @param filter
	 * @param orderBy
	 */
	public LookupSetting(String tableName, String columnName, String columnName2, String returnValueColumnName, String filter, String orderBy) {
		// Only this constructor lets orderBy differ from columnName. Every other constructor sorts
		// by the display column.
		super();
		this.tableName = tableName;
		this.columnName = columnName;
		this.columnName2 = columnName2;
		this.returnValueColumnName = returnValueColumnName;
		this.filter = filter;
		this.orderBy = orderBy;
		this.useSequenceIfExists = true; // apply if exists
	}

	public void setColumnIsExpression(boolean columnIsExpression) {
		this.columnIsExpression = columnIsExpression;
	}

	public void setColumn2IsExpression(boolean column2IsExpression) {
		this.column2IsExpression = column2IsExpression;
	}

	/**
	 * Gets whether this {@link LookupSetting} should try to order by the Sequence column if it exists.
	 * @return
	 */
	public boolean getUseSequenceIfExists() {
		return this.useSequenceIfExists;
	}

	/**
	 * Sets whether this {@link LookupSetting} should try to order by the Sequence column if it exists.
	 * @param useSequenceIfExists
	 */
	public void setUseSequenceIfExists(boolean useSequenceIfExists) {
		this.useSequenceIfExists = useSequenceIfExists;
	}

	// Read only
	public String getSelection() {
		// Rows whose display column is empty are always dropped, on top of any caller filter. The
		// result can be used as a WHERE clause.
		return FilterHelper.combineFilters(this.filter, FilterHelper.getNotEmptyFilter(this.columnName));
	}

	public boolean getTableExists(SQLiteDatabase database) {
		return DbObject.tableExistsLocally(database, tableName);
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnName2() {
		return columnName2;
	}

	public String getReturnValueColumnName() {
		return returnValueColumnName;
	}

	/**
	 * The name is undelimited before the lookup, so a column stored in delimited form still
	 * matches the plain schema name.
	 */
	private boolean getColumnExists(SQLiteDatabase database) {
		String actualColumnName = SqlHelper.getUndelimitedIdentifier(this.columnName);

		return DbObject.columnExists(database, this.tableName, actualColumnName);
	}

	public boolean getSequenceColumnExists(SQLiteDatabase database) {
		String actualColumnName = SqlHelper.getUndelimitedIdentifier(SEQUENCE);

		return DbObject.columnExists(database, this.tableName, actualColumnName);
	}

	/**
	 * This is true only when the table exists locally, the column can be fetched, and at least one
	 * row passes getSelection. The check runs a COUNT query, so calling it often is costly.
	 */
	public boolean canBeUsed(SQLiteDatabase database) {
		boolean result = false;
		boolean tableExists = this.getTableExists(database);

		if (tableExists) {
			// An expression column is not a real schema column, so the existence check is skipped
			// for it.
			boolean canFetch = this.columnIsExpression || this.getColumnExists(database);

			if (canFetch) {
				int count = DbObject.getCount(database, this.tableName, this.getSelection(), null);

				if (count > 0) {
					result = true;
				}
			}
		}

		return result;
	}

	public boolean useColumn2(SQLiteDatabase database) {
		boolean includeColumn2 = false;

		// An empty or null second column is never used. An expression is accepted without a schema
		// check.
		if (!TextUtils.isEmpty(this.columnName2)) {
			boolean column2Exists;

			if (this.column2IsExpression) {
				column2Exists = true;
			}
			else {
				// This check goes through FibreColumn's server schema, while the main column is
				// checked with DbObject.columnExists.
				column2Exists = FibreColumn.columnExistsOnServer(database, tableName, columnName2);
			}

			if (column2Exists) {
				includeColumn2 = true;
			}
		}

		return includeColumn2;
	}

	public boolean useReturnValueColumn(SQLiteDatabase database) {
		boolean useReturnValueColumn = false;

		// A return-value column is used only when it is named and present in the server schema. It
		// cannot be an expression.
		if (!TextUtils.isEmpty(this.returnValueColumnName)) {
			useReturnValueColumn = FibreColumn.columnExistsOnServer(database, this.tableName, this.returnValueColumnName);
		}

		return useReturnValueColumn;
	}

	public void displayTableMissingAlert(Activity activity) {
		String message = String.format("Could not find the %s table. Try synchronising your database, or contact support if this still does not resolve the problem.", this.tableName);
		AlertHelper.showAlert(activity, "Table missing", message);
	}
}
