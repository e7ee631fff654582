/*
 * Builds ColumnBusinessRule objects whose action type is None in every overload, which also pass
 * true for the base constructor's second and fourth flags. Only the column name, the locate flag
 * and an optional hide-if-blank setting or display format vary.
 */
package com.albevia.fibre.classes;

import com.albevia.fibre.dbobjects.DbColumnInfo;

public class NoActionColumnBusinessRule extends ColumnBusinessRule {
	private static final long serialVersionUID = -302432284059625000L;

	public NoActionColumnBusinessRule(String columnName, boolean locateEnabled) {
		super(columnName, true, locateEnabled, true, ColumnBusinessRule.ActionTypeEnum.None);
	}

	/**
	 * The base call takes no hide-if-blank argument, so it is applied through the setter
	 * afterwards.
	 */
	public NoActionColumnBusinessRule(String columnName, boolean locateEnabled, boolean hideIfBlank) {
		super(columnName, true, locateEnabled, true, ColumnBusinessRule.ActionTypeEnum.None);
		this.setHideIfBlank(hideIfBlank);
	}

	public NoActionColumnBusinessRule(String columnName, boolean locateEnabled, DbColumnInfo.DisplayFormatEnum displayFormatEnum) {
		super(columnName, true, locateEnabled, true, displayFormatEnum, ColumnBusinessRule.ActionTypeEnum.None);
	}

	/**
	 * Takes the display format as a code-page number instead of an enum value.
	 */
	public NoActionColumnBusinessRule(String columnName, boolean locateEnabled, int displayFormatCodePage) {
		super(columnName, true, locateEnabled, true, displayFormatCodePage, ColumnBusinessRule.ActionTypeEnum.None);
	}
}
