/*
 * Describes an event submission record for the DbObject base class. The class annotation names its
 * local table, its server table and its id column. Each public field carries a DbColumnInfo
 * annotation giving its column, label and data type. Every static lookup casts the result of the
 * inherited getObject, either by numeric id or by matching a column against a text value. The C_
 * constants are used both by the annotations and by the lookups, so the two always name the same
 * columns.
 */
package com.albevia.recover.event;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.DbColumnInfo;
import com.albevia.fibre.dbobjects.DbColumnInfo.DataTypeEnum;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.DbTableInfo;

import java.util.Date;

@DbTableInfo(localTableName=EventSubmission.LOCAL_TABLE_NAME,serverTableName=EventSubmission.SERVER_TABLE_NAME,
        idColumnName=EventSubmission.C_ID,
        labelSingular="Event Submission",labelPlural="Event Submissions")
public class EventSubmission extends DbObject {
    private static final long serialVersionUID = 1L;

    public static final String LOCAL_TABLE_NAME = "EventSubmissions";
    /**
     * The server table name contains a space and differs from the local name, so code that builds
     * names must pick the one for the side it talks to.
     */
    public static final String SERVER_TABLE_NAME = "Event Submissions";

    /**
     * This constant is used both as the idColumnName in the table annotation and as the match
     * column in the String lookup.
     */
    public static final String C_ID = "ID";
    public static final String C_SITE_NAME = "SiteName";
    public static final String C_CREATED_ON = "CreatedOn";
    public static final String C_CREATED_BY = "CreatedBy";
    public static final String C_MODIFIED_ON = "ModifiedOn";
    public static final String C_MODIFIED_BY = "ModifiedBy";
    public static final String C_EVENT_ID = "EventID";
    public static final String C_DESCRIPTION = "Description";
    public static final String C_SUBMISSION = "Submission";

    /**
     * A null id throws NullPointerException on longValue() before getObject is reached.
     */
    public static EventSubmission get(SQLiteDatabase db, Long id) { return (EventSubmission) getObject(EventSubmission.class, db, id.longValue()); }

    /**
     * Unlike the Long overload, this matches the text id against the C_ID column rather than
     * passing a numeric key.
     */
    public static EventSubmission get(SQLiteDatabase db, String id) {
        return (EventSubmission) getObject(EventSubmission.class, db, C_ID, id);
    }

    /**
     * The column is passed through as given, so pass one of the C_ constants to reach a mapped
     * column.
     */
    public static EventSubmission getByColumnValue(SQLiteDatabase db, String column, String value)
    {	return (EventSubmission) getObject(EventSubmission.class, db, column, value);	}

    public static String getObjectTableName()    {	return getTableName(EventSubmission.class);	}

    /*
        constructor
     */
    public EventSubmission() { super(); }

    /**
     * Builds the record from a query row held by the cursor.
     */
    public EventSubmission(Cursor cursor) { super(cursor); }

    /**
     * This is the only constructor here that accepts any FibreSettings subtype.
     */
    public <S extends FibreSettings> EventSubmission(S settings) { super(settings); }

    @DbColumnInfo(columnName=C_ID,label="ID",dataType=DataTypeEnum.Text)
    public String ID;

    @DbColumnInfo(columnName=C_SITE_NAME,label="SiteName",dataType=DataTypeEnum.Text)
    public String SiteName;

    /**
     * A DateTime column is held as a java.util.Date.
     */
    @DbColumnInfo(columnName=C_CREATED_ON,label="CreatedOn",dataType=DataTypeEnum.DateTime)
    public Date CreatedOn;

    @DbColumnInfo(columnName=C_CREATED_BY,label="CreatedBy",dataType=DataTypeEnum.Text)
    public String CreatedBy;

    @DbColumnInfo(columnName=C_MODIFIED_ON,label="ModifiedOn",dataType=DataTypeEnum.DateTime)
    public Date ModifiedOn;

    @DbColumnInfo(columnName=C_MODIFIED_BY,label="ModifiedBy",dataType=DataTypeEnum.Text)
    public String ModifiedBy;

    @DbColumnInfo(columnName=C_EVENT_ID,label="EventID",dataType=DataTypeEnum.Text)
    public String EventID;

    @DbColumnInfo(columnName=C_DESCRIPTION,label="Description",dataType=DataTypeEnum.Text)
    public String Description;

    @DbColumnInfo(columnName=C_SUBMISSION,label="Submission",dataType=DataTypeEnum.Text)
    public String Submission;

    /**
     * Passes this class to DbObject.promptDelete together with both listeners, so the dialog is
     * tied to Event Submission records.
     */
    public static void promptDeleteEntry(Context context, DialogInterface.OnClickListener deleteListener,
                                    DialogInterface.OnClickListener cancelListener) {

        DbObject.promptDelete(context, EventSubmission.class, deleteListener, cancelListener);
    }

}
