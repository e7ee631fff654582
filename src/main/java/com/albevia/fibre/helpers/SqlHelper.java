/*
 * Builds SQLite statement text as plain strings: SELECT, COUNT, UPDATE and INSERT statements, join
 * clauses, IN lists, and expressions that turn date columns into day, month, year and time text
 * through strftime and CASE lookups. The date helpers pass each column through
 * getDelimitedIdentifier, so a bare name becomes [name], and join their pieces with the SQL ||
 * operator, so their output is an expression to place inside a SELECT. The statement builders add
 * WHERE, GROUP BY and ORDER BY only when the given text is non-empty. No state is kept and every
 * method is static.
 */
package com.albevia.fibre.helpers;

import android.text.TextUtils;

import com.albevia.common.helpers.ArrayHelper;

import java.util.List;
import java.util.Map;

public class SqlHelper
{
    /**
     * Keyword text placed between the two table names by getJoin, chosen through
     * getJoinTypeString.
     */
    public static final String INNER_JOIN = "INNER JOIN";
    public static final String LEFT_JOIN = "LEFT JOIN";
    public static final String RIGHT_JOIN = "RIGHT JOIN";
    public static final String OUTER_JOIN = "FULL OUTER JOIN";


    public enum JoinTypeEnum
    {
        InnerJoin,
        LeftJoin,
        RightJoin,
        OuterJoin
    }


    /**
     * A SQL literal for the empty string, made of two single quotes; used as the ifnull default
     * and as the comparison value in getNotNullOrEmptySql.
     */
    public static final String EMPTY_STRING = "''";
    /**
     * Each %s is filled by String.format with a column expression and a default value.
     */
    public static final String FORMAT_IF_NULL = "ifnull(%s, %s)";
    /**
     * Doubled percent signs come out of String.format as single ones, so SQLite's strftime gets
     * its own directives while %s takes the column.
     */
    public static final String FORMAT_YEAR = "strftime('%%y', %s)";
    public static final String FORMAT_DDMMYYYY = "strftime('%%d/%%m/%%Y', %s)";
    public static final String FORMAT_TIME = "strftime('%%H:%%M', %s)";
    public static final String FORMAT_TIME_SECONDS = "strftime('%%H:%%M:%%S', %s)";
    public static final String FORMAT_DAY_OF_MONTH = "strftime('%%d', %s)";


    /**
     * strftime('%m') gives a zero-padded month from '01' to '12', which the CASE maps to a name;
     * any other value, including a NULL date, falls to the else branch and gives ''.
     */
    public static final String FORMAT_MONTH = "case strftime('%%m', %s) " +
            "when '01' then 'January' " +
            "when '02' then 'February' " +
            "when '03' then 'March' " +
            "when '04' then 'April' " +
            "when '05' then 'May' " +
            "when '06' then 'June' " +
            "when '07' then 'July' " +
            "when '08' then 'August' " +
            "when '09' then 'September' " +
            "when '10' then 'October' " +
            "when '11' then 'November' " +
            "when '12' then 'December' " +
            "else '' end";

    public static final String FORMAT_MONTH_ABBREV = "case strftime('%%m', %s) " +
            "when '01' then 'January' " +
            "when '02' then 'February' " +
            "when '03' then 'March' " +
            "when '04' then 'April' " +
            "when '05' then 'May' " +
            "when '06' then 'June' " +
            "when '07' then 'July' " +
            "when '08' then 'August' " +
            "when '09' then 'September' " +
            "when '10' then 'October' " +
            "when '11' then 'November' " +
            "when '12' then 'December' " +
            "else '' end";

    public static final String FORMAT_MONTH_UPPER = "case strftime('%%m', %s) " +
            "when '01' then 'JANUARY' " +
            "when '02' then 'FEBRUARY' " +
            "when '03' then 'MARCH' " +
            "when '04' then 'APRIL' " +
            "when '05' then 'MAY' " +
            "when '06' then 'JUNE' " +
            "when '07' then 'JULY' " +
            "when '08' then 'AUGUST' " +
            "when '09' then 'SEPTEMBER' " +
            "when '10' then 'OCTOBER' " +
            "when '11' then 'NOVEMBER' " +
            "when '12' then 'DECEMBER' " +
            "ELSE '' end";

    public static final String FORMAT_MONTH_ABBREV_UPPER = "case strftime('%%m', %s) " +
            "when '01' then 'JANUARY' " +
            "when '02' then 'FEBRUARY' " +
            "when '03' then 'MARCH' " +
            "when '04' then 'APRIL' " +
            "when '05' then 'MAY' " +
            "when '06' then 'JUNE' " +
            "when '07' then 'JULY' " +
            "when '08' then 'AUGUST' " +
            "when '09' then 'SEPTEMBER' " +
            "when '10' then 'OCTOBER' " +
            "when '11' then 'NOVEMBER' " +
            "when '12' then 'DECEMBER' " +
            "ELSE ''" +
            " end";

    /**
     * strftime('%w') gives '0' for Sunday up to '6' for Saturday; there is no else branch, so a
     * NULL date gives NULL rather than ''.
     */
    public static final String FORMAT_DAY_OF_WEEK = "case strftime('%%w', %s) " +
            "when '0' then 'Sunday' " +
            "when '1' then 'Monday' " +
            "when '2' then 'Tuesday' " +
            "when '3' then 'Wednesday' " +
            "when '4' then 'Thursday' " +
            "when '5' then 'Friday' " +
            "when '6' then 'Saturday' " +
            "end";

    public static final String FORMAT_DAY_OF_WEEK_ABBREV = "case strftime('%%w', %s) " +
            "when '0' then 'Sun' " +
            "when '1' then 'Mon' " +
            "when '2' then 'Tue' " +
            "when '3' then 'Wed' " +
            "when '4' then 'Thu' " +
            "when '5' then 'Fri' " +
            "when '6' then 'Sat' " +
            "end";

    public static final String FORMAT_DAY_OF_WEEK_UPPER = "case strftime('%%w', %s) " +
            "when '0' then 'SUNDAY' " +
            "when '1' then 'MONDAY' " +
            "when '2' then 'TUESDAY' " +
            "when '3' then 'WEDNESDAY' " +
            "when '4' then 'THURSDAY' " +
            "when '5' then 'FRIDAY' " +
            "when '6' then 'SATURDAY' " +
            "end";

    public static final String FORMAT_DAY_OF_WEEK_ABBREV_UPPER = "case strftime('%%w', %s) " +
            "when '0' then 'SUN' " +
            "when '1' then 'MON' " +
            "when '2' then 'TUE' " +
            "when '3' then 'WED' " +
            "when '4' then 'THU' " +
            "when '5' then 'FRI' " +
            "when '6' then 'SAT' " +
            "end";


    /**
     * Wraps the column as ifnull(column, ''), so a NULL reads as an empty string.
     */
    public static String getIfNullValue(String columnName)
    {
        return getIfNullValue(columnName, EMPTY_STRING);

    }

    public static String getIfNullValue(String columnName, String defaultValue)
    {
        return String.format(FORMAT_IF_NULL, columnName, defaultValue);
    }

    /**
     * Example: name gives ifnull(name, '') != '', which is true only when the value is neither
     * NULL nor empty.
     */
    public static String getNotNullOrEmptySql(String columnName)
    {
        return String.format("%s != %s", getIfNullValue(columnName, EMPTY_STRING), EMPTY_STRING);
    }

    /**
     * Creates a value that can be used in a SQL statement even if the value contains a quote.
     * For example, a value of "Booth's" would be converted to "Booth''s" which can be used in SQL safely
     *
     * @param value A string value to be used in a SQL query
     * @return A string value that will not break any SQL queries.
     */
    public static String getSqlSafeValue(String value)
    {
        // Null and empty input is returned as is, so null stays null rather than reaching replace.
        if (TextUtils.isEmpty(value))
        {
            return value;
        }

        return value.replace("'", "''");
    }

    /**
     * Example: field status with values [A, B] gives status IN ('A', 'B').
     */
    public static String getInSql(String fieldName, List<String> values, boolean wrapValuesInQuotes, boolean wrapWhereClauseInParenthesis)
    {
        return String.format("%s IN %s", fieldName, getInSql(values, true, true));
    }

    /**
     * Example: [a, b] with both flags on gives ('a', 'b'), and with both off gives a, b. An empty
     * list gives an empty string, or () when parentheses are wanted.
     */
    public static String getInSql(List<String> values, boolean shouldQuoteValues, boolean shouldProduceParenthesis)
    {
        String format = "%s";

        if (shouldQuoteValues)
        {
            format = "'" + format + "'";
        }

        String result = "";

        for (String value : values)
        {
            String formattedValue = String.format(format, value);

            // A separator is added only once something has been written, so the first value gets
            // no leading comma.
            if (!TextUtils.isEmpty(result))
            {
                result += ", ";
            }

            result += formattedValue;
        }

        if (shouldProduceParenthesis)
        {
            result = String.format("(%s)", result);
        }

        return result;
    }

    /**
     * Example output: Mon, January 05 @ 14:30, with abbreviated weekday, full month name and no
     * year, both parts read from the same column.
     */
    public static String getDayMonthDateAndTimeSql(String dateColumnName)
    {
        return String.format("%s || ' @ ' || %s", getDayMonthDateSql(dateColumnName, false, true, false, false, false), getTimeSql(dateColumnName, false));
    }

    /**
     * Same as the one-column form, but the time after ' @ ' is read from a separate time column.
     */
    public static String getDayMonthDateAndTimeSql(String dateColumnName, String timeColumnName)
    {
        return String.format("%s || ' @ ' || %s", getDayMonthDateSql(dateColumnName, false, true, false, false, false), getTimeSql(timeColumnName, false));
    }

    public static String getDayMonthDateSql(String columnName)
    {
        return getDayMonthDateSql(columnName, false, true, false, false, false);
    }

    public static String getDDMMYYYYSql(String columnName)
    {
        // Must use %%d rather than %d
        return String.format(FORMAT_DDMMYYYY, getDelimitedIdentifier(columnName));
    }

    /**
     * Joins weekday, month and day of month as, for example, Monday, January 05, and with
     * shouldIncludeYear adds a space and the year part from getYearSql. The weekday flags come
     * here as abbreviated before upper case, while getDayOfWeekSql takes upper case first.
     */
    public static String getDayMonthDateSql(String fieldName, boolean shouldIncludeYear, boolean shouldBeAbbreviatedDayOfWeek, boolean shouldDayOfWeekBeUpperCase, boolean shouldMonthBeUpperCase, boolean shouldMonthBeAbbreviated)
    {
        String dayOfWeek = getDayOfWeekSql(fieldName, shouldDayOfWeekBeUpperCase, shouldBeAbbreviatedDayOfWeek);
        String month = getMonthSql(fieldName, shouldMonthBeUpperCase, shouldMonthBeAbbreviated);
        String dayOfMonth = getDayOfMonthSql(fieldName);

        String result = String.format("%s || ', ' || %s || ' ' || %s", dayOfWeek, month, dayOfMonth);

        if (shouldIncludeYear)
        {
            result = String.format("%s || ' ' || %s", result, getYearSql(fieldName));
        }

        return result;
    }


    /**
     * Builds a SQLite printf call that shows the value with two decimals after a dollar sign, so
     * 3.5 shows as $3.50; the field name goes in without brackets.
     */
    public static String getCurrencySql(String fieldName)
    {
        return "printf('$%.2f', " + fieldName + ")";
    }

    public static String getDayOfMonthSql(String dateColumnName)
    {
        // Must use %%d rather than %d
        return String.format(FORMAT_DAY_OF_MONTH, getDelimitedIdentifier(dateColumnName));
    }


    public static String getYearSql(String dateColumnName)
    {
        // Must use %%y rather than %y
        return String.format(FORMAT_YEAR, getDelimitedIdentifier(dateColumnName));
    }


    /**
     * Picks HH:MM, or HH:MM:SS when seconds are wanted, giving for example 14:30 or 14:30:05.
     */
    public static String getTimeSql(String columnName, boolean shouldIncludeSeconds)
    {

        String format;

        if (shouldIncludeSeconds)
        {
            format = FORMAT_TIME_SECONDS;
        }
        else
        {
            format = FORMAT_TIME;
        }

        return String.format(format, getDelimitedIdentifier(columnName));
    }


    public static String getDayOfWeekSql(String columnName, boolean shouldBeUpperCase, boolean shouldBeAbbreviated)
    {

        String format;

        // The combined case is tested first; otherwise a single flag decides, and with neither
        // flag the full mixed-case name is used.
        if (shouldBeAbbreviated && shouldBeUpperCase)
        {
            format = FORMAT_DAY_OF_WEEK_ABBREV_UPPER;
        }
        else if (shouldBeAbbreviated)
        {
            format = FORMAT_DAY_OF_WEEK_ABBREV;
        }
        else if (shouldBeUpperCase)
        {
            format = FORMAT_DAY_OF_WEEK_UPPER;
        }
        else
        {
            format = FORMAT_DAY_OF_WEEK;
        }

        return String.format(format, getDelimitedIdentifier(columnName));
    }


    public static String getMonthSql(String columnName, boolean shouldBeUpperCase, boolean shouldBeAbbreviated)
    {

        String format;

        // Same selection order as getDayOfWeekSql, over the four month CASE formats.
        if (shouldBeAbbreviated && shouldBeUpperCase)
        {
            format = FORMAT_MONTH_ABBREV_UPPER;
        }
        else if (shouldBeAbbreviated)
        {
            format = FORMAT_MONTH_ABBREV;
        }
        else if (shouldBeUpperCase)
        {
            format = FORMAT_MONTH_UPPER;
        }
        else
        {
            format = FORMAT_MONTH;
        }

        return String.format(format, getDelimitedIdentifier(columnName));
    }

    public static String getSqlWithId(String tableName, String[] columnNames, String whereSql)
    {
        return getSqlWithId(tableName, columnNames, whereSql, null);
    }

    public static String getSqlWithId(String tableName, String[] columnNames, String whereSql, String orderBySql)
    {
        // Passes null for GROUP BY and asks for a non-distinct select.
        return getSqlWithId(tableName, columnNames, whereSql, null, orderBySql, false);
    }

    /**
     * Puts _id in front of a non-empty column list, so [name] on t gives SELECT _id, name FROM t;
     * a null or empty list passes through, and getFromSql then selects *.
     */
    public static String getSqlWithId(String tableName, String[] columnNames, String whereSql, String groupBySql, String orderBySql, boolean isDistinctSelect)
    {

        String[] selectColumnsSql = columnNames;

        if (columnNames != null && columnNames.length != 0)
        {
            selectColumnsSql = ArrayHelper.concatenate(new String[]{"_id"}, columnNames);
        }


        return getSql(tableName, selectColumnsSql, whereSql, groupBySql, orderBySql, isDistinctSelect);
    }

    /**
     * Example: table t with where a = 1 gives SELECT COUNT(*) FROM t WHERE a = 1; an empty where
     * counts every row.
     */
    public static String getCountSql(String tableName, String whereSql)
    {

        String result = String.format("SELECT COUNT(*) FROM %s", tableName);

        if (!TextUtils.isEmpty(whereSql))
        {
            result = String.format("%s WHERE %s", result, whereSql);
        }

        return result;
    }

    /**
     * Builds UPDATE [t] SET [a] = 'x', [b] = NULL with one assignment per map entry in the map's
     * iteration order, then adds the WHERE clause when one is given.
     */
    public static String getUpdateSql(String tableName, Map<String, Object> columnNameValues, String whereSql)
    {
        String result = null;

        for (Map.Entry<String, Object> entry : columnNameValues.entrySet())
        {
            String columnName = entry.getKey();
            Object value = entry.getValue();
            String formattedValue = "NULL";

            // Any non-null value goes in as a quoted string through toString with single quotes
            // doubled, so the number 5 becomes '5' and it's becomes 'it''s'.
            if (value != null)
            {
                formattedValue = value.toString();
                formattedValue = String.format("'%s'", formattedValue.replace("'", "''"));
            }

            // The statement head is written with the first entry, and each later entry is preceded
            // by a comma.
            if (result == null)
            {
                result = String.format("UPDATE [%s] SET ", tableName);
            }
            else
            {
                result = String.format("%s, ", result);
            }

            result = String.format("%s%s = %s", result, getDelimitedIdentifier(columnName), formattedValue);
        }


        if (!TextUtils.isEmpty(whereSql))
        {
            result = String.format("%s WHERE %s", result, whereSql);
        }

        return result;
    }

    /**
     * The column list holds every key and a null value is emitted as NULL, so values match
     * columns. An empty map yields "null)".
     */
    public static String getInsertSql(String tableName, Map<String, Object> columnNameValues)
    {
        // Column names go in as given, without brackets, in the map's key order.
        String fromSql = getFromSql(columnNameValues.keySet().toArray(new String[columnNameValues.keySet().size()]));
        String values = null;

        for (Map.Entry<String, Object> entry : columnNameValues.entrySet())
        {
            Object value = entry.getValue();

            {
                String formattedValue = "NULL";

                if (value != null)
                {
                    formattedValue = String.format("'%s'", value.toString().replace("'", "''"));
                }

                if (values == null)
                {
                    // The INSERT head with the whole column list is written when the first value
                    // is formatted; the loop then adds the values, separated by commas.
                    values = String.format("INSERT INTO [%s] (%s) VALUES (", tableName, fromSql);
                }
                else
                {
                    values = String.format("%s, ", values);
                }

                values = String.format("%s%s", values, formattedValue);
            }
        }

        values = String.format("%s)", values);

        return values;
    }

    public static String getJoinTypeString(JoinTypeEnum joinType)
    {

        // A null joinType throws NullPointerException at the switch; the default branch returns
        // INNER JOIN.
        switch (joinType)
        {
            case InnerJoin:
                return INNER_JOIN;
            case LeftJoin:
                return LEFT_JOIN;
            case RightJoin:
                return RIGHT_JOIN;
            case OuterJoin:
                return OUTER_JOIN;
            default:
                    return INNER_JOIN;
        }
    }

    public static String getJoin(JoinTypeEnum joinType, String primaryTableName, String primaryTableKey, String foreignTableName, String foreignTableKey)
    {
        // Positional arguments let the table names repeat: LeftJoin, a, id, b, aId gives a LEFT
        // JOIN b ON a.id = b.aId.
        return String.format("%2$s %1$s %3$s ON %2$s.%4$s = %3$s.%5$s", getJoinTypeString(joinType), primaryTableName, foreignTableName, primaryTableKey, foreignTableKey);
    }

    public static String getSql(String tableName, String[] columnNames, String whereSql)
    {
        return getSql(tableName, columnNames, whereSql, null, null, false);
    }

    /**
     * Clauses are added in SQL order WHERE, GROUP BY, ORDER BY, each only when its text is
     * non-empty; DISTINCT with columns [a, b] on t ordered by a gives SELECT DISTINCT a, b FROM t
     * ORDER BY a.
     */
    public static String getSql(String tableName, String[] columnNames, String whereSql, String groupBySql, String orderBySql, boolean isDistinctSelect)
    {
        String sql = String.format("SELECT %s%s FROM %s", (isDistinctSelect ? "DISTINCT " : ""), getFromSql(columnNames), tableName);

        if (!TextUtils.isEmpty(whereSql))
        {
            sql = String.format("%s WHERE %s", sql, whereSql);
        }

        if (!TextUtils.isEmpty(groupBySql))
        {
            sql = String.format("%s GROUP BY %s", sql, groupBySql);
        }

        if (!TextUtils.isEmpty(orderBySql))
        {
            sql = String.format("%s ORDER BY %s", sql, orderBySql);
        }

        return sql;
    }

    /**
     * Joins the names with commas, so [a, b] gives a, b; null or empty input gives *.
     */
    public static String getFromSql(String[] columnNames)
    {
        String fromSql = "";

        if (columnNames == null || columnNames.length == 0)
        {
            fromSql = "*";
        }
        else
        {
            for (String columnName : columnNames)
            {
                if (TextUtils.isEmpty(fromSql))
                {
                    fromSql = columnName;
                }
                else
                {
                    fromSql = String.format("%s, %s", fromSql, columnName);
                }
            }
        }

        return fromSql;
    }

    /**
     * A name holding both brackets anywhere is left alone, so [a] and t.[a] pass unchanged while
     * name becomes [name]; null and empty are returned as given.
     */
    public static String getDelimitedIdentifier(String identifier)
    {
        if (TextUtils.isEmpty(identifier))
        {
            return identifier;
        }

        if (identifier.contains("[") && identifier.contains("]"))
        {
            return identifier;
        }

        return String.format("[%s]", identifier);
    }

    /**
     * Strips the brackets only when they enclose the whole text: [a] gives a, while t.[a] is
     * returned unchanged.
     */
    public static String getUndelimitedIdentifier(String identifier)
    {
        if (TextUtils.isEmpty(identifier))
        {
            return identifier;
        }

        if (identifier.startsWith("[") && identifier.endsWith("]"))
        {
            return identifier.substring(1, identifier.length() - 1);
        }
        else
        {
            return identifier;
        }
    }


    public static String getCastAsInteger(String fieldName)
    {
        return String.format("CAST(%s AS NUMBER)", fieldName);
    }

}
