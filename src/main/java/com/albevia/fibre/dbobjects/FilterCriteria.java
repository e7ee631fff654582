/*
 * Represents one row of a saved filter and turns it into either a readable line or a SQLite
 * where-clause fragment. Rows are loaded through DbObject from a cursor, built fresh by create, or
 * rebuilt from a Parcel or from JSON through FilterCriteriaSerializer, which clone also uses. For
 * SQL, getCriteriaString adds the conjunction and brackets around getSql. getSql validates Value
 * against the Qualifier and the column type, quotes and escapes it, then hands the fragment to
 * translateFilterTokens, which turns angle-bracket date tokens into ranges of formatted
 * timestamps. getSql also sets lastMessage, displayName and the cached qualifier fields, so
 * getFullDescription gives its fullest text after getSql has run.
 */
package com.albevia.fibre.dbobjects;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.albevia.common.helpers.DateFormatHelper;
import com.albevia.common.helpers.DateHelper;
import com.albevia.common.helpers.NumberHelper;
import com.albevia.common.helpers.StringHelper;
import com.albevia.fibre.filtering.Qualifier;
import com.albevia.fibre.helpers.SerializationHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Maps the class onto the FilterCriteria table on both the local and server side, keyed by the
 * FilterCriteriaID column; the DbColumnInfo annotations below tie each persisted field to the
 * column named by its C_ constant.
 */
@DbTableInfo(localTableName="FilterCriteria",serverTableName="FilterCriteria",
        idColumnName= FilterCriteria.C_FILTER_CRITERIA_ID, labelSingular="FilterCriteria", labelPlural="FilterCriterias")
public class FilterCriteria extends DbObject implements Parcelable, Serializable {

    /**
     * Each persisted field takes its column name and label from the C_ constants further down, and
     * the JSON serializer uses the same constants as property names, so renaming a constant
     * changes the table mapping and the JSON keys together.
     */
    @DbColumnInfo(columnName=C_AND_OR, label= C_AND_OR, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String AndOr;
    @DbColumnInfo(columnName=C_CLOSE_BRACKET, label= C_CLOSE_BRACKET, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String CloseBracket;
    @DbColumnInfo(columnName=C_CREATED_BY, label= C_CREATED_BY, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String CreatedBy;
    /**
     * create gives CreatedOn and ModifiedOn the same Date object; Parcel and JSON round trips
     * carry both dates as storage-format strings.
     */
    @DbColumnInfo(columnName=C_CREATED_ON, label= C_CREATED_ON, dataType = DbColumnInfo.DataTypeEnum.DateTime)
    public Date CreatedOn;
    @DbColumnInfo(columnName=C_DBNAME, label= C_DBNAME, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String DBName;
    @DbColumnInfo(columnName=C_FILTER_CRITERIA_ID, label= C_FILTER_CRITERIA_ID, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String FilterCriteriaID;
    @DbColumnInfo(columnName=C_FILTER_ID, label= C_FILTER_ID, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String FilterID;
    @DbColumnInfo(columnName=C_MODIFIED_BY, label= C_MODIFIED_BY, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String ModifiedBy;
    @DbColumnInfo(columnName=C_MODIFIED_ON, label= C_MODIFIED_ON, dataType = DbColumnInfo.DataTypeEnum.DateTime)
    public Date ModifiedOn;
    @DbColumnInfo(columnName=C_OPEN_BRACKET, label= C_OPEN_BRACKET, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String OpenBracket;
    /**
     * May hold any of a Qualifier's three forms (code, plain English or SQL), as matched by
     * getQualifierObject(String); getSql overwrites it with the canonical code once that lookup
     * succeeds.
     */
    @DbColumnInfo(columnName=C_QUALIFIER, label= C_QUALIFIER, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String qualifier;
    /**
     * Boxed, but clear compares it with 1 and writeToParcel writes it as an int, so both unbox it
     * and need it non-null.
     */
    @DbColumnInfo(columnName=C_SEQUENCE, label= C_SEQUENCE, dataType = DbColumnInfo.DataTypeEnum.Integer)
    public Integer Sequence;
    @DbColumnInfo(columnName=C_SITE_NAME, label= C_SITE_NAME, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String SiteName;
    @DbColumnInfo(columnName=C_VALUE, label= C_VALUE, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String Value;

    public static final String C_AND_OR = "AndOr";
    public static final String C_CLOSE_BRACKET = "CloseBracket";
    public static final String C_CREATED_BY = "CreatedBy";
    public static final String C_CREATED_ON = "CreatedOn";
    public static final String C_DBNAME = "DBName";
    public static final String C_FILTER_CRITERIA_ID = "FilterCriteriaID";
    public static final String C_FILTER_ID = "FilterID";
    public static final String C_MODIFIED_BY = "ModifiedBy";
    public static final String C_MODIFIED_ON = "ModifiedOn";
    public static final String C_OPEN_BRACKET = "OpenBracket";
    public static final String C_QUALIFIER = "Qualifier";
    public static final String C_SEQUENCE = "Sequence";
    public static final String C_SITE_NAME = "SiteName";
    public static final String C_VALUE = "Value";

    /**
     * Placeholder tokens a user can enter as Value; translateFilterTokens finds them inside the
     * generated SQL and replaces the comparison with a range built from the current date. The
     * search runs on upper-cased text, so these constants must stay upper case.
     */
    public static final String TODAY = "<TODAY>";
    public static final String YESTERDAY = "<YESTERDAY>";
    public static final String TOMORROW = "<TOMORROW>";
    public static final String LAST_HOUR = "<LAST HOUR>";
    public static final String THIS_HOUR = "<THIS HOUR>";
    public static final String NEXT_HOUR = "<NEXT HOUR>";

    public static final String LAST_WEEK = "<LAST WEEK>";
    public static final String THIS_WEEK = "<THIS WEEK>";
    public static final String NEXT_WEEK = "<NEXT WEEK>";

    public static final String LAST_7_DAYS = "<LAST 7 DAYS>";

    public static final String LAST_FORTNIGHT = "<LAST FORTNIGHT>";
    public static final String THIS_FORTNIGHT = "<THIS FORTNIGHT>";
    public static final String NEXT_FORTNIGHT = "<NEXT FORTNIGHT>";

    /**
     * The DAY tokens, like the plain LAST, THIS and NEXT YEAR tokens, are recognised by
     * translateFilterTokens but are in neither DATE_TOKENS nor filterTokens, so
     * getCriteriaStringForDisplay quotes them like ordinary values.
     */
    public static final String LAST_DAY = "<LAST DAY>";
    public static final String THIS_DAY = "<THIS DAY>";
    public static final String NEXT_DAY = "<NEXT DAY>";

    public static final String LAST_MONTH = "<LAST MONTH>";
    public static final String THIS_MONTH = "<THIS MONTH>";
    public static final String NEXT_MONTH = "<NEXT MONTH>";
    public static final String NEXT_2_MONTHS = "<NEXT 2 MONTHS>";

    public static final String LAST_QUARTER = "<LAST QUARTER>";
    public static final String THIS_QUARTER = "<THIS QUARTER>";
    public static final String NEXT_QUARTER = "<NEXT QUARTER>";

    public static final String LAST_YEAR = "<LAST YEAR>";
    public static final String THIS_YEAR = "<THIS YEAR>";
    public static final String NEXT_YEAR = "<NEXT YEAR>";

    public static final String LAST_CALENDAR_YEAR = "<LAST CALENDAR YEAR>";
    public static final String THIS_CALENDAR_YEAR = "<THIS CALENDAR YEAR>";
    public static final String NEXT_CALENDAR_YEAR = "<NEXT CALENDAR YEAR>";

    public static final String LAST_FINANCIAL_YEAR = "<LAST FINANCIAL YEAR>";
    public static final String THIS_FINANCIAL_YEAR = "<THIS FINANCIAL YEAR>";
    public static final String NEXT_FINANCIAL_YEAR = "<NEXT FINANCIAL YEAR>";

    /**
     * Lists 26 tokens in the same order as filterTokens.
     */
    public static final String[] DATE_TOKENS = { TODAY, YESTERDAY, TOMORROW,
            LAST_HOUR, THIS_HOUR, NEXT_HOUR, LAST_WEEK, THIS_WEEK, NEXT_WEEK, LAST_7_DAYS,
            LAST_FORTNIGHT, THIS_FORTNIGHT, NEXT_FORTNIGHT, LAST_MONTH, THIS_MONTH, NEXT_MONTH,
            NEXT_2_MONTHS, LAST_QUARTER, THIS_QUARTER, NEXT_QUARTER,LAST_CALENDAR_YEAR, THIS_CALENDAR_YEAR, NEXT_CALENDAR_YEAR,
            LAST_FINANCIAL_YEAR, THIS_FINANCIAL_YEAR, NEXT_FINANCIAL_YEAR };
    /**
     * Matches the text layout of SQLite's datetime() output, so the quoted start and end strings
     * that replaceToken compares against datetime(column) sort in time order as plain strings.
     */
    private static final String FILTER_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final long serialVersionUID = 6982565657613697851L;

    /**
     * Cached SQL and plain-English forms of qualifier; the cursor constructor fills them, getSql
     * overwrites them, and getSql may set qualifierInSql to IS or IS NOT when Value is empty.
     */
    public String qualifierInSql;
    public String qualifierInPlainEnglish;
    /**
     * Set by getSql from the column's name and read by getFullDescription, which falls back to
     * DBName while it is empty.
     */
    public String displayName; //column name for display
    /**
     * Validation messages from the latest getSql call, one line per problem; an empty string after
     * the call means the fragment was built.
     */
    public String lastMessage;
    public String dataType;

    /**
     * DbObject fills the persisted fields from the cursor row first, which both lookups below need
     * because they read qualifier; if the stored qualifier matches no Qualifier, the raw text is
     * cached instead.
     */
    public FilterCriteria(Cursor cursor){
        super(cursor);
        qualifierInPlainEnglish = getQualifierInPlainEnglish();
        qualifierInSql = getQualifierInSql();
    }

    /**
     * Splits on a pipe when the text contains one, otherwise on commas, so "a|b,c" gives "a" and
     * "b,c". Pattern.quote is needed because a bare "|" is regex alternation and would split
     * between every character. Empty input yields one empty element and null input throws; items
     * are not trimmed here.
     */
    public static String[] getArrayValues(String value) {
        String splitToken = ",";
        if(value.contains("|")){
            splitToken = "|";
        }
        splitToken = Pattern.quote(splitToken);
        String[] array  = value.split(splitToken);
        return array;
    }

    /**
     * Holds the same 26 tokens as DATE_TOKENS in a List so getCriteriaStringForDisplay can test
     * membership with contains and leave token values unquoted.
     */
    public static List<String> filterTokens;
    static {
        filterTokens = new ArrayList<>();
        filterTokens.add(TODAY);
        filterTokens.add(YESTERDAY);
        filterTokens.add(TOMORROW);
        filterTokens.add(LAST_HOUR);
        filterTokens.add(THIS_HOUR);
        filterTokens.add(NEXT_HOUR);
        filterTokens.add(LAST_WEEK);
        filterTokens.add(THIS_WEEK);
        filterTokens.add(NEXT_WEEK);
        filterTokens.add(LAST_7_DAYS);
        filterTokens.add(LAST_FORTNIGHT);
        filterTokens.add(THIS_FORTNIGHT);
        filterTokens.add(NEXT_FORTNIGHT);
        filterTokens.add(LAST_MONTH);
        filterTokens.add(THIS_MONTH);
        filterTokens.add(NEXT_MONTH);
        filterTokens.add(NEXT_2_MONTHS);
        filterTokens.add(LAST_QUARTER);
        filterTokens.add(THIS_QUARTER);
        filterTokens.add(NEXT_QUARTER);
        filterTokens.add(LAST_CALENDAR_YEAR);
        filterTokens.add(THIS_CALENDAR_YEAR);
        filterTokens.add(NEXT_CALENDAR_YEAR);
        filterTokens.add(LAST_FINANCIAL_YEAR);
        filterTokens.add(THIS_FINANCIAL_YEAR);
        filterTokens.add(NEXT_FINANCIAL_YEAR);
    }

    /**
     * Sets none of the fields declared here; create and the JSON deserializer assign them
     * afterwards, and the cached qualifier forms stay unset until getSql runs.
     */
    public FilterCriteria() {

    }

    /**
     * Formats the first moment of the period containing date, as DateHelper bounds it, in
     * FILTER_FORMAT; getEndString below does the same for the last moment.
     */
    public static String getStartString(DateHelper.DatePartEnum parts, Date date){
        return getFilterFormat(DateHelper.getStart(parts, date));
    }

    public static String getEndString(DateHelper.DatePartEnum parts, Date date){
        return getFilterFormat(DateHelper.getEnd(parts, date));
    }

    /**
     * Turns null or empty into the empty string and returns any other text unchanged; it does no
     * escaping, which getSql does separately by doubling single quotes.
     */
    public static String getDbSafeString(String value){
        value = TextUtils.isEmpty(value) ? "" : value;
        return value;
    }

    /**
     * Calendar.getInstance() uses the default time zone and locale, so getDatePart(date,
     * Calendar.MONTH) returns a zero-based month in that calendar.
     */
    public static Calendar getCalendar(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static int getDatePart(Date date, int part){
        Calendar calendar = getCalendar(date);
        return calendar.get(part);
    }

    public static String getFilterFormat(Date date){
        return DateFormatHelper.formatDate(date, FILTER_FORMAT);
    }

    public static String Format(Date date, String format){
         return DateFormatHelper.formatDate(date, format);
    }

    /**
     * These VB-style helpers give replaceToken its string arithmetic: Mid and Left clip the length
     * to the string, Right returns the whole string when the length exceeds it, and all of them
     * throw on a null value.
     */
    public static String UCase(String value){
        return value.toUpperCase();
    }

    public static int Len(String value){
        return value.length();
    }

    public static String Trim(String value){
        return value.trim();
    }

    /**
     * start is zero-based and the end is clipped, so Mid("abcdef", 4, 5) returns "ef".
     */
    public static String Mid(String value, int start, int length){
        return value.substring(start, Math.min(value.length(), length + start));
    }

    public static String Left(String value, int length){
        return value.substring(0,  Math.min(value.length(), length));
    }

    /**
     * Right("abcdef", 2) gives "ef"; a length of 10 gives the whole string because the start is
     * clamped at 0.
     */
    public static String Right(String value, int length){
        return value.substring(Math.max(0, value.length() - length));
    }

    /**
     * Compares case-insensitively and returns 0 when search is absent, since indexOf's -1 plus one
     * is 0; InStr("abXcd", "x") returns 3.
     */
    public static int InStr(String value, String search){ //vb6 starts at 1
        return value.toUpperCase().indexOf(search.toUpperCase()) +1;
    }

    /**
     * Builds an unsaved criteria row with a fresh random UUID and neutral defaults: an "="
     * qualifier and an empty value, column and brackets. Only the first row of a filter gets an
     * empty conjunction; every later row starts as AND, which the display and where-clause
     * builders put in front of the row.
     */
    public static FilterCriteria create(String modifiedBy, String siteName, int sequence, String filterID, boolean isFirst) {
        FilterCriteria filterCriteria = new FilterCriteria();
        filterCriteria.FilterCriteriaID = UUID.randomUUID().toString();
        filterCriteria.FilterID = filterID;
        filterCriteria.ModifiedBy = modifiedBy;
        filterCriteria.CreatedBy = modifiedBy;
        filterCriteria.CreatedOn = new Date();
        filterCriteria.ModifiedOn = filterCriteria.CreatedOn;
        filterCriteria.AndOr = isFirst ? "" : "AND";
        filterCriteria.OpenBracket = "";
        filterCriteria.DBName = "";
        filterCriteria.qualifier = "=";
        filterCriteria.Value = "";
        filterCriteria.CloseBracket = "";
        filterCriteria.Sequence = sequence;
        filterCriteria.SiteName = siteName;
        return filterCriteria;
    }

    /**
     * Both get overloads cast DbObject's generic lookup result; the String overload searches the
     * FilterCriteriaID column, while getByColumnValue lets the caller pick the column.
     */
    public static FilterCriteria get(SQLiteDatabase db, Long rowId) {
        return (FilterCriteria) DbObject.getObject(FilterCriteria.class, db, rowId);
    }

    public static FilterCriteria get(SQLiteDatabase db, String id) {
        return (FilterCriteria) DbObject.getObject(FilterCriteria.class, db, FilterCriteria.C_FILTER_CRITERIA_ID, id);
    }

    public static FilterCriteria getByColumnValue(SQLiteDatabase db, String colName, String value) {
        return (FilterCriteria) DbObject.getObject(FilterCriteria.class, db, colName, value);
    }

    public static String getObjectTableName(){
        return DbObject.getTableName((FilterCriteria.class));
    }

    /**
     * Passes this class and both listeners straight to DbObject.promptDelete.
     */
    public static void promptDeleteEntry (final Context context, final DialogInterface.OnClickListener onConfirmListener, final DialogInterface.OnClickListener onCancelListener)
    {
        DbObject.promptDelete(context, FilterCriteria.class, onConfirmListener, onCancelListener);
    }

    /**
     * Builds one where-clause comparison for column, or returns an empty string and leaves the
     * reason in lastMessage. The steps run in order: escape Value, resolve the qualifier, require
     * a value where needed, validate IN items against the column type, build the quoted value
     * list, wrap the column by its type, then expand date tokens.
     */
    public String getSql(FibreColumn column){
        // Cleared first because the IN validation appends to it, and an empty message is how
        // callers tell success from failure.
        lastMessage = "";
        // Newlines are removed and each single quote is doubled, so O'Neil becomes O''Neil inside
        // the quoted SQL literal.
        String value = getDbSafeString(this.Value).replace("\n","").replace("'","''");
        displayName = getDbSafeString(column.ColumnName);
        String quote = column.getQuote();

        Qualifier qualifierObject = getQualifierObject(this.qualifier);
        if(qualifierObject == null){
            lastMessage = "Qualifier entered does not exist.";
            return "";
        }

        // Normalises the row to the canonical qualifier, so a value entered in plain English or
        // SQL form is stored as its code, and the later checks for "in", "CONT", "=" and the
        // others compare against that code.
        qualifier = qualifierObject.qualifier;
        qualifierInPlainEnglish = qualifierObject.qualifierInPlainEnglish;
        qualifierInSql = qualifierObject.qualifierInSql;

        // Checks the escaped text, so a value made only of newlines counts as empty here.
        if(qualifierObject.requiresValue && TextUtils.isEmpty(value)){
            lastMessage = "Value is required.";
           return "";
        }

        // Only the IN qualifier validates each list item. Every blank or mistyped item adds a
        // numbered line to lastMessage, and the method returns empty only after all items are
        // checked, so every problem is reported at once.
        if(qualifier.equalsIgnoreCase("in")){
            String[] parts = getArrayValues(value);
            for(int i = 0; i < parts.length;i++){
                String part = getDbSafeString(parts[i]).trim();
                if(TextUtils.isEmpty(part)){
                    lastMessage = String.format("%sValue's item #%d is blank.\n", lastMessage, (i+1));
                } else {
                    switch(column.getBaseDataType()){
                        case Integer:
                            if(NumberHelper.isNumeric(part)){
                                // A numeric item with a decimal part passes only if the digits
                                // after the point parse to zero: "5.00" is accepted and "5.5" adds
                                // a message.
                                int index = part.indexOf(".");
                                if(index > -1){
                                    String decimals = part.substring(index +1, part.length());
                                    if(Integer.valueOf(decimals) > 0) {
                                        lastMessage = String.format("%sValue's item #%d should be an integer (whole number).\n",lastMessage,  (i+1));
                                    }
                                }
                            } else {
                                lastMessage = String.format("%sValue's item #%d should be an integer (whole number).\n",lastMessage,  (i+1));
                            }
                            break;
                        case Decimal:
                            if(!NumberHelper.isNumeric(part)) {
                                lastMessage = String.format("%sValue's item #%d should be numeric.\n", lastMessage, (i+1));
                            }
                            break;
                        case Date:
                            if(!DateHelper.isDate(part)){
                                lastMessage = String.format("%sValue's item #%d should be a date.\n", lastMessage, (i+1));
                            }
                            break;
                        case Time:
                            if(!DateHelper.isDate(part)) {
                                lastMessage = String.format("%sValue's item #%d should be a date/time.\n", lastMessage, (i+1));
                            }
                            break;
                        case Boolean:
                            if( !part.equalsIgnoreCase("True") && !part.equalsIgnoreCase("False") && !part.equals("1") && !part.equals("0")) {
                                lastMessage = String.format("%sValue's item #%d should be a boolean.\n", lastMessage, (i+1));
                            }
                            break;
                    }
                }
            }
            if(!TextUtils.isEmpty(lastMessage)){
                return "";
            }
        }

        String[] strArray ;
        // The escaped text is written back, so afterwards Value holds the text without newlines
        // and with quotes doubled.
        Value  = value;
        String strValue = value;

        // A non-empty value becomes a list only when the qualifier allows multiple values;
        // otherwise the whole text, commas included, is one literal. With a single-quote column
        // quote, "a, b" under a multi-value qualifier becomes ('a', 'b').
        if(!TextUtils.isEmpty(value)) {
            if(qualifierObject.canHaveMultipleValues){
                strArray = getArrayValues(value);
            } else {
                strArray = new String[]{value};
            }
            strValue = "";
            for (int j = 0; j < strArray.length; j++) {
                String part = strArray[j].trim();
                if (j > 0){
                    strValue = String.format("%s, ", strValue);
                }

                // everything is quoted except values already converted to datetime()
                boolean isWrapped = true;
                // cases are the ordinals of the column's base data type
                switch (column.getBaseDataType().ordinal()) {
                    // A part that DateHelper recognises as a date is reformatted into
                    // FILTER_FORMAT inside datetime(...) and left unquoted so SQLite compares
                    // dates rather than text; a part it does not recognise, such as a date token,
                    // stays quoted text.
                    case 3:
                        if(DateHelper.isDate(part)){
                            Date date = DateHelper.getDate(part);
                            part =  String.format("datetime('%s')", DateFormatHelper.formatDate(date, FILTER_FORMAT));
                            isWrapped = false;
                        }
                        break;
                    case 4:
                        if(DateHelper.isDate(part)){
                            Date date = DateHelper.getDate(part);
                            part =  String.format("datetime('%s')", DateFormatHelper.formatDate(date, FILTER_FORMAT));
                            isWrapped = false;
                        }
                        break;
                    // Text whose upper-cased form starts with T, or that is exactly 1, becomes 1
                    // and any other text becomes 0, so "yes" maps to 0; the digit is still quoted
                    // below.
                    case 5:
                        String lower = part.toUpperCase();
                        if(lower.startsWith("T") || part.equals("1")){
                            part = "1";
                        } else {
                            part = "0";
                        }
                        break;
                    // For CONT, BEG and END a typed * acts as a % wildcard. CONT strips one
                    // leading and one trailing % and BEG and END strip only a leading one, since
                    // the wrapping step below adds its own; "*abc*" under CONT becomes abc and
                    // then '%abc%'.
                    case 0:
                       if (qualifier.equalsIgnoreCase("CONT") || qualifier.equalsIgnoreCase("BEG") || qualifier.equalsIgnoreCase("END")) {
                            part = part.replace("*", "%");
                            boolean b = part.startsWith("%");
                            boolean b1 = part.endsWith("%");
                            if (qualifier.equalsIgnoreCase("CONT")) {
                                if (b) {
                                    part = part.substring(1);
                                }
                                if (b1) {
                                    part = part.substring(0, part.length() - 1);
                                }
                            } else if (qualifier.equalsIgnoreCase("BEG")) {
                                if (b) {
                                    part = part.substring(1);
                                }
                            } else if (qualifier.equalsIgnoreCase("END")) {
                                if (b) {
                                    part = part.substring(1);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }

                part = getDbSafeString(part);

                // Wraps the part in the column's quote, with % on both sides for CONT, after it
                // for BEG and before it for END; a date already turned into datetime() is left
                // bare.
                if(isWrapped) {
                    if (qualifier.equalsIgnoreCase("CONT")) {
                        part = String.format("%s%%%s%%%s", quote, part, quote);
                    } else if (qualifier.equalsIgnoreCase("BEG")) {
                        part = String.format("%s%s%%%s", quote, part, quote);
                    } else if (qualifier.equalsIgnoreCase("END")) {
                        part = String.format("%s%%%s%s", quote, part, quote);
                    } else {
                        part = String.format("%s%s%s", quote, part, quote);
                    }
                }

                strValue = String.format("%s%s", strValue, part);
            }
            if(qualifierObject.canHaveMultipleValues){
                strValue = String.format("(%s)", strValue);
            }
        } else {
            // An empty value compares with NULL, and since SQL's = and <> never match NULL, those
            // two qualifiers switch their SQL form to IS and IS NOT; other qualifiers keep their
            // own SQL form against NULL.
            if(qualifier.equals("=")){
                qualifierInSql = "IS";
            } else if(qualifier.equals("<>")){
                qualifierInSql = "IS NOT";
            }
            strValue = "NULL";
        }

        // The bracketed name is wrapped so the comparison follows the column's type: a date column
        // gives datetime([Due]) to match the datetime() literals above, and a numeric one gives
        // cast([Qty] as NUMBER).
        String safeColumnName = String.format("[%s]", column.SafeColumnName);

        if(column.isDate()){
            safeColumnName = String.format("datetime(%s)", safeColumnName);
        } else if(column.isNumeric()){
            safeColumnName = String.format("cast(%s as NUMBER)", safeColumnName);
        }

        // When the row's qualifier is Q_ISBLANK and the value resolved to NULL, the fragment is
        // ifnull(column,'')='' so both NULL and empty text match; every other case gives the
        // column, the SQL qualifier and the value separated by spaces, with a trailing space.
        String criteria = this.qualifier != null && this.qualifier.toLowerCase().equals(Qualifier.Q_ISBLANK.qualifier.toLowerCase())
                && strValue != null && strValue.toUpperCase().equals("NULL")
                ? String.format("%sifnull(%s,'')=''", "", safeColumnName, qualifierInSql, strValue)
                : String.format("%s%s %s %s ", "", safeColumnName, qualifierInSql, strValue);
        // Token expansion runs last, on the finished fragment, because replaceToken reads the
        // column expression and the relation from the text just before the quoted token.
        criteria = translateFilterTokens(criteria);
        return criteria;
    }

    /**
     * Matches the text case-insensitively against each qualifier's code, plain-English and SQL
     * forms and returns the first hit in getQualifiers order, or null when none match.
     */
    public Qualifier getQualifierObject(String qualifier) {
        for(Qualifier q : Qualifier.getQualifiers()){
            if(q.qualifier.equalsIgnoreCase(qualifier) || q.qualifierInPlainEnglish.equalsIgnoreCase(qualifier) || q.qualifierInSql.equalsIgnoreCase(qualifier)){
                return q;
            }
        }
        return null;
    }

    /**
     * Anchors every relative period to the moment of the call.
     */
    public String translateFilterTokens(String tag){
        return translateFilterTokens(tag, new Date());
    }

    /**
     * Finds the first token in the chain below that occurs anywhere in tag, computes the start and
     * end strings of its period relative to from, and lets replaceToken rewrite one occurrence. It
     * then runs again on the result until no token is found, so a fragment holding several tokens
     * has all of them expanded. The checks use the trimmed, upper-cased tag, so a token typed in
     * lower case still matches.
     */
    public String translateFilterTokens(String tag, Date from) {
        // All shifted anchors are computed up front from from; each branch then takes the period
        // bounds around one of them.
        Date nextHour = DateHelper.add(DateHelper.DatePartEnum.Hour, 1, from);
        Date lastHour = DateHelper.add(DateHelper.DatePartEnum.Hour, -1, from);

        Date tomorrow = DateHelper.add(DateHelper.DatePartEnum.Day, 1, from);
        Date yesterday = DateHelper.add(DateHelper.DatePartEnum.Day, -1, from);

        Date nextWeek = DateHelper.add(DateHelper.DatePartEnum.Week, 1, from);
        Date lastWeek = DateHelper.add(DateHelper.DatePartEnum.Week, -1, from);
        Date nextFortnight = DateHelper.add(DateHelper.DatePartEnum.Week, 1, from);
        Date lastFortnight = DateHelper.add(DateHelper.DatePartEnum.Week, -2, from);

        Date nextMonth = DateHelper.add(DateHelper.DatePartEnum.Month, 1, from);
        Date lastMonth = DateHelper.add(DateHelper.DatePartEnum.Month, -1, from);;

        Date nextQuarter = DateHelper.add(DateHelper.DatePartEnum.Month, 3,from);
        Date lastQuarter = DateHelper.add(DateHelper.DatePartEnum.Month, -3,from);;

        Date nextYear = DateHelper.add(DateHelper.DatePartEnum.CalendarYear, 1, from);
        Date lastYear = DateHelper.add(DateHelper.DatePartEnum.CalendarYear, -1, from);;

        // token holds the last constant tested, so when nothing matches it is reset to empty,
        // which makes replaceToken a no-op and stops the recursion.
        String start = "", end = "", token = THIS_HOUR;
        if(Trim(UCase(tag)).contains(token)){
            start = getStartString(DateHelper.DatePartEnum.Hour, from);
            end =  getEndString(DateHelper.DatePartEnum.Hour, from);
        } else if(Trim(UCase(tag)).contains(token = LAST_HOUR)) {
            start = getStartString(DateHelper.DatePartEnum.Hour, lastHour);
            end = getEndString(DateHelper.DatePartEnum.Hour, lastHour);
        } else if((Trim(UCase(tag)).contains(token = NEXT_HOUR))) {
            start = getStartString(DateHelper.DatePartEnum.Hour, nextHour);
            end = getEndString(DateHelper.DatePartEnum.Hour, nextHour);
        } else if((Trim(UCase(tag)).contains(token = THIS_DAY))) {
            start = getStartString(DateHelper.DatePartEnum.Day, from);
            end = getEndString(DateHelper.DatePartEnum.Day, from);
        } else if((Trim(UCase(tag)).contains(token = LAST_7_DAYS))) {
            // Runs from the start of the day one week before from to the end of from's own day.
            Date lastWeek7 = DateHelper.add(DateHelper.DatePartEnum.Week, -1, from);
            start = getStartString(DateHelper.DatePartEnum.Day, lastWeek7);
            end = getEndString(DateHelper.DatePartEnum.Day, from);
        } else if((Trim(UCase(tag)).contains(token = TODAY))) {
            start = getStartString(DateHelper.DatePartEnum.Day, from);
            end = getEndString(DateHelper.DatePartEnum.Day, from);
        } else if((Trim(UCase(tag)).contains(token = LAST_DAY))) {
            start = getStartString(DateHelper.DatePartEnum.Day, yesterday);
            end = getEndString(DateHelper.DatePartEnum.Day, yesterday);
        } else if((Trim(UCase(tag)).contains(token = YESTERDAY))) {
            start = getStartString(DateHelper.DatePartEnum.Day, yesterday);
            end = getEndString(DateHelper.DatePartEnum.Day, yesterday);
        } else if((Trim(UCase(tag)).contains(token = NEXT_DAY))) {
            start = getStartString(DateHelper.DatePartEnum.Day, tomorrow);
            end = getEndString(DateHelper.DatePartEnum.Day, tomorrow);
        } else if((Trim(UCase(tag)).contains(token = TOMORROW))) {
            start = getStartString(DateHelper.DatePartEnum.Day, tomorrow);
            end = getEndString(DateHelper.DatePartEnum.Day, tomorrow);
        } else if((Trim(UCase(tag)).contains(token = THIS_WEEK))) {
            start = getStartString(DateHelper.DatePartEnum.Week, from);
            end = getEndString(DateHelper.DatePartEnum.Week, from);
        } else if((Trim(UCase(tag)).contains(token = LAST_WEEK))) {
            start = getStartString(DateHelper.DatePartEnum.Week, lastWeek);
            end = getEndString(DateHelper.DatePartEnum.Week, lastWeek);
        } else if((Trim(UCase(tag)).contains(token = NEXT_WEEK))) {
            start = getStartString(DateHelper.DatePartEnum.Week, nextWeek);
            end = getEndString(DateHelper.DatePartEnum.Week, nextWeek);
        } else if((Trim(UCase(tag)).contains(token = THIS_FORTNIGHT))) {
            // Fortnights are two whole weeks as DateHelper bounds them: this one runs from the
            // start of the current week to the end of next week, and the last one from the start
            // of the week two weeks back to the end of last week.
            start = getStartString(DateHelper.DatePartEnum.Week, from);
            end = getEndString(DateHelper.DatePartEnum.Week, nextWeek);
        } else if((Trim(UCase(tag)).contains(token = LAST_FORTNIGHT))) {
            start = getStartString(DateHelper.DatePartEnum.Week, lastFortnight);
            end = getEndString(DateHelper.DatePartEnum.Week, lastWeek);
        } else if((Trim(UCase(tag)).contains(token = NEXT_FORTNIGHT))){
            // Starts at the beginning of next week, then moves the anchor one more week ahead so
            // the range ends with the week after next.
            start = getStartString(DateHelper.DatePartEnum.Week, nextFortnight);
            nextFortnight = DateHelper.add(DateHelper.DatePartEnum.Week, 1, nextFortnight);
            end = getEndString(DateHelper.DatePartEnum.Week, nextFortnight);
        } else if((Trim(UCase(tag)).contains(token = THIS_MONTH))){
            start = getStartString(DateHelper.DatePartEnum.Month, from);
            end = getEndString(DateHelper.DatePartEnum.Month, from);
        } else if((Trim(UCase(tag)).contains(token = LAST_MONTH))) {
            start = getStartString(DateHelper.DatePartEnum.Month, lastMonth);
            end = getEndString(DateHelper.DatePartEnum.Month, lastMonth);
        } else if((Trim(UCase(tag)).contains(token = NEXT_MONTH))) {
            start = getStartString(DateHelper.DatePartEnum.Month, nextMonth);
            end = getEndString(DateHelper.DatePartEnum.Month, nextMonth);
        } else if((Trim(UCase(tag)).contains(token = NEXT_2_MONTHS))) {
            // Spans two whole months, from the start of next month to the end of the month after
            // it.
            start = getStartString(DateHelper.DatePartEnum.Month, nextMonth);
            Date date = DateHelper.add(DateHelper.DatePartEnum.Month, 1, nextMonth);
            end = getEndString(DateHelper.DatePartEnum.Month, date);
        } else if((Trim(UCase(tag)).contains(token = THIS_QUARTER))) {
            start = getStartString(DateHelper.DatePartEnum.Quarter, from);
            end = getEndString(DateHelper.DatePartEnum.Quarter, from);
        } else if((Trim(UCase(tag)).contains(token = NEXT_QUARTER))){
            start = getStartString(DateHelper.DatePartEnum.Quarter, nextQuarter);
            end = getEndString(DateHelper.DatePartEnum.Quarter, nextQuarter);
        } else if((Trim(UCase(tag)).contains(token = LAST_QUARTER))) {
            start = getStartString(DateHelper.DatePartEnum.Quarter, lastQuarter);
            end = getEndString(DateHelper.DatePartEnum.Quarter, lastQuarter);
        } else if((Trim(UCase(tag)).contains(token = THIS_CALENDAR_YEAR))) {
            start = getStartString(DateHelper.DatePartEnum.CalendarYear, from);
            end = getEndString(DateHelper.DatePartEnum.CalendarYear, from);
        } else if((Trim(UCase(tag)).contains(token = THIS_YEAR))) {
            start = getStartString(DateHelper.DatePartEnum.CalendarYear, from);
            end = getEndString(DateHelper.DatePartEnum.CalendarYear, from);
        } else if((Trim(UCase(tag)).contains(token = LAST_CALENDAR_YEAR))) {
            start = getStartString(DateHelper.DatePartEnum.CalendarYear, lastYear);
            end = getEndString(DateHelper.DatePartEnum.CalendarYear, lastYear);
        } else if((Trim(UCase(tag)).contains(token = LAST_YEAR))) {
            start = getStartString(DateHelper.DatePartEnum.CalendarYear, lastYear);
            end = getEndString(DateHelper.DatePartEnum.CalendarYear, lastYear);
        } else if((Trim(UCase(tag)).contains(token = NEXT_CALENDAR_YEAR))) {
            start = getStartString(DateHelper.DatePartEnum.CalendarYear, nextYear);
            end = getEndString(DateHelper.DatePartEnum.CalendarYear, nextYear);
        } else if((Trim(UCase(tag)).contains(token = NEXT_YEAR))) {
            start = getStartString(DateHelper.DatePartEnum.CalendarYear, nextYear);
            end = getEndString(DateHelper.DatePartEnum.CalendarYear, nextYear);
        } else if((Trim(UCase(tag)).contains(token = THIS_FINANCIAL_YEAR))) {
            start = getStartString(DateHelper.DatePartEnum.FinancialYear, from);
            end = getEndString(DateHelper.DatePartEnum.FinancialYear, from);
        } else if((Trim(UCase(tag)).contains(token = LAST_FINANCIAL_YEAR))) {
            // The last and next financial years use the anchor one calendar year back or ahead, so
            // each is the financial year, as DateHelper bounds it, that contains that shifted
            // date.
            start = getStartString(DateHelper.DatePartEnum.FinancialYear, lastYear);
            end = getEndString(DateHelper.DatePartEnum.FinancialYear, lastYear);
        } else if((Trim(UCase(tag)).contains(token = NEXT_FINANCIAL_YEAR))) {
            start = getStartString(DateHelper.DatePartEnum.FinancialYear, nextYear);
            end = getEndString(DateHelper.DatePartEnum.FinancialYear, nextYear);
        } else {
            token = "";
        }
        String sql = replaceToken(tag, token, start, end);
        return !TextUtils.isEmpty(token) ? translateFilterTokens(sql) : sql; //recurse until no tokens remain
    }

    /**
     * Rewrites the first occurrence of token, expecting a two-character relation slot, a space and
     * an opening quote just before it, as getSql writes them. For "datetime([Due]) = '<TODAY>' "
     * InStr gives 20, so leftVal is the first 15 characters, datetime([Due]), and the relation
     * slot " =" trims to "=".
     */
    private String replaceToken(String tag, final String token, final String start, final String end) {
        if(!TextUtils.isEmpty(token)) {
            final String leftVal = Trim(Left(tag, InStr(Left(tag, tag.length()).toUpperCase(), token.toUpperCase()) - 5));
            final String relation = Mid(tag, InStr(tag, token) - 5, 2);
            String between = "";

            // = and LI keep the whole period, > means after its end, >= from its start, < before
            // its start, <= up to its end and <> outside it; start and end are compared as
            // FILTER_FORMAT text. For the example above, = gives (datetime([Due]) >= 'start' AND
            // datetime([Due]) <= 'end').
            if (Trim(UCase(relation)).equalsIgnoreCase("=")) {
                between = "(" + leftVal + " >= '" + start + "' AND " + leftVal + " <= '" + end + "')";
            } else if (Trim(UCase(relation)).equalsIgnoreCase(">")) {
                between = "(" + leftVal + " > '" + end + "')";
            } else if (Trim(UCase(relation)).equalsIgnoreCase(">=")) {
                between = "(" + leftVal + " >= '" + start + "')";
            } else if (Trim(UCase(relation)).equalsIgnoreCase("<")) {
                between = "(" + leftVal + " < '" + start + "')";
            } else if (Trim(UCase(relation)).equalsIgnoreCase("<=")) {
                between = "(" + leftVal + " <= '" + end + "')";
            } else if (Trim(UCase(relation)).equalsIgnoreCase("LI")) {
                between = "(" + leftVal + " >= '" + start + "' AND " + leftVal + " <= '" + end + "')";
            } else if (Trim(UCase(relation)).equalsIgnoreCase("<>")) {
                between = "(" + leftVal + " < '" + start + "' OR " + leftVal + " > '" + end + "')";
            }

            // Left(tag, 0) is always empty, so the result starts with the new comparison; Len(tag)
            // - (InStr + Len(token)) keeps only what follows the character after the token, which
            // in the example is the closing quote, leaving one trailing space.
            tag = Left(tag, 0) + between + Right(tag, Len(tag) - (InStr(tag, token) + Len(token)));
        }
        return tag;
    }

    /**
     * Looks up the stored qualifier with Qualifier.getQualifier rather than searching all three
     * forms as the String overload does; the two getters below fall back to the raw qualifier text
     * when it returns null.
     */
    public Qualifier getQualifierObject() {
        return Qualifier.getQualifier(this.qualifier);
    }

    public String getQualifierInSql() {
        Qualifier q = getQualifierObject();
        if(q != null){
            return q.qualifierInSql;
        }
        return qualifier;
    }

    public String getQualifierInPlainEnglish() {
        Qualifier q = getQualifierObject();
        if(q != null){
            return q.qualifierInPlainEnglish;
        }
        return qualifier;
    }

    /**
     * Joins conjunction, DBName, plain-English qualifier and Value, bracketing a value that
     * contains a comma: AndOr "AND", DBName "Qty" and Value "1,2" give AND Qty, the qualifier
     * text, then (1,2). Trimming removes the space left by an empty conjunction or an empty value.
     */
    @Override
    public String toString() {
        String selectedQualifier = getQualifierInPlainEnglish();
        String conjunction = TextUtils.isEmpty(AndOr) ? "" : AndOr;
        String value = this.Value;
        if(TextUtils.isEmpty(value)){
            value = "";
        } else if(value.contains(",")){
            value = String.format("(%s)", value);
        }
        String criteria = String.format("%s %s %s %s", conjunction, this.DBName, selectedQualifier, value);
        return criteria.trim();
    }

    /**
     * Prefers displayName, which getSql sets, over DBName. An "=" with no value is described
     * through "isb" instead, and for "isb" and "isnb" the value is left out, which leaves a
     * trailing space.
     */
    public String getFullDescription() {
        String columnName = getDbSafeString(displayName);
        if(TextUtils.isEmpty(columnName)){
            columnName = getDbSafeString(this.DBName);
        }
        String q  = getDbSafeString(this.qualifier);
        String v = getDbSafeString(this.Value);

        //work-around if value is blank
        if(q.equalsIgnoreCase("=") && TextUtils.isEmpty(v)){
            q = "isb"; //for displaying description, use "is blank" instead of "is equal to nothing".
        }
        Qualifier qualifier = Qualifier.getQualifier(q);
        String qualifierInPlainEnglish = qualifier != null ? qualifier .qualifierInPlainEnglish : "";
        String description;
        if(q.equalsIgnoreCase("isb") || q.equalsIgnoreCase("isnb")) {
            description = String.format("%s %s ", columnName, qualifierInPlainEnglish);
        } else {
            description = String.format("%s %s %s", columnName, qualifierInPlainEnglish, getDbSafeString(v));
        }
        return description;
    }

    /**
     * Copies through a Gson round trip with FilterCriteriaSerializer, so only the fourteen
     * persisted fields reach the copy; the cached qualifier forms, displayName, lastMessage and
     * dataType are not copied, and both dates pass through the storage date string format.
     */
    @Override
    public FilterCriteria clone(){
        Type myType = FilterCriteria.class;
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(myType, new FilterCriteriaSerializer());
        Gson gson = builder.create();

        String json = gson.toJson(this);
        FilterCriteria fc = gson.fromJson(json, myType);
        return fc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the read order of the Parcel constructor and must change in step with it;
     * dates travel as storage strings, Sequence as an int, and the cached display fields are not
     * written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(AndOr);
        parcel.writeString(CloseBracket);
        parcel.writeString(CreatedBy);
        parcel.writeString(DateFormatHelper.getStorageDateString(CreatedOn));
        parcel.writeString(DBName);
        parcel.writeString(FilterCriteriaID);
        parcel.writeString(FilterID);
        parcel.writeString(ModifiedBy);
        parcel.writeString(DateFormatHelper.getStorageDateString(ModifiedOn));
        parcel.writeString(OpenBracket);
        parcel.writeString(qualifier);
        parcel.writeInt(Sequence);
        parcel.writeString(SiteName);
        parcel.writeString(Value);
    }

    /**
     * Rebuilds instances through the Parcel constructor, as Parcelable requires.
     */
    public static final Parcelable.Creator<FilterCriteria> CREATOR = new Parcelable.Creator<FilterCriteria>() {
        public FilterCriteria createFromParcel(Parcel in) {
            return new FilterCriteria(in);
        }

        public FilterCriteria[] newArray(int size) {
            return new FilterCriteria[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them; the cached qualifier forms are
     * not restored, so they stay unset until getSql runs.
     */
    public FilterCriteria(Parcel in) {
        AndOr = in.readString();
        CloseBracket = in.readString();
        CreatedBy = in.readString();
        CreatedOn = DateFormatHelper.getStorageDate(in.readString());
        DBName = in.readString();
        FilterCriteriaID = in.readString();
        FilterID = in.readString();
        ModifiedBy = in.readString();
        ModifiedOn = DateFormatHelper.getStorageDate(in.readString());
        OpenBracket = in.readString();
        qualifier = in.readString();
        Sequence = in.readInt();
        SiteName = in.readString();
        Value = in.readString();
    }

    /**
     * Resets the row to the defaults create uses while keeping its ids, sequence, audit fields and
     * site name; the conjunction follows the sequence, so only sequence 1 gets none.
     */
    public void clear(){
        if(Sequence == 1){
            AndOr = "";
        } else {
            AndOr = "AND";
        }
        CloseBracket = "";
        OpenBracket= "";
        Value = "";
        DBName = "";
        qualifier = "=";
    }

    /**
     * Returns an empty string for a row with no column or qualifier, so unfinished rows vanish
     * from the summary. An empty value shows as <EMPTY>, any other value not in filterTokens is
     * single-quoted, and Q_ISBLANK or Q_NOTBLANK drops the value. With firstRow false, AndOr "OR",
     * OpenBracket "(", DBName "Qty" and Value 5, the result is " OR ([Qty] ", the plain-English
     * qualifier, then '5'.
     */
    private String getCriteriaStringForDisplay(boolean firstRow){
        String andOr = StringHelper.ignoreNull(AndOr);
        String openBracket = StringHelper.ignoreNull(OpenBracket);
        String dbName = StringHelper.ignoreNull(DBName);
        String q = StringHelper.ignoreNull(qualifier);
        String value = StringHelper.ignoreNull(Value);
        String closeBracket = StringHelper.ignoreNull(CloseBracket);

        if(TextUtils.isEmpty(dbName) || TextUtils.isEmpty(q)){
            return "";
        }
        if(TextUtils.isEmpty(value)){
            value = "<EMPTY>";
        }
        if(!value.equalsIgnoreCase("<EMPTY>") && !filterTokens.contains(value)){
            value = String.format("'%s'", value);
        }

        String qualifier = q;
        Qualifier q2 = Qualifier.getQualifier(qualifier);
        if(q2 != null){
            qualifier = q2.qualifierInPlainEnglish;
            if(q2.equals(Qualifier.Q_ISBLANK) || q2.equals(Qualifier.Q_NOTBLANK)){
                value = "";
            }
        }
        String criteria = String.format("[%s] %s %s",dbName, qualifier, value).trim() ;

        andOr = firstRow? "" : TextUtils.isEmpty(andOr) ? "" : String.format(" %s ", andOr);
        criteria = String.format("%s%s%s%s", andOr, openBracket, criteria , closeBracket );
        return criteria;
    }

    /**
     * Blank gives nothing, OR in any case gives OR, and any other text, "and" included, gives AND,
     * so only these three outcomes reach the where clause.
     */
    private static String getConjunctionForSql(String andOr){
        String conjunction = andOr.trim();
        if(conjunction.isEmpty()){
            return "";
        }
        return conjunction.equalsIgnoreCase("OR") ? "OR" : "AND";
    }

    /**
     * Keeps only the given bracket character, so OpenBracket " ((x" yields "((" for '('; the
     * bracket count is kept and no other character from the field reaches the SQL.
     */
    private static String getBracketsForSql(String brackets, char bracket){
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < brackets.length(); i++){
            if(brackets.charAt(i) == bracket){
                builder.append(bracket);
            }
        }
        return builder.toString();
    }

    /**
     * Wraps getSql's fragment with the row's brackets and, except on the first row, its
     * conjunction. After a validation failure getSql returns an empty fragment and only the
     * conjunction and brackets remain, so lastMessage is what tells whether the fragment is real.
     */
    private String getCriteriaStringForWhereClause(FibreColumn column, boolean firstRow){
        String andOr = getConjunctionForSql(StringHelper.ignoreNull(AndOr));
        String openBracket = getBracketsForSql(StringHelper.ignoreNull(OpenBracket), '(');
        String closeBracket = getBracketsForSql(StringHelper.ignoreNull(CloseBracket), ')');
        String c = getSql(column); //adds quotes
        return firstRow ? String.format("%s %s %s", openBracket, c, closeBracket ): String.format("%s %s %s %s", andOr, openBracket, c, closeBracket );
    }

    /**
     * forDisplay chooses the readable summary, which ignores column, or the where-clause form;
     * omitConjunction is passed on as the first-row flag in both cases.
     */
    public String getCriteriaString(FibreColumn column, boolean forDisplay, boolean omitConjunction) {
        return forDisplay ? getCriteriaStringForDisplay(omitConjunction) : getCriteriaStringForWhereClause(column, omitConjunction);
    }

    /**
     * Reads and writes the fourteen persisted fields under the C_ column constants as JSON keys,
     * with dates as storage-format strings; clone depends on it, and fields not listed here are
     * not carried.
     */
    public static class FilterCriteriaSerializer implements JsonDeserializer<FilterCriteria>, JsonSerializer<FilterCriteria> {
        @Override
        public FilterCriteria deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            String AndOr = SerializationHelper.getString(jsonObject,C_AND_OR);
            String CloseBracket = SerializationHelper.getString(jsonObject,C_CLOSE_BRACKET);
            String CreatedBy = SerializationHelper.getString(jsonObject,C_CREATED_BY);
            Date CreatedOn = DateFormatHelper.getStorageDate(SerializationHelper.getString(jsonObject,C_CREATED_ON));
            String DBName = SerializationHelper.getString(jsonObject,C_DBNAME);
            String FilterCriteriaID = SerializationHelper.getString(jsonObject,C_FILTER_CRITERIA_ID);
            String FilterID = SerializationHelper.getString(jsonObject,C_FILTER_ID);
            String ModifiedBy = SerializationHelper.getString(jsonObject,C_MODIFIED_BY);
            Date ModifiedOn = DateFormatHelper.getStorageDate(SerializationHelper.getString(jsonObject,C_MODIFIED_ON));
            String OpenBracket = SerializationHelper.getString(jsonObject,C_OPEN_BRACKET);
            String q = SerializationHelper.getString(jsonObject,C_QUALIFIER);
            int Sequence = SerializationHelper.getInt(jsonObject,C_SEQUENCE);
            String SiteName = SerializationHelper.getString(jsonObject,C_SITE_NAME);
            String Value = SerializationHelper.getString(jsonObject,C_VALUE);

            // The cached qualifier forms therefore stay unset on the result.
            FilterCriteria filterCriteria = new FilterCriteria(); //not using cursor constructor.
            filterCriteria.AndOr = AndOr;
            filterCriteria.CloseBracket = CloseBracket;
            filterCriteria.CreatedBy = CreatedBy;
            filterCriteria.CreatedOn = CreatedOn;
            filterCriteria.DBName = DBName;
            filterCriteria.FilterCriteriaID = FilterCriteriaID;
            filterCriteria.FilterID = FilterID;
            filterCriteria.ModifiedBy = ModifiedBy;
            filterCriteria.ModifiedOn = ModifiedOn;
            filterCriteria.OpenBracket = OpenBracket;
            filterCriteria.qualifier = q;
            filterCriteria.Sequence = Sequence;
            filterCriteria.SiteName = SiteName;
            filterCriteria.Value = Value;

            return filterCriteria;
        }

        @Override
        public JsonElement serialize(FilterCriteria src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty(C_AND_OR,src.AndOr);
            jsonObject.addProperty(C_CLOSE_BRACKET,src.CloseBracket);
            jsonObject.addProperty(C_CREATED_BY,src.CreatedBy);
            jsonObject.addProperty(C_CREATED_ON,DateFormatHelper.formatStorageDate(src.CreatedOn));
            jsonObject.addProperty(C_DBNAME,src.DBName);
            jsonObject.addProperty(C_FILTER_CRITERIA_ID,src.FilterCriteriaID);
            jsonObject.addProperty(C_FILTER_ID,src.FilterID);
            jsonObject.addProperty(C_MODIFIED_BY,src.ModifiedBy);
            jsonObject.addProperty(C_MODIFIED_ON,DateFormatHelper.formatStorageDate(src.ModifiedOn));
            jsonObject.addProperty(C_OPEN_BRACKET,src.OpenBracket);
            jsonObject.addProperty(C_QUALIFIER,src.qualifier);
            jsonObject.addProperty(C_SEQUENCE,src.Sequence);
            jsonObject.addProperty(C_SITE_NAME,src.SiteName);
            jsonObject.addProperty(C_VALUE,src.Value);
            return jsonObject;
        }
    }
}
