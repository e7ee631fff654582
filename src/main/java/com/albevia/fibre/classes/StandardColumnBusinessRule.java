/*
 * Adds no behaviour of its own: both constructors pass straight to NoActionColumnBusinessRule, and
 * the second also sets a display format.
 */
package com.albevia.fibre.classes;

import com.albevia.fibre.dbobjects.DbColumnInfo;

/**
 * A visible, editable rule with no action, where only required and the display format vary.
 */
public class StandardColumnBusinessRule extends NoActionColumnBusinessRule {

	public StandardColumnBusinessRule(String columnName, boolean isRequired) {
		super(columnName, isRequired);
	}

	public StandardColumnBusinessRule(String columnName, boolean isRequired, DbColumnInfo.DisplayFormatEnum displayFormat) {
		super(columnName, isRequired, displayFormat);
	}
}
