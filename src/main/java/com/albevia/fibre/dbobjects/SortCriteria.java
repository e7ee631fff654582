package com.albevia.fibre.dbobjects;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.albevia.fibre.helpers.SqlHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * The Class SortCriteria.
 */
@DbTableInfo(idColumnName = SortCriteria.C_SORT_CRITERIA_ID, localTableName = "SortCriteria", serverTableName = "SortCriteria", labelSingular = "SortCriteria", labelPlural = "SortCriterias")
public class SortCriteria extends DbObject {


    public static final String C_CREATED_BY = "CreatedBy";
    public static final String C_CREATED_ON = "CreatedOn";
    public static final String C_MODIFIED_ON = "ModifiedOn";
    public static final String C_MODIFIED_BY= "ModifiedBy";
    public static final String C_SORT_CRITERIA_ID= "SortCriteriaID";
    public static final String C_FILTER_ID= "FilterID";
    public static final String C_DBNAME= "DBName";
    public static final String C_ASCOR_DESC= "ASCorDESC";
    public static final String C_SEQUENCE= "Sequence";
    public static final String C_SITE_NAME= "SiteName";
    private static final long serialVersionUID = 1L;

    @DbColumnInfo(columnName = C_SORT_CRITERIA_ID, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_SORT_CRITERIA_ID)
    public String SortCriteriaID;

    @DbColumnInfo(columnName = C_CREATED_BY, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_CREATED_BY)
    public String CreatedBy;

    @DbColumnInfo(columnName = C_CREATED_ON, dataType = DbColumnInfo.DataTypeEnum.DateTime, label = C_CREATED_ON)
    public Date CreatedOn;

    @DbColumnInfo(columnName = C_MODIFIED_ON, dataType = DbColumnInfo.DataTypeEnum.DateTime, label = C_MODIFIED_ON)
    public Date ModifiedOn;

    @DbColumnInfo(columnName = C_MODIFIED_BY, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_MODIFIED_BY)
    public String ModifiedBy;

    @DbColumnInfo(columnName = C_FILTER_ID, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_FILTER_ID)
    public String FilterID;
    @DbColumnInfo(columnName = C_DBNAME, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_DBNAME)
    public String DBName;

    @DbColumnInfo(columnName = C_ASCOR_DESC, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_ASCOR_DESC)
    public String ASCorDESC;

    @DbColumnInfo(columnName = C_SEQUENCE, dataType = DbColumnInfo.DataTypeEnum.Integer, label = C_SEQUENCE)
    public Integer Sequence;

    @DbColumnInfo(columnName = C_SITE_NAME, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_SITE_NAME)
    public String SiteName;



    /**
     * Instantiates a new sort criteria.
     */
    public SortCriteria() { }

    /**
     * Instantiates a new sort criteria.
     * Constructing the object from its data tuple depicted by the cursor
     *
     * @param c
     *         Cursor pointed to the data tuple
     */
    public SortCriteria(Cursor c) {
        super(c);
    }

    /**
     * The isCriteta flag is never read. A new criterion always starts ascending with an empty
     * DBName, so the caller must set the column before the sort is used.
     */
    public static SortCriteria create(String userName, String SiteName, int sequence, String filterIid, boolean isCriteta)
    {
        SortCriteria s = new SortCriteria();
        // A random UUID string is the sync key. It is separate from the local row id that
        // get(SQLiteDatabase, Long) looks up.
        s.SortCriteriaID = UUID.randomUUID().toString();
        s.CreatedBy = userName;
        s.ModifiedBy = userName;
        s.FilterID = filterIid;
        // Both timestamps share one Date instance, so changing one of them in place also changes
        // the other.
        s.CreatedOn = s.ModifiedOn = new Date();
        s.DBName = "";
        s.ASCorDESC = "ASC";
        s.Sequence = sequence;
        s.SiteName= SiteName;

        return s;
    }

    /**
     * Serialize list to json string.
     *
     * @param list
     *         the list
     * @return the string
     */
    public static String serializeListToJSONString(ArrayList<SortCriteria> list) {
        // The TypeToken keeps the generic element type, so Gson writes each element's SortCriteria
        // fields.
        Type t = new TypeToken<ArrayList<SortCriteria>>() {
        }.getType();
        return new GsonBuilder().create().toJson(list, t);
    }


    /**
     * Gets the sort criteria by the given ID.
     * <p>
     * <i>shorthand for {@link DbObject#getObject(Class, SQLiteDatabase, long)}</i>
     * </p>
     *
     * @param db
     *         the db
     * @param id
     *         primary key value
     * @return the SortCriteria if found; null if not found
     */
    public static SortCriteria get(SQLiteDatabase db, Long id) {
        return DbObject.getObject(SortCriteria.class, db, id);
    }

    /**
     * Gets the sort criteria by its SortCriteriaID.
     *
     * @param db
     *         the db
     * @param sortCriteriaID
     *         the sort criteria id
     * @return the sort criteria
     */
    public static SortCriteria get(SQLiteDatabase db, String sortCriteriaID) {
        return DbObject.getObject(SortCriteria.class, db, C_SORT_CRITERIA_ID, sortCriteriaID);
    }

    /**
     * Deserialize list from json string.
     *
     * @param jsonString
     *         the json string
     * @return the array list
     */
    public static ArrayList<SortCriteria> deserializeListFromJSONString(String jsonString) {

        // Any parse failure, including malformed JSON, returns null instead of throwing. A null or
        // empty input string also yields null from Gson, so callers must check for null.
        try {
            Type t = new TypeToken<ArrayList<SortCriteria>>() {
            }.getType();
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(jsonString, t);
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    /**
     * Gets the by column value.
     *
     * @param db
     *         the db
     * @param column
     *         the column
     * @param value
     *         the value
     * @return the by column value
     */
    public static SortCriteria getByColumnValue(SQLiteDatabase db, String column, String value) {
        return DbObject.getObject(SortCriteria.class, db, column, value);
    }

    /**
     * Gets the table name.
     *
     * @return The table name, return table name as defined in @DbTableInfo
     * for localTableName attribute
     */
    public static String getObjectTableName() {
        return DbObject.getTableName(SortCriteria.class);
    }



    /**
     * Prompt delete entry.
     *
     * @param context
     *         the context
     * @param positive
     *         the positive
     * @param negative
     *         the negative
     */
    public static void promptDeleteEntry(Context context, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative)
    {
        DbObject.promptDelete(context, SortCriteria.class, positive, negative);
    }

    /**
     * Gets the sort.
     *
     * @param fibreColumn
     *         the column to sort by
     * @return the sort
     */
    public String getSort(FibreColumn fibreColumn)
    {
        // A null column yields a null sort clause and no ORDER BY term.
        if(fibreColumn==null) return null;
        // The column name is delimited before it is wrapped, so the cast or date function receives
        // a quoted identifier.
        String fieldName = SqlHelper.getDelimitedIdentifier(fibreColumn.SafeColumnName);
        switch (fibreColumn.getBaseDataType()) {

            case Integer:
            case Decimal:
                // Numeric columns are cast so that text-stored values sort by value. For example,
                // 10 sorts after 9 instead of before it.
                fieldName = String.format("cast(%s as numeric)",fieldName);
                break;
            case Date:
                // Dates and times go through SQLite's datetime()/time() so that stored text sorts
                // chronologically.
                fieldName = String.format("datetime(%s)",fieldName);
                break;
            case Time:
                fieldName = String.format("time(%s)",fieldName);
                break;
            default:
                break;
        }
        // trim() drops the trailing space when ASCorDESC is empty. With a null direction, the text
        // "null" is appended instead, e.g. "datetime([Due]) null".
        return String.format("%s %s", fieldName, ASCorDESC).trim();
    }

    @Override
    public String toString() {
        // Any value other than DESC, compared case-insensitively, is shown as ascending. A null
        // ASCorDESC throws here.
        String sortType = (this.ASCorDESC.equalsIgnoreCase("DESC") ? "In DESCENDING Order" : "In ASCENDING Order");
        return String.format("%s %s", SqlHelper.getDelimitedIdentifier(DBName), sortType);
    }
}
