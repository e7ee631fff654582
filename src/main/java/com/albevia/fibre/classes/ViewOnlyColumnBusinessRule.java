/*
 * Subclass of ColumnBusinessRule whose every constructor passes true just before allowEdit and
 * false just after it. The error action is fixed to None except in the role-name overload, where
 * the caller supplies both the role and the action.
 */
package com.albevia.fibre.classes;

import com.albevia.fibre.dbobjects.DbColumnInfo;

public class ViewOnlyColumnBusinessRule extends ColumnBusinessRule
{
	private static final long serialVersionUID = 1L;

	public ViewOnlyColumnBusinessRule(String name, boolean allowEdit)
	{
		super(name, true, allowEdit, false, ColumnBusinessRule.ActionTypeEnum.None);
	}

	public ViewOnlyColumnBusinessRule(String name, String roleName, boolean allowEdit, ActionTypeEnum onErrorAction)
	{
		super(name, roleName, true, allowEdit, false, onErrorAction);
	}

	public ViewOnlyColumnBusinessRule(String name, boolean allowEdit, int minimumSqliteVersion)
	{
		super(name, true, allowEdit, false, minimumSqliteVersion, ActionTypeEnum.None);
	}

	public ViewOnlyColumnBusinessRule(String columnName, boolean allowEdit, DbColumnInfo.DisplayFormatEnum displayFormat)
	{
		super(columnName, true, allowEdit, false, displayFormat, ActionTypeEnum.None);
	}
}
