package com.albevia.fibre.dbobjects;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.MapSymbol;
import com.albevia.fibre.helpers.FilterHelper;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

/**
 * Metadata for an image, one row per ImageID, holding its location, comment and the table name it
 * was taken for.
 */
@DbTableInfo(
        labelSingular = "ImageMetadata",
        labelPlural = "ImageMetadatas",
        serverTableName = "ImageMetadata",
        localTableName = "ImageMetadata",
        idColumnName = ImageMetadata.C_IMAGE_ID)
public class ImageMetadata extends LatLngDbObject {
    private static final long serialVersionUID = 1L;

    public static final String C_IMAGE_ID = "ImageID";
    public static final String C_TABLE_NAME = "TableName";
    public static final String C_CREATED_BY = "CreatedBy";
    public static final String C_COMMENT = "Comment";
    public static final String C_CREATED_ON = "CreatedOn";
    public static final String C_MODIFIED_BY = "ModifiedBy";
    public static final String C_MODIFIED_ON = "ModifiedOn";
    public static final String C_SITE_NAME = "SiteName";

    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Text, columnName = ImageMetadata.C_IMAGE_ID, label = "ImageID")
    public String ImageID;
    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Text, columnName = ImageMetadata.C_TABLE_NAME, label = "TableName")
    public String TableName;
    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Text, columnName = ImageMetadata.C_CREATED_BY, label = "CreatedBy")
    public String CreatedBy;
    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Text, columnName = ImageMetadata.C_COMMENT, label = "Comment")
    public String Comment;
    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Text, columnName = ImageMetadata.C_MODIFIED_BY, label = "ModifiedBy")
    public String ModifiedBy;
    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.DateTime, columnName = ImageMetadata.C_CREATED_ON, label = "CreatedOn")
    public Date CreatedOn;
    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.DateTime, columnName = ImageMetadata.C_MODIFIED_ON, label = "ModifiedOn")
    public Date ModifiedOn;
    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Text, columnName = ImageMetadata.C_SITE_NAME, label = "SiteName")
    public String SiteName;

    /**
     * Instantiates a new imagemetadata.
     */
    public ImageMetadata() {
        super();
    }

    /**
     * Instantiates a new image metadata.
     */
    public <S extends FibreSettings> ImageMetadata(S settings) {
        super(settings);
    }

    /**
     *
     * @param c
     *  the cursor
     */
    public ImageMetadata(Cursor c) {
        super(c);
    }

    /**
     * Left empty on purpose, so syncing from a source object changes nothing on this record.
     */
    @Override
    public <S extends FibreSettings, U> void updateFromSourceObject(S SourceDataReadee, U SourceData, boolean bUpdateLocalFields) {
        // Nothing is taken over from a source object.
    }

    /**
     * Gets the metadata of an image.
     *
     * @param db
     *            the db
     * @param image
     *            the image
     * @return the object metadata containing location
     */
    public static ImageMetadata get(SQLiteDatabase db, Image image)
    {
        // A missing image or one without an ID yields null rather than a query.
        if (image == null || TextUtils.isEmpty(image.ImageID))
            return null;
        String selection = FilterHelper.getEqualsSelectionArgFilter(C_IMAGE_ID);
        String[] selectionArgs = new String[]
        {
            image.ImageID
        };
        return getObjectBySelection(ImageMetadata.class, db, selection, selectionArgs);
    }

    /**
     * Save the image metadata
     *
     * @param settings
     *                  the settings
     * @param image
     *              the image
     * @param tableName
     *                  the table name
     * @param comment
     *                  the comment
     * @param location
     *                  the location
     */
    public static void saveImageMetadata(final FibreSettings settings, final Image image,
            final String tableName, final String comment, final LatLng location)
    {
        if (image == null)
            return;

        SQLiteDatabase db = settings.getDefaultDatabase();

        // When the metadata table is absent locally, nothing is saved and no error is raised.
        if (!tableExistsLocally(db, ImageMetadata.class))
            return;

        // An existing row for this ImageID is reused and overwritten, so repeated saves keep one
        // metadata row per image.
        ImageMetadata imageMetadata = ImageMetadata.get(db, image.ImageID);
        if (imageMetadata == null)
        {
            imageMetadata = new ImageMetadata();
            imageMetadata.ImageID = image.ImageID;
        }

        imageMetadata.Comment = comment;

        // With no location, any latitude and longitude already on an existing row are kept.
        if (location != null)
        {
            imageMetadata.Latitude = location.latitude;
            imageMetadata.Longitude = location.longitude;
        }

        // Audit fields and SiteName are copied from the image so both rows agree; the metadata
        // gets no timestamps of its own.
        imageMetadata.CreatedBy = image.CreatedBy;
        imageMetadata.ModifiedBy = image.ModifiedBy;
        imageMetadata.CreatedOn = image.CreatedOn;
        imageMetadata.ModifiedOn = image.ModifiedOn;
        imageMetadata.SiteName = image.SiteName;
        imageMetadata.TableName = tableName;
        imageMetadata.save(settings);

        return;
    }

    /**
     * Gets the map symbol.
     *
     * @param context
     *                 the context
     * @return the map symbol
     */
    @Override
    public MapSymbol getMapSymbol(Context context) {
        // Every metadata row gets a default map symbol, whatever its contents.
        return new MapSymbol();
    }

    /**
     * Gets the.
     *
     * @param db
     *            the db
     * @param id
     *            the id
     * @return the object metadata containing location
     */
    public static ImageMetadata get(SQLiteDatabase db, Long id)
    {
        return (ImageMetadata) getObject(ImageMetadata.class, db, id.longValue());
    }

    /**
     * Gets the.
     *
     * @param db
     *            the db
     * @param imageID
     *            the image id
     * @return the object metadata containing location
     */
    public static ImageMetadata get(SQLiteDatabase db, String imageID)
    {
        return (ImageMetadata) getObject(ImageMetadata.class, db, C_IMAGE_ID, imageID);
    }

    /**
     * Gets the by column value.
     *
     * @param db
     *            the db
     * @param columnName
     *            the column name
     * @param columnValue
     *            the column value
     * @return the object metadata containing location
     */
    public static ImageMetadata getByColumnValue(SQLiteDatabase db, String columnName, String columnValue)
    {
        return (ImageMetadata) getObject(ImageMetadata.class, db, columnName, columnValue);
    }

    /**
     * Gets the object table name.
     *
     * @return the object table name
     */
    public static String getObjectTableName()
    {
        return getTableName(ImageMetadata.class);
    }

    /**
     * Prompt delete entry confirmation.
     *
     * @param context
     *               the activity context
     * @param deleteAction
     *               the action to run if the user chooses to delete the object
     * @param cancelAction
     *               the action to run if the user chooses not to delete the object
     */
    public static void promptDeleteEntry(Context context, DialogInterface.OnClickListener deleteAction, DialogInterface.OnClickListener cancelAction)
    {
        promptDelete(context, ImageMetadata.class, deleteAction, cancelAction);
    }
}
