/*
 * Reads and writes list options (filter, grouping and sort) as named settings through the Settings
 * base class, and turns them into SQL fragments for a list query. getFilter builds a WHERE
 * fragment in one of two ways: from the single ad hoc field, qualifier and value, or from the
 * FilterCriteria rows of a saved filter, each row passing through getCriteriaString. Relative date
 * tokens such as <THIS MONTH> become a date range through translateFilterToken. getSort yields an
 * ORDER BY fragment. With HasFilter or HasSort false, the matching fragment is an empty string.
 */
package com.albevia.fibre.classes;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.albevia.common.classes.Settings;
import com.albevia.common.helpers.CursorHelper;
import com.albevia.common.helpers.DateFormatHelper;
import com.albevia.common.helpers.StringHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ListSettings extends Settings {

    private static final long serialVersionUID = 6557141879600961538L;

    public static final String SETTING_USE_EXISTING_FILTER = "UseExistingFilter";
    public static final String SETTING_FILTER_ID = "FilterID";
    public static final String SETTING_FILTER_NAME = "FilterName";
    public static final String SETTING_FILTER_FIELD = "FilterField";
    public static final String SETTING_FILTER_QUALIFIER = "FilterQualifier";
    public static final String SETTING_FILTER_VALUE = "FilterValue";
    public static final String SETTING_HAS_FILTER = "HasFilter";

    public static final String SETTING_GROUP_MODE = "GroupMode";
    public static final String SETTING_GROUP_FIELD = "GroupField";
    public static final String SETTING_GROUP_VALUE = "GroupValue";

    public static final String SETTING_HAS_SORT = "HasSort";
    public static final String SETTING_SORT_FIELD = "SortField";
    public static final String SETTING_SORT_ORDER = "SortOrder";

    /**
     * Values that translateFilterToken understands. getCriteriaString checks a criterion's value
     * against this list by exact, case-sensitive match, so '<today>' is treated as a plain value.
     */
    public static List<String> filterTokens = new ArrayList<>();

    static {
        filterTokens.add("<LAST 7 DAYS>");
        filterTokens.add("<LAST CALENDAR YEAR>");
        filterTokens.add("<LAST FINANCIAL YEAR>");
        filterTokens.add("<LAST FORTNIGHT>");
        filterTokens.add("<LAST MONTH>");
        filterTokens.add("<LAST QUARTER>");
        filterTokens.add("<LAST WEEK>");
        filterTokens.add("<NEXT CALENDAR YEAR>");
        filterTokens.add("<NEXT FINANCIAL YEAR>");
        filterTokens.add("<NEXT FORTNIGHT>");
        filterTokens.add("<NEXT MONTH>");
        filterTokens.add("<NEXT QUARTER>");
        filterTokens.add("<NEXT WEEK>");
        filterTokens.add("<THIS CALENDAR YEAR>");
        filterTokens.add("<THIS FINANCIAL YEAR>");
        filterTokens.add("<THIS FORTNIGHT>");
        filterTokens.add("<THIS MONTH>");
        filterTokens.add("<THIS QUARTER>");
        filterTokens.add("<THIS WEEK>");
        filterTokens.add("<TODAY>");
        filterTokens.add("<TOMORROW>");
        filterTokens.add("<YESTERDAY>");
    }

    /**
     * Turns a token such as <LAST MONTH> into a comparison of fieldName against the start and end
     * of that period, covering whole days from 00:00:00 to 23:59:59. The Date constructors take
     * years since 1900 and zero-based months, and out-of-range day or month numbers roll over into
     * neighbouring months and years.
     */
    private static String translateFilterToken(String fieldName, String qualifier, String token) {

        // Strips the angle brackets, then splits e.g. 'THIS CALENDAR YEAR' into prefix 'THIS' and
        // units 'CALENDAR YEAR'. The three single-word tokens have no prefix, so they are mapped
        // to a DAY period by hand.
        String target = token.substring(1, token.length() - 1);
        String prefix;
        String units;
        if (target.equals("TODAY")) {
            prefix = "THIS";
            units = "DAY";
        } else if (target.equals("YESTERDAY")) {
            prefix = "LAST";
            units = "DAY";
        } else if (target.equals("TOMORROW")) {
            prefix = "NEXT";
            units = "DAY";
        } else {
            prefix = target.substring(0, 4);
            units = target.substring(5);
        }

        int adjustment;
        if (prefix.equals("LAST")) {
            adjustment = -1;
        } else if (prefix.equals("NEXT")) {
            adjustment = 1;
        } else {
            adjustment = 0;
        }

        Date startDate;
        Date endDate;

        Date now = new Date();
        int month = now.getMonth();

        if (units.equals("HOUR")) {

            startDate = new Date(now.getYear(), now.getMonth(), now.getDate(), now.getHours() + adjustment, 0, 0);
            endDate = new Date(now.getYear(), now.getMonth(), now.getDate(), now.getHours() + adjustment, 59, 59);

        } else if (units.equals("DAY")) {

            startDate = new Date(now.getYear(), now.getMonth(), now.getDate() + adjustment, 0, 0, 0);
            endDate = new Date(now.getYear(), now.getMonth(), now.getDate() + adjustment, 23, 59, 59);

        } else if (units.equals("WEEK")) {

            // getDay is 0 for Sunday, so the week runs Monday to Sunday. On Wednesday the 10th
            // (dow 3), the start is 10-3+1 = the 8th and the end is 10+7-3 = the 14th, each
            // shifted by 7 days for LAST or NEXT.
            int dow = now.getDay();
            startDate = new Date(now.getYear(), now.getMonth(), now.getDate() - dow + 1 + (adjustment * 7), 0, 0, 0);
            endDate = new Date(now.getYear(), now.getMonth(), now.getDate() + 7 - dow + (adjustment * 7), 23, 59, 59);

        } else if (units.equals("7 DAYS")) {

            // Only LAST uses this unit, and the adjustment is ignored: the range is the six days
            // before today plus today.
            startDate = new Date(now.getYear(), now.getMonth(), now.getDate() - 6, 0, 0, 0);
            endDate = new Date(now.getYear(), now.getMonth(), now.getDate(), 23, 59, 59);


        } else if (units.equals("FORTNIGHT")) {

            // Spans 14 days: THIS runs from 7 days back to 7 days ahead, LAST covers the 14 days
            // ending today, and NEXT the 14 days starting today.
            startDate = new Date(now.getYear(), now.getMonth(), now.getDate()
                    + ((adjustment - 1) * 7), 0, 0, 0);
            endDate = new Date(now.getYear(), now.getMonth(), now.getDate()
                    + ((adjustment + 1) * 7), 23, 59, 59);

        } else if (units.equals("MONTH")) {

            // Day 0 of the following month is the last day of the start month, so a February start
            // ends on the 28th or 29th. LAST in January gives month -1, which rolls back to
            // December of the previous year.
            startDate = new Date(now.getYear(), now.getMonth() + adjustment, 1, 0, 0, 0);
            endDate = new Date(startDate.getYear(), startDate.getMonth() + 1, 0, 23, 59, 59);

        } else if (units.equals("QUARTER")) {

            // Quarter number from the zero-based month: May (4) gives ceil(5/3) = 2, so the start
            // is month 3 (April 1) and the end is day 0 of month 6, which is June 30.
            int quarter = (int) Math.ceil((double) (month + 1) / 3);
            startDate = new Date(now.getYear(), ((quarter - 1) * 3) + (adjustment * 3), 1, 0, 0, 0);
            endDate = new Date(startDate.getYear(), startDate.getMonth() + 3, 0, 23, 59, 59);

        } else if (units.equals("CALENDAR YEAR")) {

            startDate = new Date(now.getYear() + adjustment, 0, 1, 0, 0, 0);
            endDate = new Date(startDate.getYear(), 11, 31, 23, 59, 59);

        } else if (units.equals("FINANCIAL YEAR")) {

            // financial year runs from 1 July to 30 June
            startDate = new Date(now.getYear() + (month >= 6 ? 0 : -1) + adjustment, 6, 1, 0, 0, 0);
            // Before July (month 6) the start year drops back by one. In March of some year Y,
            // THIS therefore starts in July of Y-1 and ends in June of Y.
            endDate = new Date(startDate.getYear() + 1, 5, 30, 23, 59, 59);

        } else {

            startDate = now;
            endDate = now;
        }

        // Strings in this layout sort as text in time order, so the string comparisons below work
        // as date comparisons.
        String startDateString = DateFormatHelper.formatDate(startDate, "yyyy-MM-dd HH:mm:ss");
        String endDateString = DateFormatHelper.formatDate(endDate, "yyyy-MM-dd HH:mm:ss");
        String filterSQL = "";

        // '=' and qualifiers starting with LI (such as LIKE) match inside the inclusive range. The
        // one-sided qualifiers pick the bound that keeps the whole period on the matching side, so
        // '<' compares with the start and '>' with the end. Any other qualifier leaves an empty
        // string.
        if (qualifier.equals("=") || (qualifier.startsWith("LI"))) {
            filterSQL = String.format("%s >= '%s' AND %s <= '%s'", fieldName, startDateString,
                    fieldName, endDateString);
        } else if (qualifier.equals("<>")) {
            // "<>" matches values outside the range.
            filterSQL = String.format("(%s < '%s' OR %s > '%s')", fieldName, startDateString,
                    fieldName, endDateString);
        } else if (qualifier.equals("<")) {
            filterSQL = String.format("%s < '%s'", fieldName, startDateString);
        } else if (qualifier.equals("<=")) {
            filterSQL = String.format("%s <= '%s'", fieldName, endDateString);
        } else if (qualifier.equals(">")) {
            filterSQL = String.format("%s > '%s'", fieldName, endDateString);
        } else if (qualifier.equals(">=")) {
            filterSQL = String.format("%s >= '%s'", fieldName, startDateString);
        }

        return filterSQL;
    }

    public ListSettings(Context context, String filePath) {
        super(context, filePath);
    }

    public String getGroupField() {

        return this.getString(SETTING_GROUP_FIELD, "");
    }

    public void setGroupField(String groupField) {

        this.setString(SETTING_GROUP_FIELD, groupField);
    }

    public String getGroupValue() {

        return this.getString(SETTING_GROUP_VALUE, "");
    }

    public void setGroupValue(String groupValue) {

        this.setString(SETTING_GROUP_VALUE, groupValue);
    }

    public GroupModeEnum getGroupMode() {

        // Defaults to All when nothing is stored. Enum.valueOf throws IllegalArgumentException if
        // the stored text is not a constant name such as WithData.
        String value = this.getString(SETTING_GROUP_MODE, GroupModeEnum.All.toString());
        return GroupModeEnum.valueOf(value);
    }

    public void setGroupMode(GroupModeEnum groupMode) {

        this.setString(SETTING_GROUP_MODE, groupMode.toString());
    }

    public boolean getHasFilter() {

        boolean value = this.getBoolean(SETTING_HAS_FILTER, false);
        return value;
    }

    public void setHasFilter(boolean hasFilter) {

        this.setBoolean(SETTING_HAS_FILTER, hasFilter);
    }

    public boolean getUseExisting() {

        return this.getBoolean(SETTING_USE_EXISTING_FILTER, false);
    }

    public void setUseExisting(boolean useExisting) {

        this.setBoolean(SETTING_USE_EXISTING_FILTER, useExisting);
    }

    public String getFilterID() {

        return this.getString(SETTING_FILTER_ID, "");
    }

    public void setFilterID(String filterID) {

        this.setString(SETTING_FILTER_ID, filterID);
    }

    public String getFilterName() {

        return this.getString(SETTING_FILTER_NAME, "");
    }

    public void setFilterName(String filterName) {

        this.setString(SETTING_FILTER_NAME, filterName);
    }

    public String getFilterField() {

        return this.getString(SETTING_FILTER_FIELD, "");
    }

    public void setFilterField(String filterField) {

        this.setString(SETTING_FILTER_FIELD, filterField);
    }

    public String getFilterQualifier() {

        return this.getString(SETTING_FILTER_QUALIFIER, "=");
    }

    public void setFilterQualifier(String filterQualifier) {

        this.setString(SETTING_FILTER_QUALIFIER, filterQualifier);
    }

    public String getFilterValue() {

        return this.getString(SETTING_FILTER_VALUE, "");
    }

    public void setFilterValue(String filterValue) {

        this.setString(SETTING_FILTER_VALUE, filterValue);
    }

    /**
     * Builds 'field qualifier value' from the ad hoc settings. The value is quoted and escaped by
     * sqlEscapeString, while the field and qualifier are inserted as stored. When enableMathOnNull
     * is false, the field is wrapped in IFNULL(field, '') so NULL values compare as empty text,
     * e.g. Status = '' matches NULL rows.
     */
    public String getAdHocFilter(boolean enableMathOnNull) {

        String filterString;

        if (enableMathOnNull) {
            filterString = String.format("%s %s %s", getFilterField(), getFilterQualifier(),
                    DatabaseUtils.sqlEscapeString(StringHelper.ignoreNull(getFilterValue())));
        } else {
            filterString = String.format("IFNULL(%s, '') %s %s", getFilterField(), getFilterQualifier(),
                    DatabaseUtils.sqlEscapeString(StringHelper.ignoreNull(getFilterValue())));
        }

        return filterString;
    }

    /**
     * Returns an empty string unless HasFilter is set. For a saved filter, the criteria rows are
     * read in Sequence order and each non-empty criterion is appended after a space. The result
     * therefore begins with a space and also carries the first row's AndOr text.
     */
    public String getFilter(Context context, String filePath, boolean enableMathOnNull) {

        String result = "";

        if (this.getHasFilter()) {

            if (this.getUseExisting()) {

                if (enableMathOnNull) {
                    // an existing filter is represented by its name here
                    result = this.getFilterName();
                } else {

                    SQLiteDatabase db = ApplicationDatabaseManager.getDatabaseHelper(context, filePath).getReadableDatabase();

                    String where = "FilterID = ?";
                    String[] whereArgs = {this.getFilterID()};
                    Cursor c = db.query("FilterCriteria", null, where, whereArgs, null, null, "Sequence");

                    if (c != null) {

                        while (c.moveToNext()) {

                            String criteriaString = this.getCriteriaString(c);

                            if (!criteriaString.equals("")) {
                                result = String.format("%s %s", result, criteriaString);
                            }
                        }

                        c.close();
                    }
                }

            } else {
                result = this.getAdHocFilter(enableMathOnNull);
            }
        }

        return result;
    }


    /**
     * Same as the Context overload, but it reads from a database the caller supplies. With a saved
     * filter the criteria SQL is built whatever enableMathOnNull says; the flag only affects the
     * ad hoc branch.
     */
    public String getFilter(SQLiteDatabase db, boolean enableMathOnNull) {

        String result = "";

        if (this.getHasFilter()) {

            if (this.getUseExisting()) {

                String query = "SELECT * FROM FilterCriteria WHERE FilterID = ? ORDER BY Sequence";
                String[] arguments = {this.getFilterID()};
                Cursor c = db.rawQuery(query, arguments);

                while (c.moveToNext()) {

                    String criteriaString = this.getCriteriaString(c);

                    if (!criteriaString.equals("")) {
                        result = String.format("%s %s", result, criteriaString);
                    }
                }

                c.close();

            } else {
                result = this.getAdHocFilter(enableMathOnNull);
            }
        }

        return result;
    }

    /**
     * Turns one FilterCriteria row into 'AndOr OpenBracket expression CloseBracket', e.g. AND (
     * Amount > '5' ), reading columns by name regardless of case. A row needs both a field (DBName
     * with spaces removed) and a qualifier; otherwise the result is empty and callers skip it.
     */
    private String getCriteriaString(Cursor c) {

        String result = "";

        String andOr = StringHelper
                .ignoreNull(c.getString(CursorHelper.getColumnIndexIgnoreCase(c, "AndOr")));
        String openBracket = StringHelper
                .ignoreNull(c.getString(CursorHelper.getColumnIndexIgnoreCase(c, "OpenBracket")));
        String fieldName = StringHelper
                .removeSpaces(c.getString(CursorHelper.getColumnIndexIgnoreCase(c, "DBName")));
        String qualifier = StringHelper
                .ignoreNull(c.getString(CursorHelper.getColumnIndexIgnoreCase(c, "Qualifier")));
        String value = StringHelper
                .ignoreNull(c.getString(CursorHelper.getColumnIndexIgnoreCase(c, "Value")));
        String closeBracket = StringHelper
                .ignoreNull(c.getString(CursorHelper.getColumnIndexIgnoreCase(c, "CloseBracket")));

        if (!TextUtils.isEmpty(fieldName) && !TextUtils.isEmpty(qualifier)) {

            // With an empty value the field becomes IFNULL(field, ''), so a blank '=' criterion
            // also matches NULL entries.
            if (TextUtils.isEmpty(value)) {
                fieldName = String.format("IFNULL(%s, '')", fieldName);
            }

            // A token already yields the whole comparison, with fieldName inside it, so it
            // replaces value directly.
            if (filterTokens.contains(value)) {

                value = translateFilterToken(fieldName, qualifier, value);

            } else if (fieldName.toLowerCase().contains("date")) {

                // Fields whose name contains 'date' in any case take values typed as dd/MM/yyyy
                // and rewrite them in the storage format. Text that does not parse is compared as
                // typed.
                Date reportDate = DateFormatHelper.getDate(value, "dd/MM/yyyy");
                String valueString;

                if (reportDate != null) {
                    valueString = DateFormatHelper.formatStorageDate(reportDate);
                } else {
                    valueString = value;
                }

                value = String.format("%s %s %s", fieldName, qualifier, DatabaseUtils.sqlEscapeString(valueString));
            } else {
                value = String.format("%s %s %s", fieldName, qualifier, DatabaseUtils.sqlEscapeString(value));
            }

            result = String.format("%s %s %s %s", andOr, openBracket, value, closeBracket);
        }

        return result;
    }

    public boolean getHasSort() {

        return this.getBoolean(SETTING_HAS_SORT, false);
    }

    public void setHasSort(boolean hasSort) {

        this.setBoolean(SETTING_HAS_SORT, hasSort);
    }

    public String getSortField() {

        return this.getString(SETTING_SORT_FIELD, "");
    }

    public void setSortField(String sortField) {

        this.setString(SETTING_SORT_FIELD, sortField);
    }

    public String getSortOrder() {

        return this.getString(SETTING_SORT_ORDER, "");
    }

    public void setSortOrder(String sortOrder) {

        this.setString(SETTING_SORT_ORDER, sortOrder);
    }

    /**
     * Gives 'field order', e.g. 'Name DESC', for an ORDER BY clause, or an empty string when
     * HasSort is false. Both parts are inserted without checking.
     */
    public String getSort() {

        String sql = "";

        if (this.getHasSort()) {
            sql = String.format("%s %s", this.getSortField(), this.getSortOrder());
        }

        return sql;
    }

    public enum GroupModeEnum {All, WithData, Specific}


}
