/*
 * Maps the lookup table through DbObject annotations. DbTableInfo names the local and server
 * tables and the id column, and each DbColumnInfo ties a field to its column. The column constants
 * serve both the annotations and the query, so the names cannot drift apart. getFinanceNumbers
 * checks that the table exists before reading one event's rows.
 */
package com.albevia.recover.event;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.albevia.fibre.dbobjects.DbColumnInfo;
import com.albevia.fibre.dbobjects.DbColumnInfo.DataTypeEnum;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.DbTableInfo;
import com.albevia.fibre.helpers.FilterHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of the local EventFinanceNumbers lookup table: a finance number that records of one event
 * may carry.
 */
@DbTableInfo(localTableName=EventFinanceNumber.LOCAL_TABLE_NAME,serverTableName="Event Finance Numbers",
        idColumnName=EventFinanceNumber.C_ID,
        labelSingular="Event Finance Number",labelPlural="Event Finance Numbers")
public class EventFinanceNumber extends DbObject {
    private static final long serialVersionUID = 1L;

    public static final String LOCAL_TABLE_NAME = "EventFinanceNumbers";

    public static final String C_ID = "ID";
    public static final String C_EVENT_ID = "EventID";
    public static final String C_FINANCE_NUMBER = "FinanceNumber";

    @DbColumnInfo(columnName=C_ID,label="ID",dataType=DataTypeEnum.Text)
    public String ID;

    @DbColumnInfo(columnName=C_EVENT_ID,label="EventID",dataType=DataTypeEnum.Text)
    public String EventID;

    @DbColumnInfo(columnName=C_FINANCE_NUMBER,label="Finance Number",dataType=DataTypeEnum.Text)
    public String FinanceNumber;

    public EventFinanceNumber() { super(); }

    public EventFinanceNumber(Cursor cursor) { super(cursor); }

    /**
     * The event's finance numbers in order; empty (never null) when there are none or the table
     * has not been synchronised.
     */
    public static List<EventFinanceNumber> getFinanceNumbers(SQLiteDatabase db, String eventID) {
        // The table may be absent until synchronised, so it is checked before any query.
        if (!tableExistsLocally(db, EventFinanceNumber.class))
            return new ArrayList<>();

        // The event id goes in as a selection argument, not into the SQL text. Rows sort by
        // FinanceNumber, which is Text, so "10" comes before "9".
        return getAll(db, EventFinanceNumber.class, FilterHelper.getEqualsSelectionArgFilter(C_EVENT_ID), new String[]{eventID}, C_FINANCE_NUMBER);
    }
}
