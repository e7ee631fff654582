/*
 * Keeps signature images, each tied to a parent record by ParentID (a component serial number) and
 * a PropertyName. The image text is held in Image and mirrored into an image cache file named by
 * the signature's ID. save upper-cases the serial, finds or builds the row, then stores and caches
 * the image before saving. getImageString reads Image and, when the column is empty, falls back to
 * the cache file, Base64-encoding its bytes. Lookups either write values into the filter through
 * FilterHelper or bind them as selection arguments, and the static delete works on the local table
 * directly.
 */
package com.albevia.fibre.dbobjects;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.albevia.common.helpers.Base64Helper;
import com.albevia.common.helpers.FileHelper;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.ImageCacheManager;
import com.albevia.fibre.helpers.FilterHelper;

import java.io.File;
import java.util.Date;
import java.util.UUID;

@DbTableInfo(idColumnName = Signature.C_ID, serverTableName = "Signatures", localTableName = Signature.LOCAL_TABLE_NAME, labelSingular = "Signature", labelPlural = "Signatures")

public class Signature extends DbObject {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Used by the annotation and by the raw query and delete calls, which address the local table
	 * by this name.
	 */
	public static final String LOCAL_TABLE_NAME = "Signature";

	@DbColumnInfo(columnName = C_ID, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_ID)
    public String ID;
	public static final String C_ID = "ID";
	
	@DbColumnInfo(columnName = C_PROPERTY_NAME, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_PROPERTY_NAME)
    public String PropertyName;
	public static final String C_PROPERTY_NAME = "PropertyName";
	
	@DbColumnInfo(columnName = C_PARENT_ID, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_PARENT_ID)
    public String ParentID;
	public static final String C_PARENT_ID = "ParentID";
	
	@DbColumnInfo(columnName = C_SITENAME, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_SITENAME)
    public String Sitename;
	public static final String C_SITENAME = "Sitename";
	
	@DbColumnInfo(columnName = C_IMAGE, dataType = DbColumnInfo.DataTypeEnum.Binary, label = C_IMAGE)
    public String Image;
	public static final String C_IMAGE = "Image";
	
	@DbColumnInfo(columnName = C_CREATED_BY, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_CREATED_BY)
    public String CreatedBy;
	public static final String C_CREATED_BY = "CreatedBy";
	
	@DbColumnInfo(columnName = C_CREATED_ON, dataType = DbColumnInfo.DataTypeEnum.DateTime, label = C_CREATED_ON)
    public Date CreatedOn;
	public static final String C_CREATED_ON = "CreatedOn";

    public Signature(Cursor cursor) {
	    super(cursor);
    }

    public Signature() {

	}

	public static Signature get(SQLiteDatabase database, Long id) {
		
		return getObject(Signature.class, database, id);
	}
	
	public static Signature get(SQLiteDatabase database, String id) {
		
		return getObject(Signature.class, database, C_ID, id);
	}

	/**
	 * Values are written into the filter text, so no selection arguments are passed; ParentID is
	 * matched exactly as given.
	 */
	public static Signature get(SQLiteDatabase database, String serialNo, String propertyName) {
		String parentFilter = FilterHelper.getEqualsFilter(C_PARENT_ID, serialNo);
		String componentFilter = FilterHelper.getEqualsFilter(C_PROPERTY_NAME, propertyName);

		String filter = FilterHelper.combineFilters(parentFilter, componentFilter);

		return getObjectBySelection(Signature.class, database, filter, null);
	}

    public static Signature getByColumnValue(SQLiteDatabase database, String columnName, String value) {

        return getObject(Signature.class, database, columnName, value);
    }

	/**
	 * Returns null for an empty serial; with an empty property name, any signature of that parent
	 * matches. Only the first row's ID is read, at index 1 because _id comes first in the
	 * projection.
	 */
	public static <S extends FibreSettings> String getSignatureID(S settings, String componentSerialNo, String propertyName) {
		if (TextUtils.isEmpty(componentSerialNo))
			return null;

		String selection = FilterHelper.getEqualsSelectionArgFilter(C_PARENT_ID);
		String[] selectionArgs = new String[]{componentSerialNo};

		if (!TextUtils.isEmpty(propertyName)) {
			selection = FilterHelper.combineFilters(selection, FilterHelper.getEqualsSelectionArgFilter(C_PROPERTY_NAME));
			selectionArgs = new String[]{componentSerialNo, propertyName};
		}

		String[] projection = new String[]{
				"_id",
				C_ID};

		Cursor c = settings.getDefaultDatabase().query(true, LOCAL_TABLE_NAME, projection, selection, selectionArgs, null, null, null, null);

		if (c == null)
			return null;

		String signatureId = null;
		if (c.moveToFirst()) {
			signatureId = c.getString(1);
		}
		c.close();

		return signatureId;
	}
	
	/**
	 * Uses the same filter rules as getSignatureID but returns the whole row through the shared
	 * selection lookup.
	 */
	public static <S extends FibreSettings> Signature getByParentID(S settings, String componentSerialNo, String propertyName) {

		if (TextUtils.isEmpty(componentSerialNo))
			return null;

		String selection = FilterHelper.getEqualsSelectionArgFilter(C_PARENT_ID);
		String[] selectionArgs = new String[]{ componentSerialNo };

		if (!TextUtils.isEmpty(propertyName)) {
			selection = FilterHelper.combineFilters(selection, FilterHelper.getEqualsSelectionArgFilter(C_PROPERTY_NAME));
			selectionArgs = new String[]{ componentSerialNo, propertyName };
		}

		return getObjectBySelection(Signature.class, settings.getDefaultDatabase(), selection, selectionArgs);
	}
	
	/**
	 * Deletes every row matching both parent and property with a direct SQL delete on the local
	 * table. Both values are bound as arguments, so neither may be null.
	 */
	public static <S extends FibreSettings> void delete(S settings, String componentSerialNo, String propertyName) {

		String selection = FilterHelper.combineFilters(
				FilterHelper.getEqualsSelectionArgFilter(C_PARENT_ID),
				FilterHelper.getEqualsSelectionArgFilter(C_PROPERTY_NAME));

		String[] selectionArgs = new String[]{componentSerialNo, propertyName};
		
		settings.getDefaultDatabase().delete(LOCAL_TABLE_NAME, selection, selectionArgs);
	}
	
	public static <S extends FibreSettings> void save(S settings, String componentSerialNo, String propertyName, String signature) {
		
		// Nothing is saved for an empty or null serial.
		if(TextUtils.isEmpty(componentSerialNo)) return;

		// Serials are stored in upper case, so "ab12" and "AB12" resolve to the same row.
		componentSerialNo = componentSerialNo.toUpperCase();

		Signature sig = getByParentID(settings, componentSerialNo, propertyName);
		
		// A new row gets its ID before the image is cached, because the cache file is keyed by ID.
		// An existing row keeps its ID, creator and timestamp.
		if (sig == null) {
			sig = new Signature();
			sig.ID = UUID.randomUUID().toString();
			sig.ParentID = componentSerialNo;			
			sig.PropertyName = propertyName;
			sig.CreatedBy = settings.getUsername();
			sig.CreatedOn = new Date();
            sig.Sitename = settings.getCurrentSitename();
		}

        // The image is set before save so that the saved row carries the new value.
        sig.setImageAndAddToCache(settings.getContext(), signature);
		sig.save(settings);
	}
	
	/**
	 * Returns Image when it is set; otherwise it reads the cache file for this ID and
	 * Base64-encodes it. Any failure is logged and the empty Image value is returned.
	 */
	public String getImageString(Context context) {
		
		String imageString = Image;
		
		if(TextUtils.isEmpty(imageString)){				
            try {
                File imageFile = ImageCacheManager.getCacheFile(context, ID);
                if (imageFile != null && imageFile.exists()) {
                    byte[] imageData = FileHelper.getFileByteArray(imageFile);
                    imageString = Base64Helper.encodeByteArrayToBase64String(imageData);
                }
            } catch (Exception ex) {
                Log.e("getImageString", String.valueOf(ex.getMessage()));
            }
		}
		
		return imageString;
	}

    /**
     * Image is assigned even when the new value is empty, which clears it, but only a non-empty
     * image is written to the cache.
     */
    public void setImageAndAddToCache(Context context, String image) {
        Image = image;

        if (TextUtils.isEmpty(Image))
            return;

        ImageCacheManager.saveImageToCache(context, ID, Image);
    }

	public static String getObjectTableName() {
		
		return getTableName(Signature.class);
	}
	
	public static void promptDeleteEntry(Context parent, DialogInterface.OnClickListener okClicked, DialogInterface.OnClickListener cancelClicked) {
			
		promptDelete(parent, Signature.class, okClicked, cancelClicked);
	}

}
