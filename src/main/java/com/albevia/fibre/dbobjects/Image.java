package com.albevia.fibre.dbobjects;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import com.albevia.common.helpers.ImageProcessingHelper;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.ImageCacheManager;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.UUID;

/**
 * The Class Image.
 */
@DbTableInfo(
        labelSingular = "Image",
        labelPlural = "Images",
        serverTableName = Image.SERVER_TABLE_NAME,
        localTableName = Image.LOCAL_TABLE_NAME,
        idColumnName = "ImageID")
public class Image extends DbObject
{
    private static final long serialVersionUID = 1L;
    /**
     * The Constant LOCAL_TABLE_NAME
     */
    public static final String LOCAL_TABLE_NAME = "Images";
    /**
     * The Constant SERVER_TABLE_NAME
     */
    public static final String SERVER_TABLE_NAME = "Images";

    /**
     * The Constant C_CAPTION.
     */
    public static final String C_CAPTION = "Caption";
    /**
     * The Constant C_CREATED_BY.
     */
    public static final String C_CREATED_BY = "CreatedBy";
    /**
     * The Constant C_CREATED_ON.
     */
    public static final String C_CREATED_ON = "CreatedOn";
    /**
     * The Constant C_IMAGE_ID.
     */
    public static final String C_IMAGE_ID = "ImageId";
    /**
     * The Constant C_IMAGE.
     */
    public static final String C_IMAGE = "Image";
    /**
     * The Constant C_MODIFIED_BY.
     */
    public static final String C_MODIFIED_BY = "ModifiedBy";
    /**
     * The Constant C_MODIFIED_ON.
     */
    public static final String C_MODIFIED_ON = "ModifiedOn";
    /**
     * The Constant C_PARENT_ID.
     */
    public static final String C_PARENT_ID = "ParentId";
    /**
     * The Constant C_STAGE.
     */
    public static final String C_STAGE = "Stage";
    /**
     * The Constant C_SITE_NAME.
     */
    public static final String C_SITE_NAME = "SiteName";

    /**
     * The Caption.
     */
    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Text, columnName = C_CAPTION, label = "Caption")
    public String Caption;
    /**
     * The CreatedBy.
     */
    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Text, columnName = C_CREATED_BY, label = "CreatedBy")
    public String CreatedBy;
    /**
     * The CreatedOn.
     */
    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.DateTime, columnName = C_CREATED_ON, label = "CreatedOn")
    public Date CreatedOn;
    /**
     * The Image.
     */
    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Binary, columnName = C_IMAGE, label = "Image")
    public String Image;
    /**
     * The ImageID.
     */
    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Text, columnName = "ImageID", label = "ImageID")
    public String ImageID;
    /**
     * The ModifiedBy.
     */
    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Text, columnName = C_MODIFIED_BY, label = "ModifiedBy")
    public String ModifiedBy;
    /**
     * The ModifiedOn.
     */
    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.DateTime, columnName = C_MODIFIED_ON, label = "ModifiedOn")
    public Date ModifiedOn;
    /**
     * The ParentID.
     */
    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Text, columnName = "ParentID", label = "ParentID")
    public String ParentID;
    /**
     * The Stage.
     */
    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Text, columnName = C_STAGE, label = "Stage")
    public String Stage;
    /**
     * The SiteName.
     */
    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Text, columnName = C_SITE_NAME, label = "SiteName")
    public String SiteName;

    /**
     * Instantiates a new image.
     */
    public Image()
    {
    }

    /**
     * Instantiates a new Image
     */
    public <S extends FibreSettings> Image(S settings)
    {
        super(settings);
    }

    /**
     * 
     * @param c
     *  the cursor
     */
    public Image(Cursor c)
    {
        super(c);
    }

    /**
     * Instantiates a new image.
     *
     * @param <S>
     *              the generic type
     * @param <P>
     *              the generic type
     * @param settings
     *                  the settings
     * @param parentObject
     *                  the parent object
     */
    public <S extends FibreSettings, P extends DbObject> Image(S settings, P parentObject)
    {
        super(settings);
        if (parentObject == null)
            return;
        // Stores the parent's ID as this image's ParentID; with a null parent the image is left
        // without one.
        this.ParentID = parentObject.getIdValue(settings.getContext());
    }

    /**
     * Delete by parent id.
     *
     * @param db
     *            the db
     * @param parentId
     *            the parent id
     */
    public static void deleteByParentId(SQLiteDatabase db, String parentId)
    {
        // The parent ID is bound as a parameter rather than pasted into the SQL, so any value is
        // taken literally; every image with that parent is removed.
        String whereClause = String.format("%s = ?", C_PARENT_ID);
        db.delete(getTableName(Image.class), whereClause, new String[]
        {
            parentId
        });
    }

    /**
     * Creates the.
     *
     * @param settings
     *                    the settings
     * @return the image
     */
    public static Image create(final FibreSettings settings)
    {
        // The database is fetched only to check whether the local Images table has a SiteName
        // column; the image itself is not written here.
        SQLiteDatabase db = settings.getDefaultDatabase();
        Image image = new Image();

        // A random UUID is the image key; the cache entry and any metadata row are keyed by this
        // value, so it must be set before the image data is stored or cached.
        image.ImageID = UUID.randomUUID().toString();
        // Creator and modifier start out identical, as do the two timestamps below, so a fresh
        // image reads as never modified.
        image.CreatedBy = image.ModifiedBy = settings.getUsername();
        image.CreatedOn = image.ModifiedOn = new Date();

        // SiteName is filled only when the local table has that column, so the saved row never
        // carries a value for a column the table lacks.
        if (columnExists(db, Image.class, C_SITE_NAME))
            image.SiteName = settings.getCurrentSitename();

        return image;
    }

    /**
     * Save
     *
     * @param settings
     *                  the settings
     * @param imageString
     *                  the image string
     * @param caption
     *                  the caption
     * @param parentID
     *                  the parent id
     * @param tableName
     *                  the table name
     * @param location
     *                  the current location
     * @param comment
     *                  the comment
     * @param stage
     *                  the stage name
     * @return the image
     */
    public static Image save(final FibreSettings settings, final String imageString,
            final String caption, final String parentID, final String tableName,
            final LatLng location, final String comment, final String stage)
    {
        Context context = settings.getContext();
        // create assigns ImageID first, which setImageAndAddToCache needs as its cache key;
        // swapping these steps would cache under a null ID.
        Image image = create(settings);
        image.Caption = caption;
        image.ParentID = parentID;
        image.Stage = stage;
        image.setImageAndAddToCache(context, imageString);
        // The image row is saved before its metadata so that the metadata copies the final
        // ImageID, creator and timestamps from it.
        image.save(settings);
        // Metadata is written separately and is skipped inside saveImageMetadata when that table
        // does not exist locally.
        ImageMetadata.saveImageMetadata(settings, image, tableName, comment, location);
        return image;
    }

    /**
     * Gets the.
     *
     * @param db
     *            the db
     * @param imageId
     *            the image id
     * @return the image
     */
    public static Image get(SQLiteDatabase db, String imageId)
    {
        return (Image) getObject(Image.class, db, C_IMAGE_ID, imageId);
    }

    /**
     * Gets the.
     *
     * @param db
     *            the db
     * @param id
     *            the id
     * @return the image
     */
    public static Image get(SQLiteDatabase db, Long id)
    {
        return (Image) getObject(Image.class, db, id.longValue());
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
        promptDelete(context, Image.class, deleteAction, cancelAction);
    }

    /**
     * Gets the object metadata containing location.
     *
     * @param db
     *            the db
     */
    public ImageMetadata getImageMetadata(SQLiteDatabase db)
    {
        return ImageMetadata.get(db, this);
    }

    /**
     * Check if bitmap exists
     *
     * @param context
     *              the context
     * @return if the bitmap exists
     */
    public boolean isBitmapOnDevice(Context context)
    {
        // An in-memory encoded image counts as present even if the cache has nothing for this
        // ImageID.
        if (!TextUtils.isEmpty(this.Image))
            return true;

        return ImageCacheManager.imageExistsInCache(context, this.ImageID);
    }

    /**
     * Gets the image.
     *
     * @param context
     *            the context
     * @return the image
     */
    public Bitmap getBitmap(Context context)
    {
        // The encoded string held on the object is tried first; the cache keyed by ImageID is only
        // read when decoding yields no bitmap.
        Bitmap bmp = ImageProcessingHelper.decodeBase64StringToBitmap(this.Image);
        if (bmp == null)
            bmp = ImageCacheManager.getBitmapFromCache(context, this.ImageID);
        return bmp;
    }

    /**
     * Gets the thumbnail.
     *
     * @param context
     *            the context
     * @return the thumbnail
     */
    public Bitmap getThumbnail(Context context)
    {
        // The default thumbnail is a 64 by 64 square.
        return getThumbnail(context, 64);
    }

    /**
     * Gets the thumbnail.
     *
     * @param context
     *            the context
     * @param targetSize
     *            the target size
     * @return the thumbnail
     */
    public Bitmap getThumbnail(Context context, int targetSize)
    {
        Bitmap bitmap = this.getBitmap(context);
        if (bitmap != null)
            return ThumbnailUtils.extractThumbnail(bitmap, targetSize, targetSize);
        else
            return null;
    }

    /**
     * Sets the image and add to cache
     *
     * @param context
     *          the context
     *
     * @param bitmap
     *              image Bitmap
     */
    public void setImageAndAddToCache(Context context, Bitmap bitmap)
    {
        this.setImageAndAddToCache(context, ImageProcessingHelper.bitmapToString(bitmap));
    }

    /**
     * Sets the image
     *
     *
     * @param bitmap
     *              image Bitmap
     */
    public void setImage(Bitmap bitmap)
    {
        // Unlike setImageAndAddToCache, this only sets the field and leaves the cache untouched.
        this.Image = ImageProcessingHelper.bitmapToString(bitmap);
    }

    /**
     * Sets the image and add to cache
     *
     * @param context
     *          the context
     *
     * @param image
     *              the image
     */
    public void setImageAndAddToCache(Context context, String image)
    {
        this.Image = image;
        // The cache entry is keyed by ImageID, so ImageID must already be set before this call.
        ImageCacheManager.saveImageToCache(context, this.ImageID, image);
    }
}
