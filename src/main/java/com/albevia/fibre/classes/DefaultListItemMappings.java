/*
 * Builds SQL expression strings and ListItemDetail descriptors for list rows. Icon ids are chosen
 * by case expressions on whether a column is empty, on a flag, or on a date compared with today.
 * Currency and date display columns are formatted by SqlHelper. Icon details share the label and
 * sort name ICON, Integer type and a false first flag, while currency and date details pass true.
 * Locale.US keeps the formatted ids in ASCII digits whatever the device locale.
 */
package com.albevia.fibre.classes;

import com.albevia.fibre.dbobjects.DbColumnInfo;
import com.albevia.fibre.helpers.SqlHelper;

import java.util.Locale;

public class DefaultListItemMappings
{
    /***
     * @param columnExpression
     * expression without any qualifiers or renaming
     */
    public static String getIconDateExpressionString(String columnExpression, String nextDueColumnExpression,
            int noStatusIconId,
            int pastStatusIconId, int nextDueStatusIconId)
    {
        // Format slots 3, 4 and 5 hold nextDue, past and noStatus ids. A non-empty value picks
        // nextDueStatusIconId. An empty value with a due date before today picks pastStatusIconId.
        // Anything else, including a null due date, picks noStatusIconId. Example: columns done
        // and due with ids 1, 2, 3 give "case when ifnull(done, '') != '' then 3 when ... then 2
        // else 1 end".
        return String.format(Locale.US,
                "case when ifnull(%1$s, '') != '' then %3$d when ifnull(%1$s, '') = '' and date(%2$s) < date('now') then %4$d else %5$d end",
                columnExpression, nextDueColumnExpression, nextDueStatusIconId, pastStatusIconId, noStatusIconId);
    }

    /***
     * @param columnExpression
     * column without any qualifiers or renaming
     */
    public static String getIconDateExpressionString(String columnExpression, int noStatusIconId, int statusIconId)
    {
        // A non-empty value gives statusIconId; a null or empty one gives noStatusIconId.
        return String.format(Locale.US, "case when ifnull(%s, '') != '' then %d else %d end",
                columnExpression,
                statusIconId,
                noStatusIconId);
    }

    public static String getIconExpressionString(int iconId)
    {
        return String.format(Locale.US, "%d", iconId);
    }

    public static String getIconBooleanExpressionString(String columnExpression, int trueIconId, int falseIconId)
    {
        // A null or '0' value yields the first id passed, trueIconId; any other value yields
        // falseIconId.
        return String.format(Locale.US, "case when ifnull(%s, '0') = '0' then %d else %d end",
                columnExpression,
                trueIconId, falseIconId);
    }

    public static final String ICON = "Icon";

    /**
     * SqlHelper wraps the expression for display, while sortingColumnName is passed on separately
     * for ordering.
     */
    public static ListItemDetail getCurrencyDetail(String displayLabel, String genericColumnExpression,
            String sortingColumnName)
    {
        String hdnColumnExpression = SqlHelper.getCurrencySql(genericColumnExpression);
        return new ListItemDetail(true, displayLabel, hdnColumnExpression, sortingColumnName,
                DbColumnInfo.DataTypeEnum.Text);
    }

    public static ListItemDetail getDateDetail(String displayLabel, String genericColumnExpression,
            String sortingColumnName)
    {
        String hdnColumnExpression = SqlHelper.getDDMMYYYYSql(genericColumnExpression);
        return new ListItemDetail(true, displayLabel, hdnColumnExpression, sortingColumnName,
                DbColumnInfo.DataTypeEnum.DateTime);
    }

    public static ListItemDetail getDefaultIconDetail(String iconExpression)
    {
        return new ListItemDetail(false, DefaultListItemMappings.ICON, iconExpression, ICON,
                DbColumnInfo.DataTypeEnum.Integer);
    }

    public static ListItemDetail getDefaultIconDetail(int iconId)
    {
        return new ListItemDetail(false, DefaultListItemMappings.ICON,
                DefaultListItemMappings.getIconExpressionString(iconId), ICON,
                DbColumnInfo.DataTypeEnum.Integer);
    }

    public static ListItemDetail getDefaultIconDetailByCompletedFlag(String completedFlagColumnExpression,
            int trueFlagIconId, int falseFlagIconId)
    {
        String iconExpression = DefaultListItemMappings.getIconBooleanExpressionString(completedFlagColumnExpression,
                trueFlagIconId, falseFlagIconId);

        return getDefaultIconDetail(iconExpression);
    }

    public static ListItemDetail getDefaultIconDetail(String columnExpression, int noStatusIconId, int statusIconId)
    {
        String iconExpression = DefaultListItemMappings.getIconDateExpressionString(columnExpression,
                noStatusIconId,
                statusIconId);

        return getDefaultIconDetail(iconExpression);
    }

    /**
     * Builds the same detail that getDefaultIconDetail(String) would build from this expression.
     */
    public static ListItemDetail getDefaultIconDetail(String columnExpression, String nextDueColumnExpression,
            int noStatusIconId, int pastStatusIconId, int nextDueStatusIconId)
    {
        String iconExpression = DefaultListItemMappings.getIconDateExpressionString(columnExpression,
                nextDueColumnExpression, noStatusIconId,
                pastStatusIconId, nextDueStatusIconId);

        return new ListItemDetail(false, DefaultListItemMappings.ICON, iconExpression, ICON,
                DbColumnInfo.DataTypeEnum.Integer);
    }
}
