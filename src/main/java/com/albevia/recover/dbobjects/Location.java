/*
 * Maps one row of the Locations table onto public fields through the DbColumnInfo annotations,
 * including creation and modification stamps held as Date and Area, Width and Length held as
 * Double. Static finders delegate to the DbObject base: by numeric id, by the ID text column, by
 * any named column, or by the pair of primary location and location. Instances come either empty
 * from the no-argument constructor or filled from a Cursor row through the base constructor.
 * promptDeleteEntry and getObjectTableName pass this class to the shared base helpers, which lets
 * those helpers act on the Locations table.
 */
package com.albevia.recover.dbobjects;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.albevia.fibre.dbobjects.DbColumnInfo;
import com.albevia.fibre.dbobjects.DbColumnInfo.DataTypeEnum;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.DbTableInfo;

import java.util.Date;

/**
 * localTableName must stay equal to LOCAL_TABLE_NAME. No server-name constant is declared, so the
 * server table name appears only in this annotation.
 */
@DbTableInfo(
        labelSingular="Location",
        labelPlural="Locations",
        serverTableName="Locations",
        localTableName="Locations",
        idColumnName="ID")
public class Location extends DbObject {
	private static final long serialVersionUID = 1L;
	public static final String LOCAL_TABLE_NAME = "Locations";
	/**
	 * Column name constants, used both in the annotations below and in the selection built by
	 * get(db, primaryLocation, location).
	 */
	public static final String C_ID = "ID";
	public static final String C_SITE_NAME = "SiteName";
	public static final String C_JOB_NUMBER = "JobNumber";
	public static final String C_CREATED_ON = "CreatedOn";
	public static final String C_CREATED_BY = "CreatedBy";
	public static final String C_MODIFIED_ON = "ModifiedOn";
	public static final String C_MODIFIED_BY = "ModifiedBy";
	public static final String C_LOCATION = "Location";
	public static final String C_DESCRIPTION = "Description";
	public static final String C_LOCATION_TYPE1 = "LocationType1";
	public static final String C_LOCATION_TYPE2 = "LocationType2";
	public static final String C_LOCATION_TYPE3 = "LocationType3";
	public static final String C_LOCATION_TYPE4 = "LocationType4";
	public static final String C_LOCATION_TYPE5 = "LocationType5";
	public static final String C_LOCATION_TYPE6 = "LocationType6";
	public static final String C_LOCATION_TYPE7 = "LocationType7";
	public static final String C_LOCATION_TYPE8 = "LocationType8";
	public static final String C_LOCATION_TYPE9 = "LocationType9";
	public static final String C_LOCATION_TYPE10 = "LocationType10";
	public static final String C_PRIMARY_LOCATION = "PrimaryLocation";
	public static final String C_PRIMARY_LOCATION_DESCRIPTION = "PrimaryLocationDescription";
	public static final String C_AREA = "Area";
	public static final String C_WIDTH = "Width";
	public static final String C_LENGTH = "Length";
	public static final String C_LOCATION_CATEGORY = "LocationCategory";
	public static final String C_LOCATION_MAP_REF = "LocationMapRef";
	public static final String C_ASSET = "Asset";
	public static final String C_PRIMARY_LOCATION_MAP_REF = "PrimaryLocationMapRef";
	public static final String C_SEQUENCE = "Sequence";

	@DbColumnInfo(columnName = C_ID, label = "ID", dataType = DataTypeEnum.Text)
	public String ID;
	@DbColumnInfo(columnName = C_SITE_NAME, label = "SiteName", dataType = DataTypeEnum.Text)
	public String SiteName;
	@DbColumnInfo(columnName = C_JOB_NUMBER, label = "Job Number", dataType = DataTypeEnum.Text)
	public String JobNumber;
	/**
	 * Stamp fields are typed DateTime and held as boxed Date, so they can hold null.
	 */
	@DbColumnInfo(columnName = C_CREATED_ON, label = "CreatedOn", dataType = DataTypeEnum.DateTime)
	public Date CreatedOn;
	@DbColumnInfo(columnName = C_CREATED_BY, label = "CreatedBy", dataType = DataTypeEnum.Text)
	public String CreatedBy;
	@DbColumnInfo(columnName = C_MODIFIED_ON, label = "ModifiedOn", dataType = DataTypeEnum.DateTime)
	public Date ModifiedOn;
	@DbColumnInfo(columnName = C_MODIFIED_BY, label = "ModifiedBy", dataType = DataTypeEnum.Text)
	public String ModifiedBy;
	@DbColumnInfo(columnName = C_LOCATION, label = "Location", dataType = DataTypeEnum.Text)
	public String Location;
	@DbColumnInfo(columnName = C_DESCRIPTION, label = "Description", dataType = DataTypeEnum.Text)
	public String Description;
	/**
	 * Ten parallel type slots, each mapped to its own Text column.
	 */
	@DbColumnInfo(columnName = C_LOCATION_TYPE1, label = "Location Type 1", dataType = DataTypeEnum.Text)
	public String LocationType1;
	@DbColumnInfo(columnName = C_LOCATION_TYPE2, label = "Location Type 2", dataType = DataTypeEnum.Text)
	public String LocationType2;
	@DbColumnInfo(columnName = C_LOCATION_TYPE3, label = "Location Type 3", dataType = DataTypeEnum.Text)
	public String LocationType3;
	@DbColumnInfo(columnName = C_LOCATION_TYPE4, label = "Location Type 4", dataType = DataTypeEnum.Text)
	public String LocationType4;
	@DbColumnInfo(columnName = C_LOCATION_TYPE5, label = "Location Type 5", dataType = DataTypeEnum.Text)
	public String LocationType5;
	@DbColumnInfo(columnName = C_LOCATION_TYPE6, label = "Location Type 6", dataType = DataTypeEnum.Text)
	public String LocationType6;
	@DbColumnInfo(columnName = C_LOCATION_TYPE7, label = "Location Type 7", dataType = DataTypeEnum.Text)
	public String LocationType7;
	@DbColumnInfo(columnName = C_LOCATION_TYPE8, label = "Location Type 8", dataType = DataTypeEnum.Text)
	public String LocationType8;
	@DbColumnInfo(columnName = C_LOCATION_TYPE9, label = "Location Type 9", dataType = DataTypeEnum.Text)
	public String LocationType9;
	@DbColumnInfo(columnName = C_LOCATION_TYPE10, label = "Location Type 10", dataType = DataTypeEnum.Text)
	public String LocationType10;
	@DbColumnInfo(columnName = C_PRIMARY_LOCATION, label = "Primary Location", dataType = DataTypeEnum.Text)
	public String PrimaryLocation;
	@DbColumnInfo(columnName = C_PRIMARY_LOCATION_DESCRIPTION, label = "Primary Location Description", dataType = DataTypeEnum.Text)
	public String PrimaryLocationDescription;
	/**
	 * Measurements are boxed Double and can hold null, so callers must check before unboxing.
	 */
	@DbColumnInfo(columnName = C_AREA, label = "Area", dataType = DataTypeEnum.Double)
	public Double Area;
	@DbColumnInfo(columnName = C_WIDTH, label = "Width", dataType = DataTypeEnum.Double)
	public Double Width;
	@DbColumnInfo(columnName = C_LENGTH, label = "Length", dataType = DataTypeEnum.Double)
	public Double Length;
	@DbColumnInfo(columnName = C_LOCATION_CATEGORY, label = "Location Category", dataType = DataTypeEnum.Text)
	public String LocationCategory;
	@DbColumnInfo(columnName = C_LOCATION_MAP_REF, label = "Location Map Ref #", dataType = DataTypeEnum.Text)
	public String LocationMapRef;
	@DbColumnInfo(columnName = C_ASSET, label = "Asset", dataType = DataTypeEnum.Text)
	public String Asset;
	@DbColumnInfo(columnName = C_PRIMARY_LOCATION_MAP_REF, label = "Primary Location Map Ref #", dataType = DataTypeEnum.Text)
	public String PrimaryLocationMapRef;
	@DbColumnInfo(columnName = C_SEQUENCE, label = "Sequence", dataType = DataTypeEnum.Integer)
	public Integer Sequence;

	public Location() {
		super();
	}

	/**
	 * Delegates to DbObject to fill the fields from the row the cursor currently points at.
	 */
	public Location(Cursor c) {
		super(c);
	}

	/**
	 * id must be non-null, because it is unboxed before the lookup.
	 */
	public static Location get(SQLiteDatabase db, Long id) {
		return (Location)getObject(Location.class, db, id.longValue());
	}

	/**
	 * Looks up by the ID text column rather than by the numeric id of the other overload.
	 */
	public static Location get(SQLiteDatabase db, String id) {
		return (Location)getObject(Location.class, db, C_ID, id);
	}

	public static Location get(SQLiteDatabase db, String primaryLocation, String location) {
		Location woObj = null;
		// Both values must be non-empty; otherwise no query runs and null is returned. The
		// selection requires exact equality on both columns, bound positionally as primaryLocation
		// and then location.
		if (!TextUtils.isEmpty(primaryLocation) && !TextUtils.isEmpty(location)) {
			woObj = (Location)getObjectBySelection(Location.class, db, String.format("%s = ? AND %s = ?",
					C_PRIMARY_LOCATION, C_LOCATION),
                    new String[] { primaryLocation, location });
		}
		return woObj;
	}

	/**
	 * column should be one of the C_ constants of this class, and value is compared against that
	 * column.
	 */
	public static Location getByColumnValue(SQLiteDatabase db, String column, String value) {
		return (Location)getObject(Location.class, db, column, value);
	}

	public static String getObjectTableName() {
		return getTableName(Location.class);
	}

	/**
	 * Passes this class and both listeners to the shared delete prompt in DbObject.
	 */
	public static void promptDeleteEntry(Context context, DialogInterface.OnClickListener yesClick, DialogInterface.OnClickListener noClick) {
		promptDelete(context, Location.class, yesClick, noClick);
	}
}
