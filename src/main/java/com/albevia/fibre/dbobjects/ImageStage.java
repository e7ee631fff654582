package com.albevia.fibre.dbobjects;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.albevia.fibre.classes.FibreSettings;

/**
 * Labels and table names come from the constants below; note the local table name is singular
 * while the server one is plural.
 */
@DbTableInfo(
        labelSingular = ImageStage.LABEL_SINGLE,
        labelPlural = ImageStage.LABEL_PLURAL,
        serverTableName = ImageStage.SERVER_TABLE_NAME,
        localTableName = ImageStage.LOCAL_TABLE_NAME,
        idColumnName = ImageStage.ID_COLUMN_NAME)
public class ImageStage extends DbObject
{
    private static final long serialVersionUID = 1L;

    /**
     * Table names for server and database usage
     */
    public static final String LABEL_SINGLE = "ImageStage";
    public static final String LABEL_PLURAL = "ImageStages";
    public static final String LOCAL_TABLE_NAME = "ImageStage";
    public static final String SERVER_TABLE_NAME = "ImageStages";
    public static final String ID_COLUMN_NAME = "ID";

    public static final String L_ID = "ID";
    public static final String L_DESCRIPTION = "Description";
    public static final String L_STAGE = "Stage";
    public static final String L_SEQUENCE = "Sequence";

    public static final String C_ID = "ID";
    public static final String C_DESCRIPTION = "Description";
    public static final String C_STAGE = "Stage";
    public static final String C_SEQUENCE = "Sequence";

    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Text, columnName = ImageStage.C_ID, label = ImageStage.L_ID)
    public String ID;
    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Text, columnName = ImageStage.C_DESCRIPTION, label = ImageStage.L_DESCRIPTION)
    public String Description;
    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Text, columnName = ImageStage.C_STAGE, label = ImageStage.L_STAGE)
    public String Stage;
    /**
     * Sequence is a boxed Integer, so a stage may have no sequence at all.
     */
    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Integer, columnName = ImageStage.C_SEQUENCE, label = ImageStage.L_SEQUENCE)
    public Integer Sequence;

    /**
     * Instantiates a new image stage
     */
    public ImageStage()
    {
        super();
    }

    /**
     * Instantiates a new image stage
     */
    public <S extends FibreSettings> ImageStage(S settings)
    {
        super(settings);
    }

    /**
     * Instantiates a new image stage
     *
     * @param c
     *          The cursor
     */
    public ImageStage(Cursor c)
    {
        super(c);
    }

    /**
     * Gets the.
     *
     * @param db
     *            the db
     * @param id
     *            the id
     * @return the image stage
     */
    public static ImageStage get(SQLiteDatabase db, Long id)
    {
        return (ImageStage) getObject(ImageStage.class, db, id.longValue());
    }

    /**
     * Gets the.
     *
     * @param db
     *            the db
     * @param id
     *            the id
     * @return the image stage
     */
    public static ImageStage get(SQLiteDatabase db, String id)
    {
        return (ImageStage) getObject(ImageStage.class, db, C_ID, id);
    }

    /**
     * Gets the by column value.
     *
     * @param db
     *            the db
     * @param propertyName
     *            the property name
     * @param columnValue
     *            the column value
     * @return the image stage
     */
    public static ImageStage getByColumnValue(SQLiteDatabase db, String propertyName, String columnValue)
    {
        return (ImageStage) getObject(ImageStage.class, db, propertyName, columnValue);
    }

    /**
     * Gets the object table name.
     *
     * @return the object table name
     */
    public static String getObjectTableName()
    {
        return getTableName(ImageStage.class);
    }

    /**
     * Prompt delete entry confirmation.
     *
     * @param context
     *               the activity context
     * @param deleteAction
     *               the action to run if the user chooses to delete the object
     * @param cancelAction
     *               the action to run if the user selects not to delete the object
     */
    public static void promptDeleteEntry(Context context, DialogInterface.OnClickListener deleteAction, DialogInterface.OnClickListener cancelAction)
    {
        promptDelete(context, ImageStage.class, deleteAction, cancelAction);
    }
}
