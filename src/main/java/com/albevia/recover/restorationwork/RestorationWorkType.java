/*
 * Stores one restoration work type as a named record with a description, site name and created and
 * modified stamps, mapped to local and server tables by annotations on the DbObject base. Labels
 * and column names are kept as public constants so the annotations and other code share the same
 * strings. The static get methods look records up by numeric id, by the text ID column or by any
 * named column, all through the base class's getObject.
 */
package com.albevia.recover.restorationwork;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.DbColumnInfo;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.DbTableInfo;

import java.util.Date;

/**
 * Every annotation value comes from the constants below, so changing one constant changes both the
 * mapping and any code that uses it.
 */
@DbTableInfo(labelSingular = RestorationWorkType.LABEL_SINGLE, labelPlural = RestorationWorkType.LABEL_PLURAL, idColumnName = RestorationWorkType.ID_COLUMN_NAME, localTableName = RestorationWorkType.LOCAL_TABLE_NAME, serverTableName = RestorationWorkType.SERVER_TABLE_NAME)
public class RestorationWorkType extends DbObject
{
    public final static String LABEL_SINGLE = "Restoration Work Type";
    public final static String LABEL_PLURAL = "Restoration Work Types";

    public final static String LOCAL_TABLE_NAME = "RestorationWorkTypes";
    /**
     * The server table name is the plural label, so editing LABEL_PLURAL also changes which server
     * table is named.
     */
    public final static String SERVER_TABLE_NAME = LABEL_PLURAL;

    private static final long serialVersionUID = 1L;

    /**
     * This and C_ID both hold "ID"; the table annotation uses this one while the field annotation
     * and lookups by text ID use it too, so the two must stay equal.
     */
    public static final String ID_COLUMN_NAME = "ID";

    public final static String L_ID = "ID";
    /**
     * Referring to C_ID before its declaration compiles because it is a constant expression.
     */
    @DbColumnInfo(label = L_ID, columnName = C_ID, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String ID;
    public static final String C_ID = "ID";

    public final static String L_RESTORATION_WORK_TYPE = "Restoration Work Type";
    @DbColumnInfo(label = L_RESTORATION_WORK_TYPE, columnName = C_RESTORATION_WORK_TYPE, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String RestorationWorkType;
    public static final String C_RESTORATION_WORK_TYPE = "RestorationWorkType";

    public final static String L_DESCRIPTION = "Description";
    @DbColumnInfo(label = L_DESCRIPTION, columnName = C_DESCRIPTION, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String Description;
    public static final String C_DESCRIPTION = "Description";

    public final static String L_SITE_NAME = "SiteName";
    @DbColumnInfo(label = L_SITE_NAME, columnName = C_SITE_NAME, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String SiteName;
    public static final String C_SITE_NAME = "SiteName";

    public final static String L_CREATED_BY = "CreatedBy";
    @DbColumnInfo(label = L_CREATED_BY, columnName = C_CREATED_BY, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String CreatedBy;
    public static final String C_CREATED_BY = "CreatedBy";

    public final static String L_CREATED_ON = "CreatedOn";
    @DbColumnInfo(label = L_CREATED_ON, columnName = C_CREATED_ON, dataType = DbColumnInfo.DataTypeEnum.DateTime)
    public Date CreatedOn;
    public static final String C_CREATED_ON = "CreatedOn";

    public final static String L_MODIFIED_BY = "ModifiedBy";
    @DbColumnInfo(label = L_MODIFIED_BY, columnName = C_MODIFIED_BY, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String ModifiedBy;
    public static final String C_MODIFIED_BY = "ModifiedBy";

    public final static String L_MODIFIED_ON = "ModifiedOn";
    @DbColumnInfo(label = L_MODIFIED_ON, columnName = C_MODIFIED_ON, dataType = DbColumnInfo.DataTypeEnum.DateTime)
    public Date ModifiedOn;
    public static final String C_MODIFIED_ON = "ModifiedOn";

    public RestorationWorkType()
    {

    }

    /**
     * Fills the fields from the current cursor row through the base constructor.
     */
    public RestorationWorkType(Cursor cursor)
    {
        super(cursor);
    }

    /**
     * Hands the settings to the base constructor; no field defaults are set here.
     */
    public <S extends FibreSettings> RestorationWorkType(S settings)
    {
        super(settings);
    }

    public static RestorationWorkType get(SQLiteDatabase db, Long id)
    {
        // The Long is unboxed, so a null id throws NullPointerException.
        return (RestorationWorkType) getObject(RestorationWorkType.class, db, id.longValue());
    }

    public static RestorationWorkType get(SQLiteDatabase db, String id)
    {
        return (RestorationWorkType) getObject(RestorationWorkType.class, db, ID_COLUMN_NAME, id);
    }

    public static RestorationWorkType getByColumnValue(SQLiteDatabase db, String columnName, String columnValue)
    {
        // Takes any column name; the C_ constants above give names that match the mapped columns.
        return (RestorationWorkType) getObject(RestorationWorkType.class, db, columnName, columnValue);
    }

    public static String getObjectTableName()
    {
        return getTableName(RestorationWorkType.class);
    }

    public static void promptDeleteEntry(Context context, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener)
    {
        // Shows the base class delete prompt for this type; what happens on confirm or cancel is
        // left to the two listeners.
        promptDelete(context, RestorationWorkType.class, positiveListener, negativeListener);
    }
}
